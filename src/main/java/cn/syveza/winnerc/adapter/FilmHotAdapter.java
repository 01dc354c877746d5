/*
 * Shows hot-film entries as rows with a poster, the name, an optional category tag, a score, an
 * introduction and a line joining duration and category. The poster is fetched through the shared
 * ImageLoader with the rectangle display options, and the texts are set directly. Rows are
 * recycled through a ViewHolder held in the view's tag, so each bind sets every field again and
 * nothing is left from an earlier row.
 */
package cn.syveza.winnerc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.syveza.utils.SystemUtil;
import cn.syveza.winnerc.R;
import cn.syveza.winnerc.UILApplication;
import cn.syveza.winnerc.entity.FilmEntity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 电影适配器
 */
public class FilmHotAdapter extends BaseAdapter {

	private List<FilmEntity> list = new ArrayList<FilmEntity>();

	private Context context;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	public FilmHotAdapter(Context context, List<FilmEntity> list) {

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

	/**
	 * Holds the tag of the row being bound; it is overwritten on each getView call and only read
	 * inside it.
	 */
	private String tag;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.filmhot_item, null);
			viewHolder = new ViewHolder();

			viewHolder.filmhot_item_name = (TextView) convertView
					.findViewById(R.id.filmhot_item_name);

			viewHolder.filmhot_item_category = (TextView) convertView
					.findViewById(R.id.filmhot_item_category);

			viewHolder.filmhot_item_score = (TextView) convertView
					.findViewById(R.id.filmhot_item_score);

			viewHolder.filmhot_item_introduce = (TextView) convertView
					.findViewById(R.id.filmhot_item_introduce);

			viewHolder.filmhot_item_type = (TextView) convertView
					.findViewById(R.id.filmhot_item_type);

			viewHolder.filmhot_item_pic = (ImageView) convertView
					.findViewById(R.id.filmhot_item_pic);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The poster is requested on every bind, not only at inflation, because the ImageView is
		// reused across positions.
		imageLoader.displayImage(list.get(position).getUrl(),
				viewHolder.filmhot_item_pic, UILApplication.optionsRectangle);
		viewHolder.filmhot_item_name.setText(list.get(position).getName());
		tag = list.get(position).getTag();
		// An empty tag hides the category label. The other branch must make the label visible
		// again, because a recycled row may have hidden it.
		if (SystemUtil.isNull(tag)) {
			viewHolder.filmhot_item_category.setVisibility(View.GONE);
		} else {
			viewHolder.filmhot_item_category.setVisibility(View.VISIBLE);
			viewHolder.filmhot_item_category.setText(tag);
		}
		viewHolder.filmhot_item_score.setText(list.get(position).getScore());// 得分
		viewHolder.filmhot_item_introduce.setText(list.get(position)
				.getIntroduce());
		// Duration and category are joined as one line, so a duration of 120 and a category of
		// "剧情" give "120分钟，剧情".
		viewHolder.filmhot_item_type.setText(list.get(position).getDuration()
				+ "分钟" + "，" + list.get(position).getCategory());// 时间，类别

		return convertView;
	}

	private class ViewHolder {
		public ImageView filmhot_item_pic;
		public TextView filmhot_item_name;
		public TextView filmhot_item_category;
		public TextView filmhot_item_score;
		public TextView filmhot_item_introduce;
		public TextView filmhot_item_type;
	}
}
