/*
 * Binds each DataEntity's bname to a data_type_item tab and styles the tab from isSelected. The
 * adapter never changes a selection; it only shows the flags the entities hold when it is redrawn.
 */
package cn.syveza.winnerc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.syveza.winnerc.R;
import cn.syveza.winnerc.entity.DataEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop type tabs. The selected tab has red text and its line shown; the caller keeps exactly
 * one entity selected and notifies.
 */
public class DataTypeAdapter extends BaseAdapter {
	private Context context;
	private List<DataEntity> list = new ArrayList<DataEntity>();

	public DataTypeAdapter(Context context, List<DataEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public DataEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.data_type_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.data_type_item_name);
			holder.line = convertView.findViewById(R.id.data_type_item_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Text and style are both set on every bind, because a recycled tab still shows the
		// previous tab's state.
		holder.name.setText(list.get(position).getBname());
		if (list.get(position).isSelected()) {
			holder.name.setTextColor(context.getResources().getColor(R.color.redf8));
			holder.line.setVisibility(View.VISIBLE);
		} else {
			holder.name.setTextColor(context.getResources().getColor(R.color.black33));
			// INVISIBLE rather than GONE keeps the line's space, so the tab stays the same height
			// whether or not it is selected.
			holder.line.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView name;
		public View line;
	}
}
