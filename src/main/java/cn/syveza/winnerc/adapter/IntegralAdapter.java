/*
 * Feeds a sticky-header list of points records. getView fills number, time and explain for each
 * row, and getHeaderView puts that row's month on a header. getHeaderId returns the id from
 * listInteger at the same position. Both lists are held by reference from the caller and are
 * indexed by the same row position.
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
import cn.syveza.winnerc.entity.IntegralEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Points records under sticky month headers. listInteger holds each row's header id, at the same
 * positions as list.
 */
public class IntegralAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	private Context context;
	private List<IntegralEntity> list = new ArrayList<IntegralEntity>();
	/**
	 * Must have an entry for every position in list; a shorter list makes getHeaderId throw
	 * IndexOutOfBoundsException.
	 */
	private List<Integer> listInteger = new ArrayList<Integer>();

	public IntegralAdapter(Context context, List<IntegralEntity> list, List<Integer> listInteger) {
		this.context = context;
		this.list = list;
		this.listInteger = listInteger;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public IntegralEntity getItem(int position) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.integral_item, null);
			holder = new ViewHolder();
			holder.number = (TextView) convertView.findViewById(R.id.integral_item_number);
			holder.time = (TextView) convertView.findViewById(R.id.integral_item_time);
			holder.explain = (TextView) convertView.findViewById(R.id.integral_item_explain);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.number.setText(list.get(position).getNumber());
		holder.time.setText(list.get(position).getTime());
		holder.explain.setText(list.get(position).getExplain());
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			// The header is inflated against parent without attaching, so it keeps the layout's
			// own size.
			convertView = LayoutInflater.from(context).inflate(R.layout.integral_listview_head, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.integral_listview_head_tv);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// 标题显示月份
		holder.text.setText(list.get(position).getMonth());
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The Integer is returned unboxed as a long. For example, ids 3, 3, 4 mark the first two
		// records as one month and the third as the next.
		return listInteger.get(position);
	}

	public class ViewHolder {
		/**
		 * 积分数
		 */
		public TextView number;
		/**
		 * 时间
		 */
		public TextView time;
		/**
		 * 积分来源
		 */
		public TextView explain;
	}

	class HeaderViewHolder {
		public TextView text;
	}
}
