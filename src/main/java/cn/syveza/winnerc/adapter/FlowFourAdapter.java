/*
 * Shows flow-package options as tiles whose height is one eighth of the screen width, each drawn
 * as selected or not according to its entity. The selection state lives in the FlowEntity objects,
 * so a caller changes it there and then refreshes the adapter; the adapter holds no selection of
 * its own. Rows are recycled through a ViewHolder kept in the view's tag.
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

/**
 * @description 流量包选项适配器
 */
public class FlowFourAdapter extends BaseAdapter {

	private List<FlowEntity> listFour = new ArrayList<FlowEntity>();
	/**
	 * Set again on each getView call to the holder of the row being bound.
	 */
	private ViewHolder viewHolder = null;

	private Context context;

	public FlowFourAdapter(Context context, List<FlowEntity> listFour) {

		this.context = context;
		this.listFour = listFour;
	}

	@Override
	public int getCount() {
		return listFour.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public FlowEntity getItem(int position) {
		return listFour.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.flow_two_four_item, null);
			viewHolder = new ViewHolder();

			viewHolder.flow_name = (TextView) convertView
					.findViewById(R.id.ftf_item_name);

			viewHolder.ftf_item_bg = (RelativeLayout) convertView
					.findViewById(R.id.ftf_item_bg);
			ViewGroup.LayoutParams lp = viewHolder.ftf_item_bg.getLayoutParams();
			// The height is set only once, at inflation, because recycled views keep their layout
			// params; a screen width of 1080 gives 1080 / 8 = 135.
			lp.height = SystemUtil.getScreenWidth(context) / 8;

			viewHolder.ftf_item_bg.setLayoutParams(lp);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the background, text colour and text, so a recycled tile never keeps
		// the look of an option that was selected before.
		if (listFour.get(position).isSelected()) {
			viewHolder.ftf_item_bg.setBackgroundResource(R.drawable.oil_no);
			viewHolder.flow_name.setTextColor(context.getResources().getColor(
					R.color.white));
			viewHolder.flow_name.setText(listFour.get(position).getFlow());
		} else {
			viewHolder.ftf_item_bg.setBackgroundResource(R.drawable.oil_ps);
			viewHolder.flow_name.setTextColor(context.getResources().getColor(
					R.color.redf8));
			viewHolder.flow_name.setText(listFour.get(position).getFlow());
		}

		return convertView;
	}

	private class ViewHolder {
		public RelativeLayout ftf_item_bg;
		public TextView flow_name;
	}
}
