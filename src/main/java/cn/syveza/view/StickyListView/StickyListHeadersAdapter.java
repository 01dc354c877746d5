package cn.syveza.view.StickyListView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * getHeaderView builds the header for a row. getHeaderId tells which header a row belongs to.
 */
public interface StickyListHeadersAdapter extends ListAdapter{
	
	/** 
	 * @param position 列表中数据的位置
	 * @param convertView 复用的头视图
	 * @param parent 列表
	 * @return 头视图
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);
	
	/** 
	 * @param position 列表中数据的位置
	 * @return 头视图的ID
	 */
	long getHeaderId(int position);

}
