/*
 * Binds a list of maps to list-view rows, each row showing a discount name and its amount in yuan.
 * The list view asks getCount for the row count and getView for each row. getView inflates the
 * item layout only when no recycled view is passed, and caches the child views in a ViewHolder
 * kept as the view's tag. It then fills those views from the map at that position and picks the
 * row background by position parity.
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

/**
 * 加油费数据源
 * 优惠，金额
 */
public class PaymentListViewAdapter extends BaseAdapter {
	
	
	private Context context;
	
	/**
	 * 交易数据
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	
	/**
	 * Keeps the caller's list itself rather than a copy, so later edits to it show after
	 * notifyDataSetChanged; a null list makes getCount throw.
	 */
	public PaymentListViewAdapter(Context context,List<Map<String, Object>> list) {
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
		// The id is just the index, so it does not follow an item when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=convertView;
		ViewHolder holder;
		if(view==null){
			view=LayoutInflater.from(context).inflate(R.layout.payment_listview_item, null);
			holder=new ViewHolder();  
            holder.item_discount=(TextView)view.findViewById(R.id.item_discount);
            holder.item_discount_money=(TextView)view.findViewById(R.id.item_discount_money);
            holder.bg=(LinearLayout)view.findViewById(R.id.listView_bg);
            view.setTag(holder); 
		}else{
			holder=(ViewHolder) view.getTag();
		}
		// Each map must hold non-null values under "dname" and "m", since toString is called on
		// them; for m of 30 the amount reads 30元.
		holder.item_discount.setText(list.get(position).get("dname").toString());
		holder.item_discount_money.setText(list.get(position).get("m").toString()+"元");
		// Even positions (0, 2, …) get bg2 and odd ones get bg1. One branch always runs, so a
		// recycled view never keeps the previous row's background.
		if(position%2==0){
			holder.bg.setBackgroundResource(R.drawable.phone_fee_bg2);
		}else{
			holder.bg.setBackgroundResource(R.drawable.phone_fee_bg1);
		}
		return view;
	}
	
	public class ViewHolder{
		
		/**
		 * 优惠
		 */
		public TextView item_discount;
		/**
		 * 优惠金额
		 */
		public TextView item_discount_money;
		/**
		 * 最外层布局
		 */
		private LinearLayout bg;
		
	}

}
