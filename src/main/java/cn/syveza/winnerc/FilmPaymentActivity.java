/*
 * Runs a cinema ticket checkout: it loads an order quote for the seats and showing named in the
 * Intent, lets the user switch bank card and coupons, submits the order, and starts the UnionPay
 * plugin when the order reply carries a transaction number. Each server call runs an HttpRunnable
 * on a new Thread with one of three HandlerEx subclasses: HandlerMain fills the quote form,
 * HandlerListView handles the order reply, and HandlerResCode handles the reply to a
 * payment-result report. finished and finished1, the RequestCallback methods of this activity that
 * are passed to each PickDialog, recompute coupon totals or reload the quote for another card.
 * State is shared through the card and coupon lists, the money totals and the tn kept in UserInfo.
 * The tn must be stored before the plugin starts, because onActivityResult reads it back to report
 * the outcome.
 */
package cn.syveza.winnerc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HttpRunnable;
import cn.syveza.http.RequestCallback;
import cn.syveza.utils.SystemUtil;
import cn.syveza.view.PaymentDialog;
import cn.syveza.view.PaymentDialogListener;
import cn.syveza.view.PickDialog;
import cn.syveza.view.PickDialogListener;
import cn.syveza.winnerc.adapter.PaymentCouponMainAdapter;
import cn.syveza.winnerc.entity.CardEntity;
import cn.syveza.winnerc.entity.CouponEntity;
import cn.syveza.winnerc.entity.KFCEntity;
import cn.syveza.winnerc.entity.UserInfo;

import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 影院支付界面
 */
public class FilmPaymentActivity extends BaseActivity implements RequestCallback {

