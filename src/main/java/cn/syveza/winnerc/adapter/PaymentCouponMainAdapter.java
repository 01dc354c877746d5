/*
 * Displays a read-only list of coupons with the same amount, name, time and description fields as
 * the selectable payment coupon list, but with no check mark and no click handling. getView
 * inflates payment_coupon_main_item for new rows, caches the views in a ViewHolder tag and rebinds
 * text and logo on every call. Callers replace the data through refreshData.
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
import cn.syveza.winnerc.entity.CouponEntity;

import java.util.ArrayList;
import java.util.List;

public class PaymentCouponMainAdapter extends BaseAdapter {
    private Context context;
    private List<CouponEntity> list = new ArrayList<CouponEntity>();
    /**
     * Holds the coupon value of the row currently being bound. getView reassigns it, and neither
     * the constructor nor refreshData sets it.
     */
    private double money;

    public class ViewHolder {
        public TextView usable_money, voucher_name, voucher_introduce,pc_time;
        public ImageView usable_loge;
    }

    public PaymentCouponMainAdapter(Context context, List<CouponEntity> listEntities) {
        this.context = context;
        this.list = listEntities;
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

    /**
     * Takes the caller's list reference and context, then triggers a full rebind.
     */
    public void refreshData(Context context, List<CouponEntity> listEntities) {
        this.context = context;
        this.list = listEntities;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.payment_coupon_main_item, null);
            viewHolder = new ViewHolder();
            viewHolder.usable_money = (TextView)view.findViewById(R.id.usable_money1);
            viewHolder.voucher_name = (TextView)view.findViewById(R.id.voucher_name1);
            viewHolder.voucher_introduce = (TextView)view.findViewById(R.id.voucher_introduce1);
            viewHolder.pc_time = (TextView)view.findViewById(R.id.pc_time);
            viewHolder.usable_loge = (ImageView)view.findViewById(R.id.usable_loge);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        money = list.get(position).getCouponMoney();
        // An exact value of 666 switches the row to the 电影 label and the coupon_red_yes_dianying
        // logo. Other values show "￥" and the double, so 15.5 appears as "￥15.5".
        if (money == 666) {
            viewHolder.usable_money.setText("电影");
            viewHolder.usable_loge.setBackgroundResource(R. drawable.coupon_red_yes_dianying);
        } else {
            viewHolder.usable_money.setText("￥" + money);
            viewHolder.usable_loge.setBackgroundResource(R. drawable.coupon_red_yes);
        }
        // These three texts are set on every bind, so a recycled row never keeps the previous
        // coupon's text.
        viewHolder.voucher_name.setText(list.get(position).getCouponName());
        viewHolder.pc_time.setText(list.get(position).getTime());
        viewHolder.voucher_introduce.setText(list.get(position).getVoucherIntroduce());
        return view;
    }
}
