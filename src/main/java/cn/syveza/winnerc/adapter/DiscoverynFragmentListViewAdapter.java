/*
 * Shows each discovery entry as a row with a background image loaded from a URL, and shows a
 * divider line only above the first row. Rows are recycled through a ViewHolder kept in the view's
 * tag. A click on a row's layout is passed to the HomeCallback with the row's position, so the
 * caller decides what happens. The caller's list is kept by reference, so changes to it appear
 * after notifyDataSetChanged.
 */
package cn.syveza.winnerc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.syveza.http.HomeCallback;
import cn.syveza.winnerc.R;
import cn.syveza.winnerc.UILApplication;
import cn.syveza.winnerc.entity.MainAllFragmentEntity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DiscoverynFragmentListViewAdapter extends BaseAdapter {

	private List<MainAllFragmentEntity> list = new ArrayList<MainAllFragmentEntity>();

	/**
	 * Set again on every getView call to the holder of the row being bound; it carries nothing
	 * from one row to the next.
	 */
	private ViewHolder viewHolder = null;

	private Context context;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private HomeCallback homeCallback;

	public DiscoverynFragmentListViewAdapter(Context context,
			List<MainAllFragmentEntity> list, HomeCallback homeCallback) {

		this.context = context;
		this.list = list;
		this.homeCallback = homeCallback;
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
		// The position also serves as the item id, so ids do not stay fixed when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.discover_home_listview_item, null);
			viewHolder = new ViewHolder();

			viewHolder.discover_item__iv = (ImageView) convertView
					.findViewById(R.id.discover_item__iv);
			viewHolder.discover_item_line = convertView
					.findViewById(R.id.discover_item_line);
			viewHolder.discover_item_layout = (LinearLayout) convertView
					.findViewById(R.id.discover_item_layout);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the visibility because a recycled row keeps the state of the row it
		// last showed; for example, the view from position 0 reused at position 7 must have its
		// line hidden again.
		if (position == 0) {
			viewHolder.discover_item_line.setVisibility(View.VISIBLE);
		} else {
			viewHolder.discover_item_line.setVisibility(View.GONE);
		}
		String url = list.get(position).getListview_bg_url();
		viewHolder.discover_item__iv.setTag(url);
		if (url.equals(viewHolder.discover_item__iv.getTag())) {
			imageLoader.displayImage(url, viewHolder.discover_item__iv,
					UILApplication.optionsDiscoveryn);
		}

		// A new listener is set on each bind so that a recycled row reports its current position,
		// not the one it was inflated for.
		viewHolder.discover_item_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				homeCallback.ListViewClick(position);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		public ImageView discover_item__iv;
		public View discover_item_line;
		public LinearLayout discover_item_layout;
	}
}
