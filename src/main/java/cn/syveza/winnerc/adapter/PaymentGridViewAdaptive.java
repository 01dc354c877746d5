/*
 * Shows purchasable PaymentEntity items in a grid. Each item has an image loaded through Universal
 * Image Loader and a selection marker, and the selected item can also show a name and price panel
 * with minus and plus buttons around a quantity. Tapping an image checks the item's enable flag,
 * selects that item alone and reports its position to RequestCallback. The minus and plus buttons
 * read the displayed quantity and pass the new value to PaymentGridViewCallback without changing
 * any entity. data() swaps the list and both callbacks, then rebinds.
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

import cn.syveza.http.PaymentGridViewCallback;
import cn.syveza.http.RequestCallback;
import cn.syveza.utils.CustomToast;
import cn.syveza.winnerc.R;
import cn.syveza.winnerc.UILApplication;
import cn.syveza.winnerc.entity.PaymentEntity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PaymentGridViewAdaptive extends BaseAdapter {
    private Context context;
    private List<PaymentEntity> list = new ArrayList<PaymentEntity>();
    private RequestCallback callback;
    private PaymentGridViewCallback paymentGridViewCallback;

    private class ViewHolder {
        public ImageView pic, item_pic_identifying, item_pic_subtract,item_pic_add;
        public LinearLayout item_pic_layout;
        public TextView item_pic_name, item_pic_number, item_pic_money;
    }

    private ImageLoader imageLoader = ImageLoader.getInstance();// 图片加载器
    /**
     * Overwritten by every getView call, so after binding it points at whichever row was bound
     * last.
     */
    private ViewHolder viewHolder = null;
    /**
     * Scratch value for the quantity parsed in the click handlers; it carries no meaning between
     * taps.
     */
    private int number = 0;

    public PaymentGridViewAdaptive(Context context,
                                   List<PaymentEntity> listEntities, RequestCallback callback, PaymentGridViewCallback paymentGridViewCallback) {
        this.context = context;
        this.list = listEntities;
        this.callback = callback;
        this.paymentGridViewCallback = paymentGridViewCallback;
    }

    public void data(Context context, List<PaymentEntity> listEntities, RequestCallback callback, PaymentGridViewCallback paymentGridViewCallback) {
        this.context = context;
        this.list = listEntities;
        this.callback = callback;
        this.paymentGridViewCallback = paymentGridViewCallback;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PaymentEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.payment_pic,
                    null);
            viewHolder = new ViewHolder();
            viewHolder.pic = (ImageView) view
                    .findViewById(R.id.item_pic);
            viewHolder.item_pic_identifying = (ImageView) view
                    .findViewById(R.id.item_pic_identifying);
            viewHolder.item_pic_subtract = (ImageView) view
                    .findViewById(R.id.item_pic_subtract);
            viewHolder.item_pic_add = (ImageView) view
                    .findViewById(R.id.item_pic_add);
            viewHolder.item_pic_name = (TextView) view
                    .findViewById(R.id.item_pic_name);
            viewHolder.item_pic_number = (TextView) view
                    .findViewById(R.id.item_pic_number);
            viewHolder.item_pic_money = (TextView) view
                    .findViewById(R.id.item_pic_money);
            viewHolder.item_pic_layout = (LinearLayout) view
                    .findViewById(R.id.item_pic_layout);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // the listeners below must read this row's holder, not the shared field
        final ViewHolder rowHolder = viewHolder;
        // The image is loaded from the entity's pic value using the shared optionsRectangle
        // display options from UILApplication.
        imageLoader.displayImage(list.get(position).getPic(),
                viewHolder.pic, UILApplication.optionsRectangle);
        // The marker shows for any selected item. Its panel shows only when getIsShow() is also 1,
        // so an unselected item, or a selected one with any other getIsShow value, hides the
        // panel.
        if (list.get(position).isSelected()) {
            viewHolder.item_pic_identifying.setVisibility(View.VISIBLE);
            if (list.get(position).getIsShow() == 1) {
                viewHolder.item_pic_layout.setVisibility(View.VISIBLE);
                viewHolder.item_pic_name
                        .setText(list.get(position).getName());
                viewHolder.item_pic_money.setText("￥"
                        + list.get(position).getPrice());
            } else {
                viewHolder.item_pic_layout.setVisibility(View.GONE);
            }
        } else {
            viewHolder.item_pic_identifying.setVisibility(View.GONE);
            viewHolder.item_pic_layout.setVisibility(View.GONE);
        }
        // Written from the entity on each bind; the click handlers parse this text back, so it
        // must stay a plain integer string.
        viewHolder.item_pic_number.setText("" + list.get(position).getNumber());
        viewHolder.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentEntity paymentEntity = list.get(position);
                // Enable 0 only shows the entity's message, enable 1 goes on to selection, and any
                // other value ignores the tap.
                if (paymentEntity.getEnable() == 0) {
                    CustomToast.showToast(context, list.get(position).getMsg());
                } else if (paymentEntity.getEnable() == 1) {
                    // Marks this entity and clears every other one, so only this item remains
                    // selected. The callback fires only when the selection actually changes, while
                    // the rebind runs even if the item was already selected.
                    if (!paymentEntity.isSelected()) {
                        paymentEntity.setSelected(true);
                        for (int i = 0; i < list.size(); i++) {
                            if (i != position) {
                                list.get(i).setSelected(false);
                            }
                        }
                        callback.identifying(position);
                    }
                    notifyDataSetChanged();
                }

            }
        });
        viewHolder.item_pic_subtract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the quantity as displayed: a tap on 3 requests 2. At 1 or below it
                // refuses, and the toast says the monthly purchases are used up when the entity's
                // number is 0, otherwise that the minimum quantity is 1.
                number = Integer.parseInt(rowHolder.item_pic_number.getText().toString().trim());
                if(number>1){
                    paymentGridViewCallback.subtract(number-1);
                }else{
                    if(list.get(position).getNumber() == 0){
                        CustomToast.showToast(context,"您本月的购买次数已用完");
                    }else {
                        CustomToast.showToast(context,"最低购买数量为1");
                    }
                }
            }
        });
        viewHolder.item_pic_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No upper bound is checked here; a tap on 3 requests 4, and any limit is left to
                // the callback.
                number = Integer.parseInt(rowHolder.item_pic_number.getText().toString().trim());
                paymentGridViewCallback.add(number+1);
            }
        });
        return view;
    }
}
