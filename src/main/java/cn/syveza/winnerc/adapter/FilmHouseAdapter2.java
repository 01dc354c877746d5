/*
 * Shows a cinema list in which each row has a name, an introduction and a picture. The picture is
 * fetched through the shared ImageLoader with UILApplication.options. Rows are recycled through a
 * ViewHolder kept in the view's tag, and each bind sets all three views again, so nothing from an
 * earlier row is left.
 */
package cn.syveza.winnerc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.syveza.winnerc.R;
import cn.syveza.winnerc.UILApplication;
import cn.syveza.winnerc.entity.FilmEntity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 电影院列表
 */
public class FilmHouseAdapter2 extends BaseAdapter {

	private List<FilmEntity> list = new ArrayList<FilmEntity>();

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private Context context;

	/**
	 * Keeps the caller's list by reference, so changes to it show up after notifyDataSetChanged is
	 * called on this adapter.
	 */
	public FilmHouseAdapter2(Context context, List<FilmEntity> list) {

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
		// The position is used as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.filmhouse_item2, null);
			viewHolder = new ViewHolder();

			viewHolder.filmhouse_item2_name = (TextView) convertView
					.findViewById(R.id.filmhouse_item2_name);

			viewHolder.filmhouse_item2_introduce = (TextView) convertView
					.findViewById(R.id.filmhouse_item2_introduce);

			viewHolder.filmhouse_item2_pic = (ImageView) convertView
					.findViewById(R.id.filmhouse_item2_pic);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.filmhouse_item2_name.setText(list.get(position).getName());
		viewHolder.filmhouse_item2_introduce.setText(list.get(position)
				.getIntroduce());
		// The picture is requested on every bind, not only at inflation, because the ImageView is
		// reused across positions.
		imageLoader.displayImage(list.get(position).getUrl(),
				viewHolder.filmhouse_item2_pic, UILApplication.options);

		return convertView;
	}

	private class ViewHolder {
		public TextView filmhouse_item2_name;
		public TextView filmhouse_item2_introduce;
		public ImageView filmhouse_item2_pic;

	}
}
