/*
 * Binds each OilEntity to an always_oil_stores_item row, and keeps the row's child views in a
 * ViewHolder stored as the view's tag. Name, address and distance are copied as given. Two badges
 * depend on flags: the scan-to-pay badge on sweep, and the pay-at-store badge with its spacer on
 * arrival together with the brand kind. The navigation area and the row area each report the row
 * position to the OilCallback.
 */
package cn.syveza.winnerc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.syveza.http.OilCallback;
import cn.syveza.winnerc.R;
import cn.syveza.winnerc.entity.OilEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * All stores of one brand. type is the brand's kind as in AlwaysStoresActivity.jump: 1 ordering,
 * 2 film tickets, 3 fuel, 4 shopping. Taps are passed to OilCallback as positions.
 */
public class AlwaysOilStoresAdapter extends BaseAdapter {
	private Context context;
	private List<OilEntity> list = new ArrayList<OilEntity>();
	private OilCallback callback;
	/**
	 * Fixed for the adapter's life and checked in every getView, together with the store's arrival
	 * flag.
	 */
	private int type;

	private class ViewHolder {
		public TextView os_name, os_address, os_distance, os_arrival, os_sweep;
		public LinearLayout oil_navigation_layout, oil_layout;
		public View os_empty;
	}

	public AlwaysOilStoresAdapter(Context context, List<OilEntity> list,
			OilCallback callback, int type) {
		this.context = context;
		this.list = list;
		this.callback = callback;
		this.type = type;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public OilEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated only when there is no recycled view. Otherwise the holder saved with
		// setTag gives back the same child views without another findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.always_oil_stores_item, null);
			viewHolder = new ViewHolder();
			viewHolder.os_name = (TextView) convertView.findViewById(R.id.os_name);
			viewHolder.os_address = (TextView) convertView.findViewById(R.id.os_address);
			viewHolder.os_distance = (TextView) convertView.findViewById(R.id.os_distance);
			viewHolder.os_arrival = (TextView) convertView.findViewById(R.id.os_arrival);
			viewHolder.os_sweep = (TextView) convertView.findViewById(R.id.os_sweep);
			viewHolder.os_empty = convertView.findViewById(R.id.os_empty);
			viewHolder.oil_navigation_layout = (LinearLayout) convertView
					.findViewById(R.id.oil_navigation_layout);
			viewHolder.oil_layout = (LinearLayout) convertView.findViewById(R.id.oil_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		OilEntity entity = list.get(position);
		viewHolder.os_name.setText(entity.getName());
		viewHolder.os_address.setText(entity.getAddress());
		viewHolder.os_distance.setText(entity.getDistance());
		// 扫码付
		if (entity.getSweep() == 1) {
			// Shown only for sweep 1. The else branch is needed too, because a recycled row still
			// carries the badge of the store it showed before.
			viewHolder.os_sweep.setVisibility(View.VISIBLE);
		} else {
			viewHolder.os_sweep.setVisibility(View.GONE);
		}
		// 到店付: only ordering (1) and fuel (3) have an in-store flow, so only they show it
		if (entity.getArrival() == 2 && (type == 1 || type == 3)) {
			// os_empty shows and hides together with the badge. For example, arrival 2 with type 4
			// hides both, and arrival 1 with type 1 hides both.
			viewHolder.os_arrival.setVisibility(View.VISIBLE);
			viewHolder.os_empty.setVisibility(View.VISIBLE);
		} else {
			viewHolder.os_arrival.setVisibility(View.GONE);
			viewHolder.os_empty.setVisibility(View.GONE);
		}
		// Both listeners are set again on every bind, so a recycled row reports its current
		// position and not the one it was created for.
		viewHolder.oil_navigation_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//导航
				callback.oilNavigationLayout(position);
			}
		});
		viewHolder.oil_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击Item
				callback.oilLayout(position);
			}
		});
		return convertView;
	}
}
