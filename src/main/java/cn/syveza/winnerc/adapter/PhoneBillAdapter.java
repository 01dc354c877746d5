/*
 * Shows transaction records, one row per map, with its time, amount and cash-back fee. getView
 * reuses a recycled row when one is passed and reads its cached views from the ViewHolder tag;
 * otherwise it inflates phone_fee_item1 and stores a new holder. It then writes the three values
 * and sets a striped background by row parity.
 */
package cn.syveza.winnerc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.syveza.winnerc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhoneBillAdapter extends BaseAdapter {
	
	
	private Context context;
	
	/**
	 * 交易数据
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	
	/**
	 * Holds the caller's list by reference, so changes made to it are shown after
	 * notifyDataSetChanged.
	 */
	public PhoneBillAdapter(Context context,List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=convertView;
		ViewHolder holder;
		if(view==null){
			view=LayoutInflater.from(context).inflate(R.layout.phone_fee_item1, null);
			holder=new ViewHolder();  
            holder.pf_date=(TextView)view.findViewById(R.id.pf_date);
            holder.pf_deal=(TextView)view.findViewById(R.id.pf_deal);
            holder.pf_return=(TextView)view.findViewById(R.id.pf_return);
            holder.bg=(LinearLayout)view.findViewById(R.id.phone_fee);
            view.setTag(holder); 
		}else{
			holder=(ViewHolder) view.getTag();
		}
		// toString is called on the values under "time", "amount" and "fee", so each map must hold
		// all three, non-null; they are shown unformatted.
		holder.pf_date.setText(list.get(position).get("time").toString());
		holder.pf_deal.setText(list.get(position).get("amount").toString());
		holder.pf_return.setText(list.get(position).get("fee").toString());
		// Row 0 and every even row use bg2, and odd rows use bg1. Because one branch always runs,
		// the stripes stay right on recycled views.
		if(position%2==0){
			holder.bg.setBackgroundResource(R.drawable.phone_fee_bg2);
		}else{
			holder.bg.setBackgroundResource(R.drawable.phone_fee_bg1);
		}
		return view;
	}
	
	public class ViewHolder{
		/**
		 * 时间
		 */
		public TextView pf_date;
		/**
		 * 交易额
		 */
		public TextView pf_deal;
		/**
		 * 返现
		 */
		public TextView pf_return;
		/**
		 * 行布局
		 */
		private LinearLayout bg;
		
	}

}
