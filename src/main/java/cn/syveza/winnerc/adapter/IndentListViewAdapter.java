/*
 * Shows the goods of one order as rows with a name, a price, a quantity and a picture loaded by
 * URL with the optionsRectangle settings. IndentAdapter creates one of these per order row and
 * hands it that order's goods list, which is kept by reference. Views are inflated once and
 * recycled through a holder stored in each view's tag.
 */
package cn.syveza.winnerc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.syveza.winnerc.R;
import cn.syveza.winnerc.UILApplication;
import cn.syveza.winnerc.entity.MessageEntity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class IndentListViewAdapter extends BaseAdapter {

	private Context context;
	private List<MessageEntity> list = new ArrayList<MessageEntity>();
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public IndentListViewAdapter(Context context, List<MessageEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MessageEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View itemView = convertView;
		final ViewHolder holder;

		if (itemView == null) {
			itemView = LayoutInflater.from(context).inflate(R.layout.indent_listview_item, null);

			holder = new ViewHolder();
			holder.indent_listview_item_name = (TextView) itemView.findViewById(R.id.indent_listview_item_name);
			holder.indent_listview_item_money = (TextView) itemView.findViewById(R.id.indent_listview_item_money);
			holder.indent_listview_item_number = (TextView) itemView.findViewById(R.id.indent_listview_item_number);
			holder.indent_listview_item_pic = (ImageView) itemView.findViewById(R.id.indent_listview_item_pic);

			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) itemView.getTag();
		}

		holder.indent_listview_item_name.setText(list.get(position).getName());
		// Money and number are joined to their prefixes by string concatenation, so money 12.5
		// shows as ￥12.5 and number 2 shows as x2.
		holder.indent_listview_item_money.setText("￥" + list.get(position).getMoney());
		holder.indent_listview_item_number.setText("x" + list.get(position).getNumber());
		// The image loader replaces any earlier load on this ImageView, so a recycled row shows
		// the picture for its new position.
		imageLoader.displayImage(list.get(position).getPic(), holder.indent_listview_item_pic, UILApplication.optionsRectangle);
		

		return itemView;

	}

	public class ViewHolder {
		public TextView indent_listview_item_name;
		public TextView indent_listview_item_money;
		public ImageView indent_listview_item_pic;
		public TextView indent_listview_item_number;
	}

}
