/*
 * Supplies one hot_pic image view per map and loads the map's "pic1" URL with the rectangle
 * options. getItem returns the map unchanged, so the caller can read its other keys.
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

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The merchant's pictures in MyHorizontalScrollView. Each map holds "pic1" (shown here) and
 * "pic2" (the large picture, SystemUtil.PicList).
 */
public class HorizontalScrollViewAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public HorizontalScrollViewAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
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
			// Inflating against parent with attachToRoot false keeps the layout's own width and
			// height for each picture.
			convertView = LayoutInflater.from(context).inflate(R.layout.hot_pic, parent, false);
			holder = new ViewHolder();
			holder.hot_pic_iv = (ImageView) convertView.findViewById(R.id.hot_pic_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The value is cast to String. A map without "pic1" gives null, and the rectangle options
		// then show their default picture.
		imageLoader.displayImage((String) list.get(position).get("pic1"), holder.hot_pic_iv,
				UILApplication.optionsRectangle);
		return convertView;
	}

	public class ViewHolder {
		public ImageView hot_pic_iv;
	}
}
