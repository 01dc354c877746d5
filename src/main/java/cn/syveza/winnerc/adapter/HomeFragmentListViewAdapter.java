/*
 * Shows a list of images, one per MainAllFragmentEntity, loaded from each entity's list-view
 * background URL with the optionsDiscoveryn display settings. RefreshData swaps in a new list and
 * context and triggers a redraw. Rows carry no text and have no click handling of their own.
 */
package cn.syveza.winnerc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.syveza.winnerc.R;
import cn.syveza.winnerc.UILApplication;
import cn.syveza.winnerc.entity.MainAllFragmentEntity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeFragmentListViewAdapter extends BaseAdapter {

	private Context context;
	private List<MainAllFragmentEntity> list = new ArrayList<MainAllFragmentEntity>();
	private ViewHolder viewHolder = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public HomeFragmentListViewAdapter(Context context, List<MainAllFragmentEntity> list) {
		this.context = context;
		this.list = list;
	}
	
	/**
	 * Replaces both the list and the context. notifyDataSetChanged then makes the list query the
	 * count and rows again from the new data.
	 */
	public void RefreshData(Context context, List<MainAllFragmentEntity> list){
		this.context = context;
		this.list = list;
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MainAllFragmentEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View itemView = convertView;

		if (itemView == null) {
			itemView = LayoutInflater.from(context).inflate(R.layout.fragment_home_listview_item, null);

			viewHolder = new ViewHolder();
			viewHolder.fhli_iv = (ImageView) itemView.findViewById(R.id.fhli_iv);

			itemView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) itemView.getTag();
		}

		// ImageLoader ties each load to its ImageView, so when a recycled view is rebound, the new
		// URL replaces any earlier pending load.
		imageLoader.displayImage(list.get(position).getListview_bg_url(),
				viewHolder.fhli_iv, UILApplication.optionsDiscoveryn);

		return itemView;

	}

	private class ViewHolder {
		public ImageView fhli_iv;

	}

}
