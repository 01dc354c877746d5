/*
 * Renders each FlowEntity as a fixed-height tile showing its flow-two value. Selected entries get
 * the oil_no background with white text, and the others get the oil_ps background with redf8 text.
 * The list is held by reference, so changing an entity's flag and then calling
 * notifyDataSetChanged from outside is enough to restyle the tiles.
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
import cn.syveza.winnerc.entity.FlowEntity;

import java.util.ArrayList;
import java.util.List;

public class FlowTwoAdapter extends BaseAdapter{
	
	private Context context; 
	private List<FlowEntity> listTwo = new ArrayList<FlowEntity>();
	/**
	 * Holds the holder of the row bound most recently. Each getView overwrites it before use, so
	 * it carries nothing from one call to the next.
	 */
	private ViewHolder viewHolder = null;

	public FlowTwoAdapter(Context context, List<FlowEntity> listTwo){
		this.context = context;
		this.listTwo = listTwo;
	}
	
	@Override
	public int getCount() {
		return listTwo.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public FlowEntity getItem(int position) {
		return listTwo.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View itemView = convertView;
		
		if (itemView == null) {
			itemView = LayoutInflater.from(context).inflate(R.layout.flow_two_four_item, null);
			
			viewHolder = new ViewHolder();
			viewHolder.flow_name = (TextView) itemView.findViewById(R.id.ftf_item_name);
			viewHolder.ftf_item_bg = (RelativeLayout) itemView.findViewById(R.id.ftf_item_bg);
			ViewGroup.LayoutParams lp =  viewHolder.ftf_item_bg.getLayoutParams();
			// Tile height is one eighth of the screen width, so a 1080 px wide screen gives 135
			// px. It is set only on inflation, because recycled views keep it.
			lp.height = ( SystemUtil.getScreenWidth(context) ) / 8;
			viewHolder.ftf_item_bg.setLayoutParams(lp);
			itemView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) itemView.getTag();
		}
		
		// Both branches set background, colour and text, so a recycled tile never keeps the
		// previous entry's style or value.
		if(listTwo.get(position).isSelected()){
			viewHolder.ftf_item_bg.setBackgroundResource(R.drawable.oil_no);
			viewHolder.flow_name.setTextColor(context.getResources().getColor(R.color.white));
			viewHolder.flow_name.setText(""+listTwo.get(position).getFlowtwo());
		}else{
			viewHolder.ftf_item_bg.setBackgroundResource(R.drawable.oil_ps);
			viewHolder.flow_name.setTextColor(context.getResources().getColor(R.color.redf8));
			viewHolder.flow_name.setText(""+listTwo.get(position).getFlowtwo());
		}
		
		return itemView;

	}
	

	private class ViewHolder {
		public RelativeLayout ftf_item_bg;
		public TextView flow_name;

	}

}
