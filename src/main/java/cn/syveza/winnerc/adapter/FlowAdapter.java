/*
 * Feeds a sticky-header list of flow records. Each row shows a record's flow amount, time and
 * remark, and the rows sit under month headers. The header id for a position is read from the
 * parallel listInteger. The header text is the month of the entry at the position the list asks
 * for. listInteger must hold at least as many entries as list, in the same order, because
 * getHeaderId indexes it with row positions.
 */
package cn.syveza.winnerc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.syveza.view.StickyListView.StickyListHeadersAdapter;
import cn.syveza.winnerc.R;
import cn.syveza.winnerc.entity.FlowEntity;

import java.util.ArrayList;
import java.util.List;

public class FlowAdapter extends BaseAdapter implements
		StickyListHeadersAdapter {

	private List<FlowEntity> list = new ArrayList<FlowEntity>();
	/**
	 * Header ids, one for each entry of list at the same index.
	 */
	private List<Integer> listInteger = new ArrayList<Integer>();

	private Context context;

	public FlowAdapter(Context context, List<FlowEntity> list,
			List<Integer> listInteger) {

		this.context = context;
		this.list = list;
		this.listInteger = listInteger;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public FlowEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.integral_item, null);
			holder = new ViewHolder();

			holder.number = (TextView) convertView
					.findViewById(R.id.integral_item_number);
			holder.time = (TextView) convertView
					.findViewById(R.id.integral_item_time);
			holder.explain = (TextView) convertView
					.findViewById(R.id.integral_item_explain);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.number.setText(list.get(position).getFlow());
		holder.time.setText(list.get(position).getTime());
		holder.explain.setText(list.get(position).getRemark());

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			// Header views are inflated against the parent without being attached, so the list
			// supplies their layout params; row views are inflated with no parent.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.integral_listview_head, parent, false);

			holder.text = (TextView) convertView
					.findViewById(R.id.integral_listview_head_tv);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// The header takes its text from the entry at the given position, so every entry that
		// shares a header id should carry the same month.
		holder.text.setText(list.get(position).getMonth());
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Rows are grouped by this number rather than by the month text; for example, ids 3, 3, 2
		// put positions 0 and 1 under one header.
		return listInteger.get(position);
	}

	public class ViewHolder {
		public TextView number;
		public TextView time;
		public TextView explain;
	}

	class HeaderViewHolder {
		public TextView text;
	}
}
