/*
 * Shows regions as rows with a short and a full name, and highlights the row whose short name
 * equals the province passed in by the caller. When a row is inflated, its height is set to a
 * quarter of the screen width. On every bind the text colours, texts and background are all reset
 * from the item at that position, so recycled rows never keep another row's styling.
 */
package cn.syveza.winnerc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.syveza.utils.SystemUtil;
import cn.syveza.winnerc.R;
import cn.syveza.winnerc.entity.CityEntity;

import java.util.ArrayList;
import java.util.List;

public class RegionAdapter extends BaseAdapter {
	
	
	private Context context;
	
	/**
	 * 地区数据
	 */
	private List<CityEntity> list = new ArrayList<CityEntity>();	
	
	public RegionAdapter(Context context, List<CityEntity> list, String car_province) {
		this.context = context;
		this.list = list;
		this.car_province = car_province;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CityEntity getItem(int position) {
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
			view=LayoutInflater.from(context).inflate(R.layout.region_item, null);
			holder=new ViewHolder();  
            holder.r_simple=(TextView)view.findViewById(R.id.r_simple);
            holder.r_whole=(TextView)view.findViewById(R.id.r_whole);
            holder.region_ll=(RelativeLayout)view.findViewById(R.id.region_ll);
            // The height comes from integer division: a 1080-pixel-wide screen gives 270, and a
            // 1083-pixel one also gives 270. It is set only at inflation, and recycled views keep
            // it.
            ViewGroup.LayoutParams lp = holder.region_ll.getLayoutParams();
            lp.height = SystemUtil.getScreenWidth(context)/4 ;
            view.setTag(holder);
            
		}else{
			holder=(ViewHolder) view.getTag();
		}
		// The shared province field holds only this row's short name. getSimple must not return
		// null, since equals is called on it, while a null car_province simply matches no row.
		province = list.get(position).getSimple();
		if(province.equals(car_province)){
			holder.r_simple.setTextColor(context.getResources().getColor(R.color.redf8));
			holder.r_whole.setTextColor(context.getResources().getColor(R.color.redf8));
		}else{
			holder.r_simple.setTextColor(context.getResources().getColor(R.color.black33));
			holder.r_whole.setTextColor(context.getResources().getColor(R.color.hui80));
		}
		holder.r_simple.setText(province);
		holder.r_whole.setText(list.get(position).getWhole());
		// The last position has the white1 background, the others the layout's list_item_color.
		if(list.size()-1==position){
			holder.region_ll.setBackgroundResource(R.color.white1);
		}else{
			holder.region_ll.setBackgroundResource(R.drawable.list_item_color);
		}
		return view;
	}
	
	public class ViewHolder{
		/**
		 * 简称
		 */
		public TextView r_simple;
		/**
		 * 全称
		 */
		public TextView r_whole;
		/**
		 * 最外层
		 */
		public RelativeLayout region_ll;
		
	}
	/**
	 * 前一个页面传进来的值
	 */
	private String car_province;
	
	/**
	 * 比较
	 */
	private String province;
}
