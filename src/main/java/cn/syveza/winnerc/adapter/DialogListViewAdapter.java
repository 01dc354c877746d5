/*
 * Binds each CardEntity's detail to a blend_dialog_list_item row, with a selected or unselected
 * tick from isSelect. A tap rewrites isSelect on every card in the list and redraws, so the
 * selection lives in the entities the caller passed in. data() swaps in a new list and context and
 * redraws.
 */
package cn.syveza.winnerc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.syveza.winnerc.R;
import cn.syveza.winnerc.entity.CardEntity;

import java.util.ArrayList;

/**
 * The bank cards of PickDialog. A tap selects that card alone (CardEntity.isSelect); the payment
 * screens read the selection when the dialog is confirmed.
 */
public class DialogListViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CardEntity> list = new ArrayList<CardEntity>();

	public DialogListViewAdapter(Context context, ArrayList<CardEntity> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Replaces the list reference, not its contents. Later changes to the old list no longer show,
	 * and taps change the new list's entities.
	 */
	public void data(Context context, ArrayList<CardEntity> list) {
		this.context = context;
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CardEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.blend_dialog_list_item, null);
			holder = new ViewHolder();
			holder.pc_item_layout = (LinearLayout) convertView.findViewById(R.id.pc_item_layout);
			holder.textview = (TextView) convertView.findViewById(R.id.blend_dialog_list_item_textview);
			holder.isSelected_iv = (ImageView) convertView.findViewById(R.id.isSelected_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textview.setText(list.get(position).getDetail());
		if (list.get(position).isSelect()) {
			holder.isSelected_iv.setImageResource(R.drawable.selected_yes);
		} else {
			holder.isSelected_iv.setImageResource(R.drawable.selected_no);
		}
		// The listener is attached to the row layout itself and is rebuilt on each bind, so it
		// captures the row's current position.
		holder.pc_item_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 单选
				for (int i = 0; i < list.size(); i++) {
					// For example, with three cards and position 1 the flags become false, true,
					// false, which clears any earlier choice.
					list.get(i).setSelect(i == position);
				}
				// All rows are redrawn, so the previous tick turns off.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	public class ViewHolder {
		public LinearLayout pc_item_layout;
		public TextView textview;
		public ImageView isSelected_iv;
	}
}
