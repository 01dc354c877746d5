/*
 * Binds each DataEntity to a data_item row. The logo is loaded asynchronously by the shared
 * ImageLoader with the default options, and title, distance, bname and binfo fill the four texts.
 * Child views are found once per inflated row and kept as the row's tag.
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
import cn.syveza.winnerc.entity.DataEntity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Nearby shops, display only: taps are the list's (DataActivity opens the shop's details).
 */
public class DataAdapter extends BaseAdapter {
	private Context context;
	private List<DataEntity> list = new ArrayList<DataEntity>();
	/**
	 * The process-wide loader that UILApplication.onCreate initialises; this adapter only holds a
	 * reference to it.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public DataAdapter(Context context, List<DataEntity> list) {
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
			// The row is inflated without a parent, so the list, not the layout root's own size
			// attributes, decides the row's size.
			convertView = LayoutInflater.from(context).inflate(R.layout.data_item, null);
			holder = new ViewHolder();
			holder.hot_iV = (ImageView) convertView.findViewById(R.id.hot_iV);
			holder.hot_name = (TextView) convertView.findViewById(R.id.hot_name);
			holder.hot_jl = (TextView) convertView.findViewById(R.id.hot_jl);
			holder.hot_yh1 = (TextView) convertView.findViewById(R.id.hot_yh1);
			holder.hot_xiaoxi = (TextView) convertView.findViewById(R.id.hot_xiaoxi);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DataEntity entity = list.get(position);
		// While the logo loads, for an empty URL or when loading fails, the default picture of
		// optionsDefault is shown. The result is cached in memory and on disk.
		imageLoader.displayImage(entity.getLogo(), holder.hot_iV, UILApplication.optionsDefault);
		holder.hot_name.setText(entity.getTitle());
		holder.hot_jl.setText(entity.getDist());
		holder.hot_yh1.setText(entity.getBname());
		holder.hot_xiaoxi.setText(entity.getBinfo());
		return convertView;
	}

	public class ViewHolder {
		/**
		 * 商户图标
		 */
		public ImageView hot_iV;
		/**
		 * 商户名称
		 */
		public TextView hot_name;
		/**
		 * 距离
		 */
		public TextView hot_jl;
		/**
		 * 优惠银行
		 */
		public TextView hot_yh1;
		/**
		 * 优惠内容
		 */
		public TextView hot_xiaoxi;
	}
}
