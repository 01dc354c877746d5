/*
 * Fills each row of a cinema list from a FilmEntity: the cinema's name, its distance, today's
 * recent showings and a price. Row views are recycled through a ViewHolder stored in the view's
 * tag, so every bind sets all four texts again.
 */
package cn.syveza.winnerc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.syveza.utils.SystemUtil;
import cn.syveza.winnerc.R;
import cn.syveza.winnerc.entity.FilmEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 电影院适配器
 */
public class FilmCourteardAdapter extends BaseAdapter {

	private List<FilmEntity> list = new ArrayList<FilmEntity>();

	private Context context;

	public FilmCourteardAdapter(Context context, List<FilmEntity> list) {

		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public FilmEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.filmcourtyard_item, null);
			viewHolder = new ViewHolder();

			viewHolder.filmcourtyard_item_name = (TextView) convertView
					.findViewById(R.id.filmcourtyard_item_name);

			viewHolder.filmcourtyard_item_distance = (TextView) convertView
					.findViewById(R.id.filmcourtyard_item_distance);

			viewHolder.filmcourtyard_item_introduce = (TextView) convertView
					.findViewById(R.id.filmcourtyard_item_introduce);

			viewHolder.filmcourtyard_item_money = (TextView) convertView
					.findViewById(R.id.filmcourtyard_item_money);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.filmcourtyard_item_name.setText(list.get(position)
				.getName());
		// The distance is shown with a "km" suffix, so a distance of 3.2 shows as "3.2km".
		viewHolder.filmcourtyard_item_distance.setText(list.get(position)
				.getDistance() + "km");

		// When SystemUtil.isNull returns true for the recent showings, the row says there are no
		// more showings today. Otherwise the value is wrapped in "今天(...)", so "19:30" gives
		// "近期场次：今天(19:30)".
		if (SystemUtil.isNull(list.get(position).getRecentScenes())) {
			viewHolder.filmcourtyard_item_introduce.setText("近期场次：今天已无播放场次");
		} else {
			viewHolder.filmcourtyard_item_introduce.setText("近期场次：今天("
					+ list.get(position).getRecentScenes() + ")");
		}
		// The price gets a full-width yuan sign in front, so 35 shows as "￥35".
		viewHolder.filmcourtyard_item_money.setText("￥"
				+ list.get(position).getMoney());

		return convertView;
	}

	private class ViewHolder {
		public TextView filmcourtyard_item_name;
		public TextView filmcourtyard_item_distance;
		public TextView filmcourtyard_item_introduce;
		public TextView filmcourtyard_item_money;
	}
}
