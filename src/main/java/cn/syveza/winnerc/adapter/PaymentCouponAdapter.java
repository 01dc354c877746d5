/*
 * Lists coupons for a payment and lets the user toggle them by tapping a row. getView binds each
 * CouponEntity's amount or special label, name, time and description, and a check image from its
 * selected flag. It also attaches a click listener that edits the flag on the entity in place and
 * then rebinds the whole list. On each new selection the listener totals all selected coupon
 * values and compares the sum with the payment amount. If the sum is higher it shows a warning
 * toast but keeps the selection.
 */
package cn.syveza.winnerc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.syveza.utils.CustomToast;
import cn.syveza.winnerc.R;
import cn.syveza.winnerc.entity.CouponEntity;

import java.util.ArrayList;
import java.util.List;

public class PaymentCouponAdapter extends BaseAdapter {
    private Context context;
    private List<CouponEntity> list = new ArrayList<CouponEntity>();
    /**
     * money is the payment amount from the constructor or refreshData. all_money is recomputed on
     * each tap. couponMoney holds the coupon value of the row being bound.
     */
    private double money,all_money,couponMoney;

    public class ViewHolder {
        public TextView usable_money, voucher_name, voucher_introduce,pc_time;
        public ImageView isSelected_iv,usable_loge;
        public LinearLayout pc_item_layout;
    }

    public PaymentCouponAdapter(Context context, List<CouponEntity> listEntities,
                                double money) {
        this.context = context;
        this.list = listEntities;
        this.money = money;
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
     * Replaces the list, context and payment amount, then rebinds; the new amount takes effect
     * from the next tap.
     */
    public void refreshData(Context context, List<CouponEntity> listEntities,
                            double money) {
        this.context = context;
        this.list = listEntities;
        this.money = money;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.payment_coupon_item, null);
            viewHolder = new ViewHolder();
            viewHolder.usable_money = (TextView)view.findViewById(R.id.usable_money1);
            viewHolder.voucher_name = (TextView)view.findViewById(R.id.voucher_name1);
            viewHolder.voucher_introduce = (TextView)view.findViewById(R.id.voucher_introduce1);
            viewHolder.isSelected_iv = (ImageView)view.findViewById(R.id.isSelected_iv);
            viewHolder.usable_loge = (ImageView)view.findViewById(R.id.usable_loge);
            viewHolder.pc_item_layout = (LinearLayout)view.findViewById(R.id.pc_item_layout);
            viewHolder.pc_time = (TextView)view.findViewById(R.id.pc_time);
            view.setTag(viewHolder);
        } else {
            viewHolder = (PaymentCouponAdapter.ViewHolder) view.getTag();
        }

        couponMoney = list.get(position).getCouponMoney();
        // An exact value of 666 shows the text 电影 and the coupon_red_yes_dianying logo instead of
        // a price. Any other value shows "￥" plus the double, so 20.0 appears as "￥20.0".
        if (couponMoney == 666) {
            viewHolder.usable_money.setText("电影");
            viewHolder.usable_loge.setBackgroundResource(R. drawable.coupon_red_yes_dianying);
        } else {
            viewHolder.usable_money.setText("￥" + couponMoney);
            viewHolder.usable_loge.setBackgroundResource(R. drawable.coupon_red_yes);
        }

        viewHolder.voucher_name.setText(list.get(position).getCouponName());
        viewHolder.pc_time.setText(list.get(position).getTime());
        viewHolder.voucher_introduce.setText(list.get(position).getVoucherIntroduce());

        if (list.get(position).isSelected()) {
            viewHolder.isSelected_iv.setImageResource(R.drawable.selected_yes);
        } else {
            viewHolder.isSelected_iv.setImageResource(R.drawable.selected_no);
        }
        // A fresh listener is installed on each bind, capturing this row's position.
        viewHolder.pc_item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The total is reset on every tap, and only the select path below recomputes it,
                // so after a deselect it stays 0.
                all_money = 0;
                CouponEntity couponEntity = list.get(position);
                if (couponEntity.isSelected()) {
                    // A selected coupon of type 1 cannot be unselected; the tap only shows a toast
                    // and changes nothing.
                    if (couponEntity.getType() == 1) {
                        CustomToast.showToast(context, "该代金券不可取消");
                    } else {
                        couponEntity.setSelected(false);
                    }
                } else {
                    couponEntity.setSelected(true);
                    // Sums every selected coupon, including the one just chosen. With a payment of
                    // 50 and two selected coupons of 30, the total is 60, which exceeds 50, so the
                    // warning shows but both stay selected.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).isSelected()) {
                            all_money += list.get(i).getCouponMoney();
                        }
                    }
                    if (all_money > money) {
                        CustomToast.showToast(context, "代金券超出支付金额,超出部分不找零");
                    }
                }
                // Runs on every path, including the refused cancel, so the check images always
                // match the entity flags.
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
