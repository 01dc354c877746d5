/*
 * Binds each CouponEntity to a coupon_new_item row, and keeps the child views in a ViewHolder
 * stored as the row's tag. The amount goes through the shared two-decimal format. The status type
 * picks the label, the logo and the colour of the amount and its symbol together, so a recycled
 * row that changes status is fully redrawn. The use marker is shown only when the coupon has a
 * code.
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
import cn.syveza.winnerc.entity.CouponEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * My coupons, display only: taps are the list's (CouponActivity shows the code of a coupon that
 * has one). type is the coupon's status: 0 available, 1 used, 2 expired. color 1 gives the orange
 * face, any other value the red one; a coupon that is not available is grey.
 */
public class CouponAdapter extends BaseAdapter {
	private Context context;
	private List<CouponEntity> list = new ArrayList<CouponEntity>();

	public CouponAdapter(Context context, List<CouponEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CouponEntity getItem(int position) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.coupon_new_item, null);
			holder = new ViewHolder();
			holder.loge = (ImageView) convertView.findViewById(R.id.coupon_item_loge);
			holder.fuhao = (TextView) convertView.findViewById(R.id.coupon_item_money_fuhao);
			holder.money = (TextView) convertView.findViewById(R.id.coupon_item_money);
			holder.name = (TextView) convertView.findViewById(R.id.coupon_item_name);
			holder.message = (TextView) convertView.findViewById(R.id.coupon_item_message);
			holder.time = (TextView) convertView.findViewById(R.id.coupon_item_time);
			holder.is_employ = (TextView) convertView.findViewById(R.id.coupon_item_is_employ);
			holder.use = convertView.findViewById(R.id.coupon_item_use);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CouponEntity entity = list.get(position);
		// The shared format gives two decimals and a "." separator. For example, 5 shows as "5.00"
		// and 12.5 as "12.50".
		holder.money.setText(UILApplication.df.format(entity.getCouponMoney()));
		holder.name.setText(entity.getCouponName());
		holder.message.setText(entity.getVoucherIntroduce());
		holder.time.setText(entity.getTime());
		int color;
		// Type 0 reads available. Type 1 reads used, and any other value, 2 or an unexpected 3
		// alike, falls to the expired label.
		if (entity.getType() == 0) {
			holder.is_employ.setText(R.string.available);
			holder.loge.setImageResource(R.drawable.coupon_red);
			color = entity.getColor() == 1 ? R.color.color_ff9c00 : R.color.redf8;
		} else {
			holder.is_employ.setText(entity.getType() == 1 ? R.string.has_been_used : R.string.expired);
			holder.loge.setImageResource(R.drawable.coupon_hui);
			color = R.color.hui80;
		}
		// color holds a resource id that is resolved here, and the same colour goes to both the
		// symbol and the amount so they always match.
		holder.fuhao.setTextColor(context.getResources().getColor(color));
		holder.money.setTextColor(context.getResources().getColor(color));
		// 有券码的代金券点击可出示条码
		holder.use.setVisibility(SystemUtil.isNull(entity.getCode()) ? View.GONE : View.VISIBLE);
		return convertView;
	}

	/**
	 * Child views are found once per inflated row; fuhao is coloured along with money.
	 */
	public class ViewHolder {
		public ImageView loge;
		public TextView fuhao, money, name, message, time, is_employ;
		public View use;
	}
}
