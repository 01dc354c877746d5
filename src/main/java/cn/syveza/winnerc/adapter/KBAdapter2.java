/*
 * Renders a list of cards from KBEntity items. A background image and a logo are fetched by
 * appending each entity's URL to SystemUtil.host, and a second background is chosen from six local
 * drawables. Each row shows the card name, type and number, plus a mark and a payment-card label
 * whose visibility follows the entity's platinum and default flags.
 */
package cn.syveza.winnerc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.syveza.utils.SystemUtil;
import cn.syveza.winnerc.R;
import cn.syveza.winnerc.UILApplication;
import cn.syveza.winnerc.entity.KBEntity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class KBAdapter2 extends BaseAdapter {
	private Context context;
	private List<KBEntity> list = new ArrayList<KBEntity>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * These are the local backgrounds. Index 5 also serves as the fixed background for any card
	 * whose getPlatinum is not 0.
	 */
	private int[] bg1 = { R.drawable.kb_item_iv1, R.drawable.kb_item_iv2, R.drawable.kb_item_iv3, R.drawable.kb_item_iv4, R.drawable.kb_item_iv5, R.drawable.kb_item_iv6};
	@SuppressWarnings("unused")
	private int cardnumber;

	public KBAdapter2(Context context, List<KBEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public KBEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		ViewHolder holder;

		// This tests convertView instead of itemView; the two are equal here, since itemView was
		// just set from it.
		if (convertView == null) {
			itemView = LayoutInflater.from(context).inflate(R.layout.kb_item2, null);
			
			holder = new ViewHolder();
			holder.kb_item2_name = (TextView) itemView.findViewById(R.id.kb_item2_name);
			holder.kb_item2_type = (TextView) itemView.findViewById(R.id.kb_item2_type);
			holder.kb_item2_number = (TextView) itemView.findViewById(R.id.kb_item2_number);
			holder.kb_item2_payment_card = (TextView) itemView.findViewById(R.id.kb_item2_payment_card);
			holder.kb_item2_bg = (ImageView) itemView.findViewById(R.id.kb_item2_bg);
			holder.kb_item2_bg1 = (ImageView) itemView.findViewById(R.id.kb_item2_bg1);
			holder.kb_item2_loge = (ImageView) itemView.findViewById(R.id.kb_item2_loge);
			holder.kb_item2_identifying = (ImageView) itemView.findViewById(R.id.kb_item2_identifying);
			
			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) itemView.getTag();
		}
		
		// Both image paths are appended to SystemUtil.host, so the entity holds only the part that
		// follows the host.
		imageLoader.displayImage(SystemUtil.host + list.get(position).getBg1url(), holder.kb_item2_bg, UILApplication.optionsDefault);
		imageLoader.displayImage(SystemUtil.host + list.get(position).getLogeurl(), holder.kb_item2_loge, UILApplication.kbLoge);
		
		// A card whose getPlatinum is 0 takes its background by row position, the six in turn, and
		// hides the mark; any other value shows the mark on bg1[5].
		if (list.get(position).getPlatinum() == 0) {
			// Position 7 takes bg1[7 % 6], which is bg1[1]. The modulo keeps the index within the
			// six entries for any number of rows.
			holder.kb_item2_bg1.setBackgroundResource(bg1[position % bg1.length]);
			
			holder.kb_item2_identifying.setVisibility(View.GONE);
		} else {
			holder.kb_item2_identifying.setVisibility(View.VISIBLE);
			
			holder.kb_item2_bg1.setBackgroundResource(bg1[5]);
		}
		
		// INVISIBLE instead of GONE keeps the label's space, so rows with and without the label
		// share the same layout.
		if (list.get(position).getDefault() == 0) {
			holder.kb_item2_payment_card.setVisibility(View.INVISIBLE);
		} else {
			holder.kb_item2_payment_card.setVisibility(View.VISIBLE);
		}

		// The text fields are set on every bind, so a recycled row never keeps the previous card's
		// values.
		holder.kb_item2_name.setText(list.get(position).getCardname());
		holder.kb_item2_type.setText(list.get(position).getType());
		holder.kb_item2_number.setText(list.get(position).getCardnumber());

		return itemView;
	}
	
	public class ViewHolder {
		public ImageView kb_item2_bg;
		public ImageView kb_item2_bg1;
		public ImageView kb_item2_loge;
		public TextView kb_item2_name;
		public TextView kb_item2_type;
		public TextView kb_item2_number;
		public ImageView kb_item2_identifying;
		public TextView kb_item2_payment_card;
	}
}
