/*
 * Feeds a sticky-header list of card spending records. getView shows the cardname, money, time and
 * type of each KBEntity, getHeaderView puts the row's time1 on the header, and getHeaderId returns
 * listInteger at the same position. Both lists are held by reference from the caller and must stay
 * the same length, since both are indexed by row position.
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
import cn.syveza.winnerc.entity.KBEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A card's spending records under sticky month headers (KBEntity.time1). listInteger holds each
 * row's header id, at the same positions as list.
 */
public class KBRelieveAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	private Context context;
	private List<KBEntity> list = new ArrayList<KBEntity>();
	/**
	 * Holds one header id per record, in the same order as list. Records of one month need equal
	 * ids.
	 */
	private List<Integer> listInteger = new ArrayList<Integer>();

	public KBRelieveAdapter(Context context, List<KBEntity> list, List<Integer> listInteger) {
		this.context = context;
		this.list = list;
		this.listInteger = listInteger;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.kb_relieve_lv_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.kbr_item_lv_name);
			holder.money = (TextView) convertView.findViewById(R.id.kbr_item_lv_money);
			holder.time = (TextView) convertView.findViewById(R.id.kbr_item_lv_time);
			holder.type = (TextView) convertView.findViewById(R.id.kbr_item_lv_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All four texts are set on every bind, so a recycled row shows nothing of the record it
		// held before.
		KBEntity entity = list.get(position);
		holder.name.setText(entity.getCardname());
		holder.money.setText(entity.getMoney());
		holder.time.setText(entity.getTime());
		holder.type.setText(entity.getType());
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			// The header is inflated against parent without attaching, so the header layout keeps
			// its own height.
			convertView = LayoutInflater.from(context).inflate(R.layout.kbr_header, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.kbr_hander_tv);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// 标题显示月份
		holder.text.setText(list.get(position).getTime1());
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// An index past the end of listInteger throws IndexOutOfBoundsException, so the caller
		// rebuilds both lists together before notifying.
		return listInteger.get(position);
	}

	public class ViewHolder {
		/**
		 * 消费说明
		 */
		public TextView name;
		/**
		 * 金额
		 */
		public TextView money;
		/**
		 * 时间
		 */
		public TextView time;
		/**
		 * 交易类型
		 */
		public TextView type;
	}

	class HeaderViewHolder {
		public TextView text;
	}
}