    /**
     * Cards from the latest quote reply, rebuilt by HandlerMain on every reply and given to the
     * card PickDialog; finished1 scans their isSelect flags to set cardSubscript.
     */
    private ArrayList<CardEntity> listCard = new ArrayList<CardEntity>();//银行卡集合
    private Context context;
    private Button btn_affirm;//确认支付
    private TextView card_number, payment_money_all, payment_activity_name, pay_tip, payment_money_discount, phone_bill_title,
            filmpayment_mname, filmpayment_language, filmpayment_hall, filmpayment_seats, filmpayment_time,
            payment_money_deduction, payment_coupon_tv, payment_tip;//支付
    private RequestCallback requestCallback;
    /**
     * Line items from the quote reply; their m, om and cm values are summed into all_money, all
     * and commodity.
     */
    private List<KFCEntity> listCommodity = new ArrayList<KFCEntity>();//汉堡实体集合
    /**
     * Every coupon offered in the quote reply, each with its isSelected flag; this same list is
     * given to the coupon PickDialog.
     */
    private List<CouponEntity> listCoupon = new ArrayList<CouponEntity>();//优惠券集合
    /**
     * The coupons from listCoupon whose isSelected flag is set, rebuilt in listCoupon order by
     * finished and HandlerMain; it backs the coupon ListView and supplies the ids sent with the
     * order.
     */
    private List<CouponEntity> listCoupon1 = new ArrayList<CouponEntity>();
    /**
     * Last quote URL built; finished1 overwrites it when the card changes.
     */
    private String url;//网络请求
    /**
     * Set in onActivityResult before the report request starts; HandlerResCode reads it so that
     * only a 1 fills the result panel.
     */
    private int resCode = 0;//1成功,2失败,3取消
    /**
     * Result-panel fields, written from the data object of an order or report reply.
     */
    private TextView kfc_practical_card, kfc_payment_CDkey, kfc_practical_money, kfc_deduction_money, kfc_pay_money,
            kfc_practical_money_front, kfc_pay_money_front;//取餐码,实际金额,折扣金额,支付金额
    private Button film_btn_share;//分享
    private TextView film_payment_name, film_payment_time, film_payment_shopname, film_payment_hall,
            film_payment_seat1, film_payment_seat2, film_payment_seat3, film_payment_seat4, film_payment_seat5;
    private PickDialog pickDialog;
    /**
     * Index into listCard of the chosen card; in finished1 the last entry with isSelect set wins,
     * and HandlerMain marks this index after a reload once cardVariable is 1.
     */
    private int cardSubscript = 0;//银行卡下标
    private FrameLayout coupon_layout;//优惠券布局
    private ListView coupon_lv;//优惠券listview
    /**
     * cnoe of the chosen card, sent as the cnoe parameter with quote and order requests; taken
     * from card 0 on first load and from cardSubscript in finished1.
     */
    private String card_number_str;//银行卡号
    /**
     * Comma-joined ids of listCoupon1, rebuilt from empty on each confirm tap.
     */
    private String couponId = "";//优惠券详情
    private PaymentCouponMainAdapter adapterCoupon = null;//优惠券适配器
    /**
     * all_money sums each item's m, commodity_money sums the money of the selected coupons, price
     * = all_money - commodity_money, all sums om and commodity sums cm; for example an m total of
     * 50 with coupons of 10 and 15 gives commodity_money 25 and price 25.
     */
    private double all_money, commodity_money, price,//,总金额,优惠券总金额,折后金额
            all, commodity;//实际,折扣
    /**
     * Stays 0 until finished1 runs with at least one card, then 1, which tells HandlerMain to keep
     * cardSubscript instead of falling back to the first card.
     */
    private int cardVariable = 0;//刷新用
    /**
     * Action of the broadcast sent once an order result is shown.
     */
    private String ACTION_NAME = "filmfinish";//主页广播
    private String seats;//座位信息
    private String sceneId;//场次id
    private String tag="";//语种
    /**
     * Filled only from the share object of a shown order result; while title is null the share
     * button just closes the screen.
     */
    private String id, shareurl, weburl, title, message;// 分享的信息id,分享的url,详情的url,分享的标题,分享的内容

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        requestCallback = this;
        setContentView(R.layout.activity_filmpayment);
        // The stored tn is cleared and saved before any order is placed here; onActivityResult
        // builds its report URL from this value.
        UserInfo.getInstance(context).tn = "";//银联
        UserInfo.getInstance(context).save();
        // seats is URL-encoded for every request and split on commas to fill the seat slots of the
        // result panel.
        seats = getIntent().getStringExtra("seats");
        sceneId = getIntent().getStringExtra("sceneId");
        // tag is appended to the language text that HandlerMain shows for the showing.
        tag=getIntent().getStringExtra("tag");
        findViewById(R.id.payment_back).setOnClickListener(clickListener);//返回
        payment_activity_name = (TextView) findViewById(R.id.payment_activity_name);//商户名称
        pay_tip = (TextView) findViewById(R.id.pay_tip);//支付提示
        btn_affirm = (Button) findViewById(R.id.btn_affirm);//确认支付
        btn_affirm.setOnClickListener(clickListener);
        findViewById(R.id.payment_card).setOnClickListener(clickListener);//选择银行卡
        card_number = (TextView) findViewById(R.id.card_number);//银行卡号
        payment_money_all = (TextView) findViewById(R.id.payment_money_all);//金额总计
        payment_money_discount = (TextView) findViewById(R.id.payment_money_discount);
        phone_bill_title = (TextView) findViewById(R.id.phone_bill_title);
        filmpayment_mname = (TextView) findViewById(R.id.filmpayment_mname);
        filmpayment_language = (TextView) findViewById(R.id.filmpayment_language);
        filmpayment_hall = (TextView) findViewById(R.id.filmpayment_hall);
        filmpayment_seats = (TextView) findViewById(R.id.filmpayment_seats);
        filmpayment_time = (TextView) findViewById(R.id.filmpayment_time);
        payment_money_deduction = (TextView) findViewById(R.id.payment_money_deduction);
        payment_tip = (TextView) findViewById(R.id.payment_tip);
        coupon_lv = (ListView) findViewById(R.id.coupon_lv);
        findViewById(R.id.coupon_tv_click).setOnClickListener(clickListener);
        payment_coupon_tv = (TextView) findViewById(R.id.payment_coupon_tv);
        payment_coupon_tv.setOnClickListener(clickListener);
        coupon_layout = (FrameLayout) findViewById(R.id.coupon_layout);
        kfc_practical_card = (TextView) findViewById(R.id.kfc_practical_card);
        kfc_payment_CDkey = (TextView) findViewById(R.id.kfc_payment_CDkey);
        kfc_practical_money = (TextView) findViewById(R.id.kfc_practical_money);
        kfc_deduction_money = (TextView) findViewById(R.id.kfc_deduction_money);
        kfc_pay_money = (TextView) findViewById(R.id.kfc_pay_money);
        kfc_practical_money_front = (TextView) findViewById(R.id.kfc_practical_money_front);
        kfc_pay_money_front = (TextView) findViewById(R.id.kfc_pay_money_front);
        film_btn_share = (Button) findViewById(R.id.film_btn_share);
        film_btn_share.setOnClickListener(clickListener);
        film_payment_name = (TextView) findViewById(R.id.film_payment_name);
        film_payment_time = (TextView) findViewById(R.id.film_payment_time);
        film_payment_hall = (TextView) findViewById(R.id.film_payment_hall);
        film_payment_seat1 = (TextView) findViewById(R.id.film_payment_seat1);
        film_payment_shopname = (TextView) findViewById(R.id.film_payment_shopname);
        film_payment_seat2 = (TextView) findViewById(R.id.film_payment_seat2);
        film_payment_seat3 = (TextView) findViewById(R.id.film_payment_seat3);
        film_payment_seat4 = (TextView) findViewById(R.id.film_payment_seat4);
        film_payment_seat5 = (TextView) findViewById(R.id.film_payment_seat5);
        // The first quote request sends an empty cnoe because no card is known yet; the reply
        // carries the card list and HandlerMain then picks card 0.
        url = "movie/pick?uid=" + UserInfo.getInstance(context).uid + "&token=" + UserInfo.getInstance(context).token + "&sceneId=" + sceneId + "&seats=" + SystemUtil.encode(seats) + "&cnoe=";
        // The request runs off the UI thread, and HandlerMain is given the reply.
        new Thread(new HttpRunnable(url, new HandlerMain(context, true), context)).start();
    }

    //点击事件
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the back, confirm, card, coupon and share views, chosen by view
            // id.
            switch (v.getId()) {
                case R.id.payment_back://返回
                    FilmPaymentActivity.this.finish();
                    FilmPaymentActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    break;
                case R.id.btn_affirm://确认支付
                    // The ids of the selected coupons are joined with commas and no trailing
                    // comma: for ids 7, 9 and 12 the loop yields "7,9,12", and an empty selection
                    // leaves an empty string.
                    couponId = "";//(参与活动的优惠券,id之间用逗号分割,没有是空)
                    if (listCoupon1.size() == 0) {
                        couponId = "";
                    } else {
                        for (int i = 0; i < listCoupon1.size(); i++) {
                            if (i == listCoupon1.size() - 1) {
                                couponId = couponId + listCoupon1.get(i).getId();
                            } else {
                                couponId = couponId + listCoupon1.get(i).getId() + ",";
                            }
                        }
                    }
                    // The order request carries the same sceneId and encoded seats as the quote,
                    // plus the chosen card and coupon ids; HandlerListView decides from the reply
                    // whether to show the result or start the payment plugin.
                    String url = "movie/order?uid=" + UserInfo.getInstance(context).uid + "&token=" + UserInfo.getInstance(context).token
                            + "&sceneId=" + sceneId + "&seats=" + SystemUtil.encode(seats)
                            + "&cnoe=" + card_number_str + "&couponId=" + couponId;
                    new Thread(new HttpRunnable(url, new HandlerListView(context, true), context)).start();
                    break;
                case R.id.payment_card://选择银行卡
                    // All listener methods are left empty; finished1 reads the choice from the
                    // isSelect flags on listCard, the list given to this dialog below.
                    pickDialog = new PickDialog(context, "选择银行卡", new PickDialogListener() {
                        @Override
                        public void onRightBtnClick() {

                        }

                        @Override
                        public void onListItemLongClick(int position, String itemString) {

                        }

                        @Override
                        public void onListItemClick(int position) {

                        }

                        @Override
                        public void onLeftBtnClick() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    }, requestCallback);
                    pickDialog.show();
                    pickDialog.initListViewData(listCard);
                    pickDialog.setCanceledOnTouchOutside(false);//防止点击后隐藏
                    SystemUtil.setDialogNoDisappear(pickDialog);
                    break;
                case R.id.payment_coupon_tv://有可使用
                    // The coupon dialog opens only when the quote offered coupons; it is given
                    // listCoupon itself along with all_money, the item total before coupons.
                    if (listCoupon.size() != 0) {
                        pickDialog = new PickDialog(context, "选择优惠券", new PickDialogListener() {
                            @Override
                            public void onRightBtnClick() {

                            }

                            @Override
                            public void onListItemLongClick(int position, String itemString) {

                            }

                            @Override
                            public void onListItemClick(int position) {

                            }

                            @Override
                            public void onLeftBtnClick() {

                            }

                            @Override
                            public void onCancel() {

                            }
                        }, requestCallback);
                        pickDialog.show();
                        pickDialog.setCanceledOnTouchOutside(false);//防止点击后隐藏
                        SystemUtil.setDialogNoDisappear(pickDialog);
                        pickDialog.initListViewDataCommodity(listCoupon, all_money);
                    }
                    break;
                case R.id.coupon_tv_click://暂不使用优惠券
                    // Opens the same coupon dialog as payment_coupon_tv, so either view lets the
                    // user change or clear the selection; finished recomputes totals from the
                    // isSelected flags on the same list.
                    if (listCoupon.size() != 0) {
                        pickDialog = new PickDialog(context, "选择优惠券", new PickDialogListener() {
                            @Override
                            public void onRightBtnClick() {

                            }

                            @Override
                            public void onListItemLongClick(int position, String itemString) {

                            }

                            @Override
                            public void onListItemClick(int position) {

                            }

                            @Override
                            public void onLeftBtnClick() {

                            }

                            @Override
                            public void onCancel() {

                            }
                        }, requestCallback);
                        pickDialog.show();
                        pickDialog.setCanceledOnTouchOutside(false);//防止点击后隐藏
                        SystemUtil.setDialogNoDisappear(pickDialog);
                        pickDialog.initListViewDataCommodity(listCoupon, all_money);
                    }
                    break;
                case R.id.film_btn_share:
                    // title is set only once an order result has been shown, so before that this
                    // button closes the screen just as the back view does.
                    if (SystemUtil.isNull(title)) {
                        FilmPaymentActivity.this.finish();
                        FilmPaymentActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                        return;
                    }
                    // Opens WebActivity with the details from the result's share object; from is
                    // fixed to kfc and title is sent both as share_title and as title.
                    Intent shareWeb = new Intent(context, WebActivity.class);
                    shareWeb.putExtra("from", "kfc");
                    shareWeb.putExtra("id", id);
                    shareWeb.putExtra("prompt", message);
                    shareWeb.putExtra("shareurl", shareurl);
                    shareWeb.putExtra("share_title", title);
                    shareWeb.putExtra("url", weburl);
                    shareWeb.putExtra("title", title);
                    startActivity(shareWeb);
                    FilmPaymentActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause in onPause so the analytics library can time this
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen with the same slide-right animation as the back view, and
        // returns true so the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 监听物理按钮
            this.finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 启动安全支付控件
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        发送的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        if (data != null) {
            // The plugin's answer is read from the pay_result extra and a null data Intent is
            // ignored; a string other than success, fail or cancel leaves resCode and the screen
            // as they were.
            String str = data.getExtras().getString("pay_result");
            if (str.equalsIgnoreCase("success")) {
                // resCode is stored before the report starts so HandlerResCode knows to fill the
                // result panel when its reply arrives.
                resCode = 1;
                phone_bill_title.setText("订单状态");
                // The quote form and confirm button are hidden at once, so the order cannot be
                // submitted again while the report is pending.
                findViewById(R.id.payment_scrollView).setVisibility(View.GONE);
                btn_affirm.setVisibility(View.GONE);
                // Reports the outcome with the tn that HandlerListView saved in UserInfo; the
                // resCode parameter matches the field, 1 for success.
                String url = "cardBA/result?uid=" + UserInfo.getInstance(context).uid + "&token=" + UserInfo.getInstance(context).token + "&tn=" + UserInfo.getInstance(context).tn + "&resCode=1";
                new Thread(new HttpRunnable(url, new HandlerResCode(context, true), context)).start();
            } else if (str.equalsIgnoreCase("fail")) {
                String msg = "支付失败,是否重新支付？";
                resCode = 2;
                String url = "cardBA/result?uid=" + UserInfo.getInstance(context).uid + "&token=" + UserInfo.getInstance(context).token + "&tn=" + UserInfo.getInstance(context).tn + "&resCode=2";
                // Failure is reported too, with false passed for isShowLoadding; because resCode
                // is 2, the reply only refreshes the token.
                new Thread(new HttpRunnable(url, new HandlerResCode(context, false), context)).start();
                // The left button 否 finishes the screen; the right button 是 has an empty listener,
                // so the activity stays open with the form and confirm button still visible.
                final PaymentDialog dialog = new PaymentDialog(context, msg, new PaymentDialogListener() {
                    @Override
                    public void onListClickRight(View view) {

                    }

                    @Override
                    public void onListClickLeft(View view) {
                        FilmPaymentActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                        FilmPaymentActivity.this.finish();
                    }
                });
                dialog.setS_left("否");
                dialog.setS_right("是");
                dialog.setCanceledOnTouchOutside(false);//防止点击后隐藏
                dialog.show();
                SystemUtil.setDialog(dialog, this);
            } else if (str.equalsIgnoreCase("cancel")) {
                String msg = "您取消了支付,是否重新支付？";
                // Handled like the failure branch, but reported with resCode 3.
                resCode = 3;
                String url = "cardBA/result?uid=" + UserInfo.getInstance(context).uid + "&token=" + UserInfo.getInstance(context).token + "&tn=" + UserInfo.getInstance(context).tn + "&resCode=3";
                new Thread(new HttpRunnable(url, new HandlerResCode(context, false), context)).start();
                final PaymentDialog dialog = new PaymentDialog(context, msg, new PaymentDialogListener() {
                    @Override
                    public void onListClickRight(View view) {

                    }

                    @Override
                    public void onListClickLeft(View view) {
                        FilmPaymentActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                        FilmPaymentActivity.this.finish();
                    }
                });
                dialog.setS_left("否");
                dialog.setS_right("是");
                dialog.setCanceledOnTouchOutside(false);//防止点击后隐藏
                dialog.show();
                SystemUtil.setDialog(dialog, this);
            }
        }
    }

    /**
     * Recomputes the coupon totals from the isSelected flags on listCoupon; commodity_money and
     * price are reset first so that repeated calls do not add onto earlier sums.
     */
    @Override
    public void finished(Object... str) {
        commodity_money = 0;
        price = 0;
        if (listCoupon.size() > 0) {
            payment_coupon_tv.setVisibility(View.GONE);
            coupon_layout.setVisibility(View.VISIBLE);
            if (listCoupon1.size() > 0) {
                // listCoupon1 is rebuilt from empty so that a deselected coupon drops out of it.
                listCoupon1.clear();
            }
            for (int j = 0; j < listCoupon.size(); j++) {
                if (listCoupon.get(j).isSelected()) {
                    listCoupon1.add(listCoupon.get(j));
                }
            }
            if (listCoupon1.size() > 0) {//大于0说明有优惠券
                for (int i = 0; i < listCoupon1.size(); i++) {
                    commodity_money += listCoupon1.get(i).getCouponMoney();
                }
                // Example: all_money 50 with selected coupons of 20 and 10 gives price 20 and a
                // deduction of 30 plus commodity; coupons of 40 and 20 give price -10, so the pay
                // line shows 0 and the deduction line shows all.
                price = all_money - commodity_money;//总金额-优惠券的值=折扣的值
                if (price > 0) {
                    payment_money_discount.setText("支付(元)：" + UILApplication.df.format(price));
                    payment_money_deduction.setText("抵扣(元)：" + UILApplication.df.format(commodity_money + commodity));
                } else {
                    payment_money_discount.setText("支付(元)：0");
                    payment_money_deduction.setText("抵扣(元)：" + UILApplication.df.format(all));
                }
                //适配器
                if (adapterCoupon == null) {
                    adapterCoupon = new PaymentCouponMainAdapter(context, listCoupon1);
                    coupon_lv.setAdapter(adapterCoupon);
                } else {
                    adapterCoupon.refreshData(context, listCoupon1);
                }
                SystemUtil.setHeightBasedOnChildren(coupon_lv);
            } else {
                // Coupons are offered but none is selected: the coupon list is hidden, the full
                // all_money is due and only the item discount commodity counts as deduction.
                coupon_layout.setVisibility(View.GONE);
                payment_coupon_tv.setVisibility(View.VISIBLE);
                payment_coupon_tv.setText("点击使用代金券(可用" + listCoupon.size() + "张)");
                //有可使用优惠券
                payment_money_discount.setText("支付(元)：" + UILApplication.df.format(all_money));
                payment_money_deduction.setText("抵扣(元)：" + UILApplication.df.format(commodity));
            }
        } else {
            coupon_layout.setVisibility(View.GONE);
            payment_coupon_tv.setVisibility(View.VISIBLE);
            payment_coupon_tv.setText("没有可使用的代金券(可用0张)");
            payment_money_discount.setText("支付(元)：" + UILApplication.df.format(all_money));
            payment_money_deduction.setText("抵扣(元)：" + UILApplication.df.format(commodity));
        }
    }

    /**
     * Handles a card change: it takes the last card with isSelect set, stores its cnoe, and
     * reloads the quote only when that card's detail differs from the text now shown. Picking the
     * card already shown therefore makes no request, while picking another rebuilds every list and
     * total through HandlerMain.
     */
    @Override
    public void finished1(Object... str) {
        if (listCard.size() > 0) {
            // From now on HandlerMain keeps cardSubscript instead of resetting the choice to the
            // first card.
            cardVariable = 1;
            for (int i = 0; i < listCard.size(); i++) {
                if (listCard.get(i).isSelect()) {
                    cardSubscript = i;
                }
            }
            // If no entry is selected, cardSubscript keeps its previous value, initially 0.
            card_number_str = listCard.get(cardSubscript).getCnoe();
            if (!card_number.getText().toString().trim().equals(listCard.get(cardSubscript).getDetail())) {
                // The reload also rebuilds listCoupon from the reply, so the coupon selection is
                // rebuilt with it.
                url = "movie/pick?uid=" + UserInfo.getInstance(context).uid + "&token=" + UserInfo.getInstance(context).token
                        + "&sceneId=" + sceneId + "&seats=" + SystemUtil.encode(seats) + "&cnoe=" + card_number_str;
                new Thread(new HttpRunnable(url, new HandlerMain(context, true), context)).start();
            }
        }
    }

    @Override
    public void identifying(int str) {

    }

    //获取银联返回的tn主页
    private class HandlerResCode extends HandlerEx {
        public HandlerResCode(Context context, boolean isShowLoadding) {
            super(context, isShowLoadding);
        }

        /**
         * Handles the reply to a cardBA/result report. A ret of 0 is ignored; any other ret
         * refreshes the token when one is sent, and the result panel is filled and ACTION_NAME
         * broadcast only when resCode is 1. ret is read with getInt here, so a reply without it
         * throws and the catch only logs it.
         */
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            String result;
            switch (msg.what) {
                case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
                    result = (String) msg.obj;
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            Log.i("", "=======HandlerResCode===============");
                            JSONObject json = new JSONObject(result);
                            int code = json.getInt("ret");
                            if (code != 0) {
                                String token = json.optString("token");
                                if (!TextUtils.isEmpty(token)) {
                                    UserInfo.getInstance(context).token = json.optString("token");
                                }
                                if (resCode == 1) {
                                    phone_bill_title.setText("订单状态");
                                    findViewById(R.id.film_payment_layout).setVisibility(View.VISIBLE);
                                    JSONObject ob = json.optJSONObject("data");
                                    film_payment_name.setText(filmpayment_mname.getText().toString());
                                    film_payment_shopname.setText(ob.optString("doorName"));
                                    film_payment_time.setText(ob.optString("ltime"));
                                    film_payment_hall.setText(filmpayment_hall.getText().toString());
                                    // The comma-split seats fill one to five slots: "A,B,C" shows
                                    // three, and any count outside 2 to 5 shows only the first
                                    // slot.
                                    String[] seat = seats.split(",");
                                    if (seat.length == 5) {
                                        film_payment_seat1.setVisibility(View.VISIBLE);
                                        film_payment_seat2.setVisibility(View.VISIBLE);
                                        film_payment_seat3.setVisibility(View.VISIBLE);
                                        film_payment_seat4.setVisibility(View.VISIBLE);
                                        film_payment_seat5.setVisibility(View.VISIBLE);
                                        film_payment_seat1.setText(seat[0]);
                                        film_payment_seat2.setText(seat[1]);
                                        film_payment_seat3.setText(seat[2]);
                                        film_payment_seat4.setText(seat[3]);
                                        film_payment_seat5.setText(seat[4]);
                                    } else if (seat.length == 4) {
                                        film_payment_seat1.setVisibility(View.VISIBLE);
                                        film_payment_seat2.setVisibility(View.VISIBLE);
                                        film_payment_seat3.setVisibility(View.VISIBLE);
                                        film_payment_seat4.setVisibility(View.VISIBLE);
                                        film_payment_seat1.setText(seat[0]);
                                        film_payment_seat2.setText(seat[1]);
                                        film_payment_seat3.setText(seat[2]);
                                        film_payment_seat4.setText(seat[3]);
                                    } else if (seat.length == 3) {
                                        film_payment_seat1.setVisibility(View.VISIBLE);
                                        film_payment_seat2.setVisibility(View.VISIBLE);
                                        film_payment_seat3.setVisibility(View.VISIBLE);
                                        film_payment_seat1.setText(seat[0]);
                                        film_payment_seat2.setText(seat[1]);
                                        film_payment_seat3.setText(seat[2]);
                                    } else if (seat.length == 2) {
                                        film_payment_seat1.setVisibility(View.VISIBLE);
                                        film_payment_seat2.setVisibility(View.VISIBLE);
                                        film_payment_seat1.setText(seat[0]);
                                        film_payment_seat2.setText(seat[1]);
                                    } else {
                                        film_payment_seat1.setVisibility(View.VISIBLE);
                                        film_payment_seat1.setText(seat[0]);
                                    }
                                    // Card, amounts and code are shown as the server's strings,
                                    // not recomputed from the local totals.
                                    kfc_practical_card.setText(ob.optString("card"));
                                    kfc_practical_money.setText(ob.optString("om"));
                                    kfc_deduction_money.setText(ob.optString("cm"));
                                    kfc_pay_money.setText(ob.optString("m"));
                                    kfc_payment_CDkey.setText(ob.optString("exCode"));
                                    JSONObject jsonObject = ob.optJSONObject("share");
                                    // These share fields are what make the share button open
                                    // WebActivity instead of closing the screen.
                                    id = jsonObject.optString("id");
                                    shareurl = jsonObject.optString("url");
                                    weburl = jsonObject.optString("page");
                                    title = jsonObject.optString("title");
                                    message = jsonObject.optString("message");
                                    // Announces the finished order with the filmfinish action to
                                    // any registered receiver.
                                    Intent mIntent = new Intent(ACTION_NAME);
                                    sendBroadcast(mIntent);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    //确定支付回调(如果跳到银联,会回调到主页面)
    private class HandlerListView extends HandlerEx {
        public HandlerListView(Context context, boolean isShowLoadding) {
            super(context, isShowLoadding);
        }

        /**
         * Handles the order reply. ret -1 sends the user to LoginActivity; ret 3 shows the result
         * panel at once; any other nonzero ret refreshes the token and then branches on tn,
         * showing the result when tn is empty and starting the payment plugin otherwise. A ret of
         * 0 does nothing.
         */
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            String result;
            switch (msg.what) {
                case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
                    result = (String) msg.obj;
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject json = new JSONObject(result);
                            int ret = json.optInt("ret");
                            String token;
                            if (ret == -1) {//session失效,重新登录
                                startActivity(new Intent(context, LoginActivity.class));
                                FilmPaymentActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                FilmPaymentActivity.this.finish();
                            } else if (ret != 0) {
                                // This branch returns before the token update, so the token field
                                // of a ret 3 reply is not read.
                                if (ret == 3) {
                                    phone_bill_title.setText("订单状态");
                                    findViewById(R.id.film_payment_layout).setVisibility(View.VISIBLE);
                                    JSONObject ob = json.optJSONObject("data");
                                    film_payment_name.setText(filmpayment_mname.getText().toString());
                                    film_payment_shopname.setText(ob.optString("doorName"));
                                    film_payment_time.setText(ob.optString("ltime"));
                                    film_payment_hall.setText(filmpayment_hall.getText().toString());
                                    String[] seat = seats.split(",");
                                    if (seat.length == 5) {
                                        film_payment_seat1.setVisibility(View.VISIBLE);
                                        film_payment_seat2.setVisibility(View.VISIBLE);
                                        film_payment_seat3.setVisibility(View.VISIBLE);
                                        film_payment_seat4.setVisibility(View.VISIBLE);
                                        film_payment_seat5.setVisibility(View.VISIBLE);
                                        film_payment_seat1.setText(seat[0]);
                                        film_payment_seat2.setText(seat[1]);
                                        film_payment_seat3.setText(seat[2]);
                                        film_payment_seat4.setText(seat[3]);
                                        film_payment_seat5.setText(seat[4]);
                                    } else if (seat.length == 4) {
                                        film_payment_seat1.setVisibility(View.VISIBLE);
                                        film_payment_seat2.setVisibility(View.VISIBLE);
                                        film_payment_seat3.setVisibility(View.VISIBLE);
                                        film_payment_seat4.setVisibility(View.VISIBLE);
                                        film_payment_seat1.setText(seat[0]);
                                        film_payment_seat2.setText(seat[1]);
                                        film_payment_seat3.setText(seat[2]);
                                        film_payment_seat4.setText(seat[3]);
                                    } else if (seat.length == 3) {
                                        film_payment_seat1.setVisibility(View.VISIBLE);
                                        film_payment_seat2.setVisibility(View.VISIBLE);
                                        film_payment_seat3.setVisibility(View.VISIBLE);
                                        film_payment_seat1.setText(seat[0]);
                                        film_payment_seat2.setText(seat[1]);
                                        film_payment_seat3.setText(seat[2]);
                                    } else if (seat.length == 2) {
                                        film_payment_seat1.setVisibility(View.VISIBLE);
                                        film_payment_seat2.setVisibility(View.VISIBLE);
                                        film_payment_seat1.setText(seat[0]);
                                        film_payment_seat2.setText(seat[1]);
                                    } else {
                                        film_payment_seat1.setVisibility(View.VISIBLE);
                                        film_payment_seat1.setText(seat[0]);
                                    }
                                    kfc_practical_card.setText(ob.optString("card"));
                                    kfc_practical_money.setText(ob.optString("om"));
                                    kfc_deduction_money.setText(ob.optString("cm"));
                                    kfc_pay_money.setText(ob.optString("m"));
                                    kfc_payment_CDkey.setText(ob.optString("exCode"));
                                    JSONObject jsonObject = ob.optJSONObject("share");
                                    id = jsonObject.optString("id");
                                    shareurl = jsonObject.optString("url");
                                    weburl = jsonObject.optString("page");
                                    title = jsonObject.optString("title");
                                    message = jsonObject.optString("message");
                                    Intent mIntent = new Intent(ACTION_NAME);
                                    sendBroadcast(mIntent);
                                    // Filled and sent once: the tn check below is for the other
                                    // replies.
                                    return;
                                }
                                token = json.optString("token");
                                if (!TextUtils.isEmpty(token)) {
                                    UserInfo.getInstance(context).token = token;
                                }
                                String tn = json.optString("tn");
                                // An empty tn means the reply already carries the order result, so
                                // no payment step follows.
                                if (SystemUtil.isNull(tn)) {
                                    phone_bill_title.setText("订单状态");
                                    findViewById(R.id.film_payment_layout).setVisibility(View.VISIBLE);
                                    JSONObject ob = json.optJSONObject("data");
                                    film_payment_name.setText(filmpayment_mname.getText().toString());
                                    film_payment_shopname.setText(ob.optString("doorName"));
                                    film_payment_time.setText(ob.optString("ltime"));
                                    film_payment_hall.setText(filmpayment_hall.getText().toString());
                                    String[] seat = seats.split(",");
                                    if (seat.length == 5) {
                                        film_payment_seat1.setVisibility(View.VISIBLE);
                                        film_payment_seat2.setVisibility(View.VISIBLE);
                                        film_payment_seat3.setVisibility(View.VISIBLE);
                                        film_payment_seat4.setVisibility(View.VISIBLE);
                                        film_payment_seat5.setVisibility(View.VISIBLE);
                                        film_payment_seat1.setText(seat[0]);
                                        film_payment_seat2.setText(seat[1]);
                                        film_payment_seat3.setText(seat[2]);
                                        film_payment_seat4.setText(seat[3]);
                                        film_payment_seat5.setText(seat[4]);
                                    } else if (seat.length == 4) {
                                        film_payment_seat1.setVisibility(View.VISIBLE);
                                        film_payment_seat2.setVisibility(View.VISIBLE);
                                        film_payment_seat3.setVisibility(View.VISIBLE);
                                        film_payment_seat4.setVisibility(View.VISIBLE);
                                        film_payment_seat1.setText(seat[0]);
                                        film_payment_seat2.setText(seat[1]);
                                        film_payment_seat3.setText(seat[2]);
                                        film_payment_seat4.setText(seat[3]);
                                    } else if (seat.length == 3) {
                                        film_payment_seat1.setVisibility(View.VISIBLE);
                                        film_payment_seat2.setVisibility(View.VISIBLE);
                                        film_payment_seat3.setVisibility(View.VISIBLE);
                                        film_payment_seat1.setText(seat[0]);
                                        film_payment_seat2.setText(seat[1]);
                                        film_payment_seat3.setText(seat[2]);
                                    } else if (seat.length == 2) {
                                        film_payment_seat1.setVisibility(View.VISIBLE);
                                        film_payment_seat2.setVisibility(View.VISIBLE);
                                        film_payment_seat1.setText(seat[0]);
                                        film_payment_seat2.setText(seat[1]);
                                    } else {
                                        film_payment_seat1.setVisibility(View.VISIBLE);
                                        film_payment_seat1.setText(seat[0]);
                                    }
                                    kfc_practical_card.setText(ob.optString("card"));
                                    kfc_practical_money.setText(ob.optString("om"));
                                    kfc_deduction_money.setText(ob.optString("cm"));
                                    kfc_pay_money.setText(ob.optString("m"));
                                    kfc_payment_CDkey.setText(ob.optString("exCode"));
                                    JSONObject jsonObject = ob.optJSONObject("share");
                                    id = jsonObject.optString("id");
                                    shareurl = jsonObject.optString("url");
                                    weburl = jsonObject.optString("page");
                                    title = jsonObject.optString("title");
                                    message = jsonObject.optString("message");
                                    Intent mIntent = new Intent(ACTION_NAME);
                                    sendBroadcast(mIntent);
                                } else {//走这回去银联
                                    // tn is saved before the plugin starts because
                                    // onActivityResult reads it back from UserInfo to report the
                                    // outcome.
                                    UserInfo.getInstance(context).tn = tn;
                                    UserInfo.getInstance(context).save();
                                    // The plugin's outcome is read in onActivityResult from the
                                    // pay_result extra.
                                    UPPayAssistEx.startPayByJAR((Activity) context, PayActivity.class, null, null, UserInfo.getInstance(context).tn, "00");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    //获取主页面的信息
    private class HandlerMain extends HandlerEx {
        public HandlerMain(Context context, boolean isShowLoadding) {
            super(context, isShowLoadding);
        }

        /**
         * Handles a quote reply, both on first load and after each card change. ret -1 goes to
         * LoginActivity, ret 2 goes to AddCarkActivity with key Payment, and other nonzero values
         * rebuild the whole form; a ret of 0 does nothing.
         */
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            String result;
            switch (msg.what) {
                case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
                    result = (String) msg.obj;
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            Log.i("", "========支付=========");
                            JSONObject json = new JSONObject(result);
                            int ret = json.optInt("ret");
                            String token;
                            if (ret == -1) {//session失效,重新登录
                                startActivity(new Intent(context, LoginActivity.class));
                                FilmPaymentActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                FilmPaymentActivity.this.finish();
                            } else if (ret == 2) {//您还没有列入信用卡
                                Intent intent = new Intent(context, AddCarkActivity.class);
                                intent.putExtra("key", "Payment");
                                startActivity(intent);
                                FilmPaymentActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                FilmPaymentActivity.this.finish();
                            } else if (ret != 0) {
                                if (ret == 3) {
                                    FilmPaymentActivity.this.finish();
                                    FilmPaymentActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                }
                                token = json.optString("token");
                                if (!TextUtils.isEmpty(token)) {
                                    UserInfo.getInstance(context).token = token;
                                }
                                // Lists and totals are cleared first because this handler runs
                                // again after a card change; without this the sums below would add
                                // onto the previous quote's.
                                if (listCard.size() > 0) {
                                    listCard.clear();
                                }
                                if (listCommodity.size() > 0) {
                                    listCommodity.clear();
                                }
                                if (listCoupon.size() > 0) {
                                    listCoupon.clear();
                                }
                                if (listCoupon1.size() > 0) {
                                    listCoupon1.clear();
                                }
                                all = 0;
                                all_money = 0;
                                commodity_money = 0;
                                price = 0;
                                commodity = 0;
                                findViewById(R.id.payment_scrollView).setVisibility(View.VISIBLE);
                                btn_affirm.setVisibility(View.VISIBLE);
                                payment_activity_name.setText("商户名称：" + json.optString("dname"));
                                filmpayment_mname.setText(json.optString("mname"));
                                filmpayment_language.setText(json.optString("language")+tag);
                                filmpayment_hall.setText(json.optString("hall"));
                                filmpayment_seats.setText("(" + json.optString("seats") + ")");
                                filmpayment_time.setText("今天:" + json.optString("startTime"));
                                // getJSONArray throws when card, item or coupon is missing; the
                                // catch logs it and the rest of the form stays unfilled.
                                JSONArray cards = json.getJSONArray("card");
                                for (int i = 0; i < cards.length(); i++) {
                                    JSONObject jsonObject = cards.getJSONObject(i);
                                    CardEntity cardEntity = new CardEntity();
                                    cardEntity.setDetail(jsonObject.optString("detail"));
                                    cardEntity.setCnoe(jsonObject.optString("cnoe"));
                                    listCard.add(cardEntity);
                                }
                                JSONArray items = json.getJSONArray("item");
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject jsonObject = items.getJSONObject(i);
                                    KFCEntity kfcEntity = new KFCEntity();
                                    kfcEntity.setName(jsonObject.optString("name"));
                                    kfcEntity.setNumber(jsonObject.optInt("number"));
                                    kfcEntity.setM(jsonObject.optDouble("m"));
                                    kfcEntity.setCm(jsonObject.optDouble("cm"));
                                    kfcEntity.setOm(jsonObject.optDouble("om"));
                                    listCommodity.add(kfcEntity);
                                }
                                JSONArray coupons = json.getJSONArray("coupon");
                                for (int i = 0; i < coupons.length(); i++) {
                                    JSONObject jsonObject = coupons.getJSONObject(i);
                                    CouponEntity couponEntity = new CouponEntity();
                                    couponEntity.setId(jsonObject.optString("couponId"));
                                    couponEntity.setCouponName(jsonObject.optString("name"));
                                    couponEntity.setCouponMoney(jsonObject.optDouble("money"));
                                    couponEntity.setVoucherIntroduce(jsonObject.optString("intro"));
                                    couponEntity.setM(jsonObject.optDouble("m"));
                                    couponEntity.setTime(jsonObject.optString("time"));
                                    // setType stores the raw selected value, and setSelected
                                    // stores the same flag as a boolean.
                                    couponEntity.setType(jsonObject.optInt("selected"));
                                    if (jsonObject.optInt("selected") == 1) {//默认选中(0没有选中)
                                        couponEntity.setSelected(true);
                                    } else {
                                        couponEntity.setSelected(false);
                                    }
                                    listCoupon.add(couponEntity);
                                }
                                // After a card change, card_number_str already holds the chosen
                                // cnoe from finished1, so only the flag and the text are restored;
                                // on first load card 0 is taken and its cnoe stored.
                                if (cardVariable == 1) {
                                    listCard.get(cardSubscript).setSelect(true);
                                    card_number.setText(listCard.get(cardSubscript).getDetail());
                                } else {
                                    listCard.get(0).setSelect(true);
                                    card_number.setText(listCard.get(0).getDetail());
                                    card_number_str = listCard.get(0).getCnoe();
                                }
                                //总市场价
                                for (int i = 0; i < listCommodity.size(); i++) {
                                    all_money += listCommodity.get(i).getM();
                                }
                                //实际总额
                                for (int i = 0; i < listCommodity.size(); i++) {
                                    all += listCommodity.get(i).getOm();
                                }
                                //抵扣总额
                                for (int i = 0; i < listCommodity.size(); i++) {
                                    commodity += listCommodity.get(i).getCm();
                                }
                                // The receivable line shows all, the om total, while coupons are
                                // set against all_money.
                                payment_money_all.setText("应收(元)：" + UILApplication.df.format(all));//金额总计
                                if (listCoupon.size() > 0) {
                                    payment_coupon_tv.setVisibility(View.GONE);
                                    coupon_layout.setVisibility(View.VISIBLE);
                                    // The first coupon is marked selected here whatever its
                                    // selected field said, so a quote with coupons always starts
                                    // with at least one applied.
                                    listCoupon.get(0).setSelected(true);
                                    for (int i = 0; i < listCoupon.size(); i++) {
                                        if (listCoupon.get(i).isSelected()) {
                                            listCoupon1.add(listCoupon.get(i));
                                        }
                                    }
                                    for (int i = 0; i < listCoupon1.size(); i++) {
                                        commodity_money += listCoupon1.get(i).getCouponMoney();
                                    }
                                    //适配器
                                    if (adapterCoupon == null) {
                                        adapterCoupon = new PaymentCouponMainAdapter(context, listCoupon1);
                                        coupon_lv.setAdapter(adapterCoupon);
                                    } else {
                                        adapterCoupon.refreshData(context, listCoupon1);
                                    }
                                    SystemUtil.setHeightBasedOnChildren1(coupon_lv);
                                    // The same price rule as in finished: a result of zero or less
                                    // shows 0 to pay and all as the deduction.
                                    price = all_money - commodity_money;//总金额-优惠券的值=折扣的值
                                    if (price > 0) {
                                        payment_money_discount.setText("支付(元)：" + UILApplication.df.format(price));
                                        payment_money_deduction.setText("抵扣(元)：" + UILApplication.df.format(commodity_money + commodity));
                                    } else {
                                        payment_money_discount.setText("支付(元)：0");
                                        payment_money_deduction.setText("抵扣(元)：" + UILApplication.df.format(all));
                                    }
                                } else {
                                    // With no coupons offered, the full all_money is due and only
                                    // commodity counts as deduction.
                                    coupon_layout.setVisibility(View.GONE);
                                    payment_coupon_tv.setVisibility(View.VISIBLE);
                                    payment_coupon_tv.setText("没有可使用的代金券(可用0张)");
                                    payment_money_discount.setText("支付(元)：" + UILApplication.df.format(all_money));
                                    payment_money_deduction.setText("抵扣(元)：" + UILApplication.df.format(commodity));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

}
