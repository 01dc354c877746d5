/*
 * Fills a grid of home-screen buttons from MainAllFragmentEntity items. Each tile shows a name and
 * an image loaded by URL through the shared ImageLoader, at a height derived from the screen
 * width. A tap on a tile's frame layout goes to the HomeCallback supplied by the owner and carries
 * the tile's position.
 */
package cn.syveza.winnerc.adapter;

import android.content.Context;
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

public class HomeFragmentBtnAdapter extends BaseAdapter {

	private Context context;
	private List<MainAllFragmentEntity> list = new ArrayList<MainAllFragmentEntity>();
	/**
	 * getView reassigns this before every use, so it holds no state between rows.
	 */
	private ViewHolder viewHolder = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private HomeCallback homeCallback;

	public HomeFragmentBtnAdapter(Context context, List<MainAllFragmentEntity> list, HomeCallback homeCallback) {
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View itemView = convertView;

		if (itemView == null) {
			itemView = LayoutInflater.from(context).inflate(R.layout.fragment_home_btn_gridview_item, null);

			viewHolder = new ViewHolder();
			viewHolder.btn_tv = (TextView) itemView.findViewById(R.id.fhbg_item_tv);
			viewHolder.btn_iv = (ImageView) itemView.findViewById(R.id.fhbg_item_iv);
			viewHolder.fhbg_layout = (FrameLayout) itemView.findViewById(R.id.fhbg_layout);

			ViewGroup.LayoutParams lp = viewHolder.fhbg_layout.getLayoutParams();
			// Each tile is a quarter of the screen width less 3 px, so a 1080 px wide screen gives
			// 267 px. This is applied only when the view is first inflated.
			lp.height = ( SystemUtil.getScreenWidth(context) ) / 4 - 3;
			viewHolder.fhbg_layout.setLayoutParams(lp);
			
			itemView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) itemView.getTag();
		}

		imageLoader.displayImage(list.get(position).getBtn_url(), viewHolder.btn_iv, UILApplication.optionsDefault);
		viewHolder.btn_tv.setText(list.get(position).getBtn_name());
		
		// A new listener is attached on every bind, so the captured position matches the row this
		// recycled view now shows. homeCallback must be non-null, or a tap throws a
		// NullPointerException.
		viewHolder.fhbg_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				homeCallback.BtnClick(position);
			}
		});

		return itemView;

	}

	private class ViewHolder {
		public TextView btn_tv;
		public ImageView btn_iv;
		public FrameLayout fhbg_layout;

	}

}
