/*
 * Feeds a sticky-header list of flow log entries. getView fills each row with an entry's amount,
 * time and remark, while getHeaderView and getHeaderId give the list a month title per group. Two
 * lists are passed in and read at the same position: the entries, and a parallel list of header
 * ids. Row and header views both reuse convertView and keep their child views in a holder set as
 * its tag.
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

/**
 * 流量主页面
 */
public class PhoneFeeMainAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	
	private Context context;
	
	/**
	 * 流量日志列表
	 */
	private List<FlowEntity> list = new ArrayList<FlowEntity>();
	
	/**
	 * 标题索引
	 */
	private List<Integer> listInteger = new ArrayList<Integer>();
	
	/**
	 * listInteger must have at least as many entries as list, because getHeaderId indexes it with
	 * every row position.
	 */
	public PhoneFeeMainAdapter(Context context,List<FlowEntity> list,List<Integer> listInteger) {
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
		View view=convertView;
		ViewHolder holder;
		if(view==null){
			view=LayoutInflater.from(context).inflate(R.layout.integral_item, null);
			holder=new ViewHolder();  
            holder.number=(TextView)view.findViewById(R.id.integral_item_number);
            holder.time=(TextView)view.findViewById(R.id.integral_item_time);
            holder.explain=(TextView)view.findViewById(R.id.integral_item_explain);
            view.setTag(holder); 
		}else{
			holder=(ViewHolder) view.getTag();
		}
		holder.number.setText(list.get(position).getFlow());
		holder.time.setText(list.get(position).getTime());
		holder.explain.setText(list.get(position).getRemark());
		return view;
	}
	
	public class ViewHolder{
		/**
		 * 流量数
		 */
		public TextView number;
		/**
		 * 流量来源
		 */
		public TextView explain;
		/**
		 * 发送时间
		 */
		public TextView time;
	}

	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;  
        if (convertView == null) {  
            holder = new HeaderViewHolder();  
            // Unlike the row layout, the header is inflated against parent without attaching to
            // it, so the layout's own parameters are applied.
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
        // The id comes from listInteger at the same index, not from the FlowEntity, so the caller
        // must keep the two lists aligned after any change to list.
        return listInteger.get(position).intValue();  
	}
	
	class HeaderViewHolder {  
        public TextView text;  
    } 

}
