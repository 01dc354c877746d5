/*
 * Binds each CardEntity's detail to a yhk_item cell and styles it from isSelect. The adapter never
 * changes a selection; it redraws whatever flags the entities hold.
 */
package cn.syveza.winnerc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.syveza.winnerc.R;
import cn.syveza.winnerc.entity.CardEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The bank cards with a privilege at this merchant, one row of cells. The selected card (the
 * caller keeps one) is red with white text, the others grey.
 */
public class HotGridViewAdapter extends BaseAdapter {
	private Context context;
	private List<CardEntity> list = new ArrayList<CardEntity>();

	public HotGridViewAdapter(Context context, List<CardEntity> list) {
		this.context = context;
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.yhk_item, null);
			holder = new ViewHolder();
			holder.yhkiv = (TextView) convertView.findViewById(R.id.yhkiv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Background and text colour are set in both branches, because a recycled cell keeps the
		// previous card's style.
		holder.yhkiv.setText(list.get(position).getDetail());
		if (list.get(position).isSelect()) {
			holder.yhkiv.setBackgroundResource(R.drawable.btn_card_red);
			holder.yhkiv.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			holder.yhkiv.setBackgroundResource(R.drawable.btn_card_hui);
			holder.yhkiv.setTextColor(context.getResources().getColor(R.color.black33));
		}
		return convertView;
	}

	public class ViewHolder {
		/**
		 * 银行卡名称
		 */
		public TextView yhkiv;
	}
}
