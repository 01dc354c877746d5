/*
 * A list-picking dialog: onCreate builds a title, a ListView and a bottom text button that it
 * relabels as a confirm action. After the dialog is shown, callers fill the list with one of two
 * initializers: cards through DialogListViewAdapter, or coupons through PaymentCouponAdapter
 * together with an amount. Each initializer binds the confirm button to a different
 * RequestCallback method followed by dismiss. Each also sends row taps to
 * PickDialogListener.onListItemClick. Both initializers use views created in onCreate, so they
 * need to run after it.
 */
package cn.syveza.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.syveza.http.RequestCallback;
import cn.syveza.winnerc.R;
import cn.syveza.winnerc.adapter.DialogListViewAdapter;
import cn.syveza.winnerc.adapter.PaymentCouponAdapter;
import cn.syveza.winnerc.entity.CardEntity;
import cn.syveza.winnerc.entity.CouponEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义下拉列表对话框
 */
public class PickDialog extends Dialog {
    private Context context;
    private String title;
    private PickDialogListener pickDialogListener;
    private DialogListViewAdapter adapter;
    private TextView cancleTextView;
    private ListView blend_dialog_nextview;
    /**
     * Assigned only when the constructor gets a non-null value; the confirm button reports to it
     * in both list modes.
     */
    private RequestCallback callback;
    /**
     * Replaced with a new instance on every coupon initialization.
     */
    private PaymentCouponAdapter adapterCoupon = null;

    public PickDialog(Context context, String title, PickDialogListener pickDialogListener, RequestCallback callback) {
        super(context, R.style.blend_theme_dialog);
        this.context = context;
        this.title = title;
        this.pickDialogListener = pickDialogListener;
        if(callback!=null){
            this.callback=callback;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent; the root LinearLayout becomes the whole content view at
        // setContentView.
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.blend_dialog_preview_layout, null);
        TextView titleTextview = (TextView) view.findViewById(R.id.blend_dialog_title);
        titleTextview.setText(title);
        cancleTextView = (TextView) view.findViewById(R.id.blend_dialog_cancle_btn);
        blend_dialog_nextview = (ListView) view.findViewById(R.id.blend_dialog_nextview);
        // Taps outside the dialog cancel it, and the cancel listener below then dismisses it.
        setCanceledOnTouchOutside(true);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
            }
        });
        setContentView(view);


        // Overrides whatever label the layout gives the bottom button.
        cancleTextView.setText("确认");
    }

    public void initListViewData(ArrayList<CardEntity> list) {
        // In card mode, confirming calls finished1 and then closes the dialog.
        cancleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                callback.finished1();
                dismiss();
            }
        });
        // The first call creates the adapter; later calls pass the new list to the existing
        // adapter through data() rather than building a new one.
        if (adapter == null) {
            adapter = new DialogListViewAdapter(this.context, list);
            blend_dialog_nextview.setAdapter(adapter);

        } else {
            adapter.data(this.context, list);
        }


        blend_dialog_nextview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the row position is reported, so the caller maps it back to its own list.
                if (pickDialogListener != null) {
                    pickDialogListener.onListItemClick(position);
                }
            }
        });
    }

    /**
     * Coupon mode; money is passed to the adapter together with the coupons.
     */
    public void initListViewDataCommodity(List<CouponEntity> list, double money) {
        cancleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // In coupon mode, confirming calls finished rather than finished1.
                callback.finished();
                dismiss();
            }
        });
        // Unlike the card path, each call builds a fresh adapter and sets it on the list.
        adapterCoupon = new PaymentCouponAdapter(context, list, money);
        blend_dialog_nextview.setAdapter(adapterCoupon);
        blend_dialog_nextview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (pickDialogListener != null) {
                    pickDialogListener.onListItemClick(position);
                }
            }
        });
    }

}
