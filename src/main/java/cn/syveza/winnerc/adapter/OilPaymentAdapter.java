/*
 * Feeds a list view with one row per OilEntity, showing its name and money. getView inflates the
 * row layout only when no recycled view is given, and keeps the two TextViews in a ViewHolder tag
 * so later binds skip findViewById.
 */
package cn.syveza.winnerc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.syveza.winnerc.R;
import cn.syveza.winnerc.entity.OilEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods of an order or receipt, display only: name and money, the latter shown as the caller
 * filled it (an amount, or a count on the restaurant receipt).
 */
public class OilPaymentAdapter extends BaseAdapter {
	private Context context;
	private List<OilEntity> list = new ArrayList<OilEntity>();

	/**
	 * Keeps the caller's list reference, not a copy, so entries the caller adds show up once
	 * notifyDataSetChanged is called.
	 */
	public OilPaymentAdapter(Context context, List<OilEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public OilEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id stays with a row only while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.oil_payment_item, null);
			holder = new ViewHolder();
			holder.op_name = (TextView) convertView.findViewById(R.id.op_name);
			holder.op_money = (TextView) convertView.findViewById(R.id.op_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.op_name.setText(list.get(position).getName());
		// getMoney returns a String, so setText shows that text rather than treating the value as
		// a resource id.
		holder.op_money.setText(list.get(position).getMoney());
		return convertView;
	}

	public class ViewHolder {
		public TextView op_name;
		public TextView op_money;
	}
}
