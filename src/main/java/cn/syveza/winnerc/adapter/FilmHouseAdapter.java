/*
 * Lists the showings at a cinema. Each row has a start time, introduction and price, plus an end
 * time, a second introduction and a struck-through second price, and a button that follows the
 * entity's enable flag. Bookable rows open FilmSelectSeatActivity with the name and tag given to
 * the constructor, plus the showing's time text and id. The context must be an Activity, because
 * the click handler casts it to one to set the slide transition.
 */
package cn.syveza.winnerc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.syveza.winnerc.FilmSelectSeatActivity;
import cn.syveza.winnerc.R;
import cn.syveza.winnerc.entity.FilmEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 电影院电影列表适配器
 */
public class FilmHouseAdapter extends BaseAdapter {

	private List<FilmEntity> list = new ArrayList<FilmEntity>();

	private Context context;
	/**
	 * Sent unchanged to the seat activity as the "name" extra.
	 */
	private String name;

	/**
	 * Enable flag of the row being bound, overwritten on each getView call.
	 */
	private int enable;

	/**
	 * Sent unchanged to the seat activity as the "tag" extra.
	 */
	private String tag;

	public FilmHouseAdapter(Context context, List<FilmEntity> list,
			String name, String tag) {

		this.context = context;
		this.list = list;
		this.name = name;
		this.tag = tag;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.filmhouse_item, null);
			viewHolder = new ViewHolder();

			viewHolder.filmhouse_item_time = (TextView) convertView
					.findViewById(R.id.filmhouse_item_time);

			viewHolder.filmhouse_item_introduce = (TextView) convertView
					.findViewById(R.id.filmhouse_item_introduce);

			viewHolder.filmhouse_item_money = (TextView) convertView
					.findViewById(R.id.filmhouse_item_money);

			viewHolder.filmhouse_item_time1 = (TextView) convertView
					.findViewById(R.id.filmhouse_item_time1);

			viewHolder.filmhouse_item_introduce1 = (TextView) convertView
					.findViewById(R.id.filmhouse_item_introduce1);

			viewHolder.filmhouse_item_money1 = (TextView) convertView
					.findViewById(R.id.filmhouse_item_money1);

			// Paint flags stay on a recycled view, so the strike-through is set only once, at
			// inflation. ANTI_ALIAS_FLAG is included because setPaintFlags replaces the whole set
			// of flags.
			viewHolder.filmhouse_item_money1.setPaintFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

			viewHolder.btn_filmhouse_item = (TextView) convertView
					.findViewById(R.id.btn_filmhouse_item);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.filmhouse_item_time.setText(list.get(position).getTime());
		viewHolder.filmhouse_item_introduce.setText(list.get(position)
				.getIntroduce());
		viewHolder.filmhouse_item_money.setText("￥"
				+ list.get(position).getMoney());

		// The second time is shown as an end time, so "21:45" becomes "21:45结束".
		viewHolder.filmhouse_item_time1.setText(list.get(position).getTime1()
				+ "结束");
		viewHolder.filmhouse_item_introduce1.setText(list.get(position)
				.getIntroduce1());
		viewHolder.filmhouse_item_money1.setText("￥"
				+ list.get(position).getMoney1());

		enable = list.get(position).getEnable();

		// An enable of 0 gives a grey "停止售票" button with no action. Any other value gives the
		// "选座购买" button, which opens seat selection.
		if (enable == 0) {
			viewHolder.btn_filmhouse_item
					.setBackgroundResource(R.drawable.film_item_grey);
			viewHolder.btn_filmhouse_item.setText("停止售票");
			// Padding is set after the background because setBackgroundResource can replace the
			// padding with the drawable's own.
			viewHolder.btn_filmhouse_item.setPadding(20, 12, 20, 12);
			// a recycled row may still carry the listener of a bookable showing
			viewHolder.btn_filmhouse_item.setOnClickListener(null);
		} else {
			viewHolder.btn_filmhouse_item
					.setBackgroundResource(R.drawable.btn_filmhouse_item);
			viewHolder.btn_filmhouse_item.setText("选座购买");
			viewHolder.btn_filmhouse_item.setPadding(20, 12, 20, 12);

			viewHolder.btn_filmhouse_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context,
							FilmSelectSeatActivity.class);
					i.putExtra("name", name);
					// The time extra joins "今天", the start time and the introduction with no
					// separator, so a 19:30 showing gives "今天19:30" followed by the introduction
					// text.
					i.putExtra("time", "今天"
							+ list.get(position).getTime()
							+ list.get(position).getIntroduce());
					// Appending "" sends the showing id as a String.
					i.putExtra("sceneId", list.get(position).getId() + "");
					i.putExtra("tag", tag);
					context.startActivity(i);
					((Activity) context).overridePendingTransition(
							R.anim.slide_left_in, R.anim.slide_left_out);
				}
			});
		}

		return convertView;
	}

	private class ViewHolder {
		public TextView filmhouse_item_time;
		public TextView filmhouse_item_introduce;
		public TextView filmhouse_item_money;
		public TextView filmhouse_item_time1;
		public TextView filmhouse_item_introduce1;
		public TextView filmhouse_item_money1;
		public TextView btn_filmhouse_item;

	}
}
