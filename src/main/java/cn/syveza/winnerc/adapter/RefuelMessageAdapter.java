/*
 * Lists offers as rows with a name, a discount text, an image and an optional corner mark, and
 * opens a detail web page when a row's details text is tapped. Image paths in each OilEntity are
 * relative and get SystemUtil.host as a prefix before the shared ImageLoader singleton loads them.
 * RefreshData swaps in a new list and context and triggers a rebind. getView then binds each row
 * and resets the mark and the click listener every time, so a recycled row carries nothing over
 * from the row it last showed.
 */
package cn.syveza.winnerc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.syveza.utils.SystemUtil;
import cn.syveza.winnerc.R;
import cn.syveza.winnerc.UILApplication;
import cn.syveza.winnerc.WebActivity;
import cn.syveza.winnerc.entity.OilEntity;
import cn.syveza.winnerc.entity.UserInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * KFC优惠数据源
 */
public class RefuelMessageAdapter extends BaseAdapter {
	
	private Context context;
	
	/**
	 * 优惠数据
	 */
	private List<OilEntity> list = new ArrayList<OilEntity>();
	
	/**
	 * 图片加载器
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	public RefuelMessageAdapter(Context context,List<OilEntity>list) {
		this.context = context;
		this.list = list;
	}
	
	/**
	 * Replaces both the context and the list, then calls notifyDataSetChanged so the list view
	 * calls getCount and getView again with the new data.
	 */
	public void RefreshData(Context context, List<OilEntity>list) {
		this.context = context;
		this.list = list;
		this.notifyDataSetChanged();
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
		View view = convertView;
		ViewHolder viewHolder;
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.refuel_message_item, null);
			viewHolder = new ViewHolder();  
			viewHolder.rm_item_name = (TextView)view.findViewById(R.id.rm_item_name1);
			viewHolder.rm_item_discount = (TextView)view.findViewById(R.id.rm_item_discount1);
			viewHolder.rm_item_details = (TextView)view.findViewById(R.id.rm_item_details1);
			viewHolder.rm_item_iv = (ImageView)view.findViewById(R.id.rm_item_iv1);
			viewHolder.rm_item_mark = (ImageView)view.findViewById(R.id.rm_item_mark);
            view.setTag(viewHolder); 
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.rm_item_name.setText(list.get(position).getName());
		viewHolder.rm_item_discount.setText(list.get(position).getDiscount());
		// The full URL is the host followed by the entity's relative path; for host H and path
		// p.png the loader requests H followed by p.png.
		imageLoader.displayImage(SystemUtil.host+list.get(position).getRm_iv_url(), viewHolder.rm_item_iv,UILApplication.optionsDefault);
		// Stored in a field shared by all rows, it only carries the value from here to the check
		// below within one bind.
		rm_item_mark_string = list.get(position).getRm_mark_url();//右上角图片地址
		// A mark image is requested only when SystemUtil.isNull reports false for the path; else
		// the row's mark is cleared, which a recycled row may still show.
		if(!SystemUtil.isNull(rm_item_mark_string)){
			imageLoader.displayImage(SystemUtil.host+rm_item_mark_string, viewHolder.rm_item_mark,UILApplication.optionsDefault);
		}else{
			// Cancelling first stops a load still running for the row's earlier item from setting
			// its image after the mark is cleared.
			imageLoader.cancelDisplayTask(viewHolder.rm_item_mark);
			viewHolder.rm_item_mark.setImageDrawable(null);
		}
		// A new listener is set on every bind, so the captured final position matches the row now
		// shown, not the one the recycled view first held.
		viewHolder.rm_item_details.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 详情点击事件，跳转到WebActivity，页面
				Intent web = new Intent(context, WebActivity.class);//跳转到WebActivity
				// The URL gets uid and token from UserInfo added as a query string; for path u,
				// uid 5 and token t it becomes u?uid=5&token=t.
				web.putExtra("url", list.get(position).getRm_url()+"?uid="+UserInfo.getInstance(context).uid+"&token="+UserInfo.getInstance(context).token);//链接
				web.putExtra("title", "去加油");//标题
				web.putExtra("id", list.get(position).getShare_id());//ID号
				web.putExtra("share_title", list.get(position).getShare_title());//分享标题
				web.putExtra("shareurl", list.get(position).getShare_url());//分享链接
				web.putExtra("prompt", list.get(position).getShare_message());//分享信息
				web.putExtra("from", "kfc");
				context.startActivity(web);
				((Activity) context).overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
			}
		});
		
		return view;
	}
	/**
	 * Holds the mark path of the row bound last; getView overwrites it for each row before reading
	 * it.
	 */
	private String rm_item_mark_string;
	private class ViewHolder{
		/**
		 * 优惠名称
		 */
		public TextView rm_item_name;
		/**
		 * 优惠内容
		 */
		public TextView rm_item_discount;
		/**
		 * 详情
		 */
		public TextView rm_item_details;
		/**
		 * 图片
		 */
		public ImageView rm_item_iv;
		/**
		 * 图标
		 */
		public ImageView rm_item_mark;
	}

}
