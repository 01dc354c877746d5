/*
 * Builds the home screen's event grid, where each MainAllFragmentEntity supplies an image URL, an
 * HTML-formatted name and a plain message. RefreshData replaces the list and context and asks the
 * attached view to redraw. A tap on a tile reports its position to the HomeCallback given at
 * construction.
 */
package cn.syveza.winnerc.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.syveza.http.HomeCallback;
import cn.syveza.utils.SystemUtil;
import cn.syveza.winnerc.R;
import cn.syveza.winnerc.UILApplication;
import cn.syveza.winnerc.entity.MainAllFragmentEntity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeFragmentEventAdapter extends BaseAdapter {

	private Context context;
	private List<MainAllFragmentEntity> list = new ArrayList<MainAllFragmentEntity>();
	private HomeCallback homeCallback;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public HomeFragmentEventAdapter(Context context, List<MainAllFragmentEntity> list, HomeCallback homeCallback) {
		this.context = context;
		this.list = list;
		this.homeCallback = homeCallback;
	}
	
	/**
	 * Swaps in a new list and context. notifyDataSetChanged then makes the grid call getCount and
	 * getView again against the new list. The list must not be null, since getCount reads its
	 * size.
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		View itemView = convertView;
		final ViewHolder viewHolder;

		if (itemView == null) {
			itemView = LayoutInflater.from(context).inflate(R.layout.fragment_home_event_gridview_item, null);

			viewHolder = new ViewHolder();
			viewHolder.fheg_item_name = (TextView) itemView.findViewById(R.id.fheg_item_name);
			viewHolder.fheg_item_message = (TextView) itemView.findViewById(R.id.fheg_item_message);
			viewHolder.fheg_parting_line = itemView.findViewById(R.id.fheg_parting_line);
			viewHolder.event_iv = (ImageView) itemView.findViewById(R.id.fheg_item_iv);
			viewHolder.fheg_layout = (FrameLayout) itemView.findViewById(R.id.fheg_layout);

			ViewGroup.LayoutParams lp = viewHolder.fheg_layout.getLayoutParams();
			// Tile height is a third of the screen width plus 6 px, so a 1080 px wide screen gives
			// 366 px.
			lp.height = ( SystemUtil.getScreenWidth(context) ) / 3 + 6;
			viewHolder.fheg_layout.setLayoutParams(lp);
			
			itemView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) itemView.getTag();
		}

		imageLoader.displayImage(list.get(position).getEvent_url(), viewHolder.event_iv, UILApplication.options);
		// Html.fromHtml turns markup in the event name into styled text, so tags in the name are
		// rendered instead of shown literally.
		viewHolder.fheg_item_name.setText(Html.fromHtml(list.get(position).getEvent_name()));
		viewHolder.fheg_item_message.setText(list.get(position).getEvent_message());

		// The divider is hidden on every third item (positions 2, 5, 8 and so on) and shown on the
		// rest. Both branches are needed because a recycled view may carry the other state.
		if ( (position + 1) % 3 == 0) {
			viewHolder.fheg_parting_line.setVisibility(View.GONE);
		} else {
			viewHolder.fheg_parting_line.setVisibility(View.VISIBLE);
		}

		// Rebinding the listener on each call keeps the captured position in step with the row
		// this recycled view now holds.
		viewHolder.fheg_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				homeCallback.EventClick(position);
			}
		});

		return itemView;

	}

	private class ViewHolder {

		public TextView fheg_item_name;
		public TextView fheg_item_message;
		public View fheg_parting_line;
		public ImageView event_iv;
		public FrameLayout fheg_layout;

	}

}
