/*
 * Lists merchants with name, address, distance and phone, and lets the user call a merchant from
 * its phone row after confirming in a dialog. getView fills a recycled or newly inflated row from
 * the map at that position, and shows a fixed notice when the trimmed phone is empty. Tapping the
 * phone row reads the number again. If it is not empty, a PaymentDialog opens whose right button
 * starts a call intent for it, and the number reaches that button through the callNumber field.
 */
package cn.syveza.winnerc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.syveza.utils.SystemUtil;
import cn.syveza.view.PaymentDialog;
import cn.syveza.view.PaymentDialogListener;
import cn.syveza.winnerc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 主页面可使用商户数据源
 */
public class StoreAdapter extends BaseAdapter {
	
	
	private Context context;
	
	/**
	 * 商户数据
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	
	public StoreAdapter(Context context,List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view=convertView;
		ViewHolder holder;
		if(view==null){
			view=LayoutInflater.from(context).inflate(R.layout.store_item, null);
			holder=new ViewHolder();  
            holder.name=(TextView)view.findViewById(R.id.item_name);
            holder.dz=(TextView)view.findViewById(R.id.item_dz);
            holder.jl=(TextView)view.findViewById(R.id.item_jl);
            holder.phone_number=(TextView)view.findViewById(R.id.item_phone_number);
            holder.phone=(LinearLayout)view.findViewById(R.id.item_phone);
            view.setTag(holder); 
		}else{
			holder=(ViewHolder) view.getTag();
		}
		// Each map must hold non-null "name", "add", "dist" and "phone" values, since toString is
		// called on all four.
		holder.name.setText(list.get(position).get("name").toString());
		holder.dz.setText(list.get(position).get("add").toString());
		holder.jl.setText(list.get(position).get("dist").toString());
		String phoneNumber = list.get(position).get("phone").toString().trim();//先转字符串，再截取空格
		// A number made only of spaces trims to empty and gets the no-phone text, so "  " shows
		// 对不起，没有商户电话.
		if(TextUtils.isEmpty(phoneNumber)){
			holder.phone_number.setText("对不起，没有商户电话");
		}else{
			holder.phone_number.setText(phoneNumber);
		}
		
		// A fresh listener per bind captures the current position, so a recycled row calls the
		// merchant it now shows.
		holder.phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The body acts only when i equals position, so for a position within the list the
				// dialog is built once, for the tapped row. An empty number opens nothing.
				for (int i = 0; i < list.size(); i++) {
				if (i == position) {
					callNumber = list.get(position).get("phone").toString().trim();// 先转字符串，再截取空格
					if(!TextUtils.isEmpty(callNumber)){
						// 打电话dialog
						PaymentDialog dialog = new PaymentDialog(context,
								"你是否要拨打商户电话？",new PaymentDialogListener() {
									@Override
									public void onListClickLeft(View view) {
									}

									@Override
									public void onListClickRight(View view) {
										Intent intent = new Intent(Intent.ACTION_CALL,
												Uri.parse("tel://" + callNumber));
										context.startActivity(intent);
										((Activity) context)
												.overridePendingTransition(
														R.anim.slide_left_in,
														R.anim.slide_left_out);
									}
								});
						dialog.setS_left("取消");
						dialog.setS_right("确认");
						dialog.setCanceledOnTouchOutside(false);// 点击空白处不能取消
						dialog.show();
						SystemUtil.setDialogDisappear(dialog, (Activity) context);
					}
				}
			}
			}
		});
		return view;
	}
	
	public class ViewHolder{
		/**
		 * 商户名称
		 */
		public TextView name;
		/**
		 * 商户地址
		 */
		public TextView dz; 
		/**
		 * 商户距离
		 */
		public TextView jl;
		/**
		 * 商户电话
		 */
		public TextView phone_number;
		/**
		 * 整个电话行
		 */
		public LinearLayout phone;
	}

	/**
	 * Shared by all rows: each phone-row tap overwrites it, and the dialog's confirm button reads
	 * whatever value it holds when pressed.
	 */
	private String callNumber;

}
