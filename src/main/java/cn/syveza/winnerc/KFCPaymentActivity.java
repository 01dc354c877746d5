/*
 * Runs a restaurant meal order screen. On creation it requests the order details for the
 * restaurant and activity ids passed in the Intent, then fills the bank card, item and coupon
 * lists from the reply and shows the original, deducted and payable totals. Picking another card
 * re-requests those details when finished1 runs, while changing coupons recomputes the totals
 * locally in finished. The confirm button posts the order, and the reply either starts a UnionPay
 * payment, whose outcome returns through onActivityResult and is reported to the server, or shows
 * a cash pickup summary. After an order, share buttons post through the Umeng social service, and
 * the four HandlerEx subclasses handle every network reply by reading and writing the activity's
 * fields directly.
 */
package cn.syveza.winnerc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HttpRunnable;
import cn.syveza.http.RequestCallback;
import cn.syveza.utils.CustomToast;
import cn.syveza.utils.SystemUtil;
import cn.syveza.view.PaymentDialog;
import cn.syveza.view.PaymentDialogListener;
import cn.syveza.view.PickDialog;
import cn.syveza.view.PickDialogListener;
import cn.syveza.winnerc.adapter.KFCPaymentListViewAdapter;
import cn.syveza.winnerc.adapter.OilPaymentAdapter;
import cn.syveza.winnerc.adapter.PaymentCouponMainAdapter;
import cn.syveza.winnerc.entity.CardEntity;
import cn.syveza.winnerc.entity.CouponEntity;
import cn.syveza.winnerc.entity.KFCEntity;
import cn.syveza.winnerc.entity.OilEntity;
import cn.syveza.winnerc.entity.UserInfo;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements RequestCallback so the activity itself can be handed to each PickDialog: finished
 * recomputes the coupon totals from the selected flags, finished1 reacts to a card choice, and
 * identifying does nothing.
 */
public class KFCPaymentActivity extends BaseActivity implements RequestCallback{
    
    private ListView kfcpayment_listview;//列表
    private TextView card_number;//卡号
    private ListView coupon_lv;//优惠券面板
    private TextView payment_coupon_tv=null;//优惠券提示
    private KFCPaymentListViewAdapter kfcPaymentListViewAdapter;//适配器 
    private TextView payment_money_all;//所有金额
    private TextView payment_money_discount;//折扣
    private TextView payment_money_deduction;//扣除金额
    /**
     * Restaurant id from the did extra, 0 when the extra is absent; it is sent with every pick and
     * order request.
     */
    private int did;//餐厅Id
    private Button btn_affirm;//确定
    /**
     * Share record id taken from the order or payment result reply; it is sent as id to
     * shareSuccess and passed on to WebActivity.
     */
    private String id;
    private PickDialog pickDialog;
    private RequestCallback requestCallback;
    private Context context;
    private TextView phone_bill_title;//条目标题
    private LinearLayout payment_invoice_layout;//发票备注
    private EditText payment_invoice_et;//发票信息
    private String act;//活动Id
    /**
     * Mode from the Intent. 3 means cash-only checkout behind a confirmation dialog, and 2 means
     * online payment through UnionPay with 支付 labels; any other value uses 应收 labels and the cash
     * pickup summary.
     */
    private int identifying;
    private TextView payment_activity_name;
    private TextView pay_tip;
    private TextView payment_tip;//发票提示
    private FrameLayout coupon_layout;//优惠券面板
    private TextView kfc_payment_status;//状态
    private TextView kfc_payment_money;//提示
    private TextView kfc_payment_CDkey;//CD兑换码
    private TextView kfc_practical_money;//原价金额
    private TextView kfc_deduction_money;//抵扣金额
    private TextView kfc_pay_money;//应付金额
    private TextView kfc_practical_money_front;//原价写死
    private TextView kfc_pay_money_front;//应付金额写死
    private ListView kfc_listview;//列表
    private TextView kfc_share_tv;
    private Button kfc_btn_share;//分享
    /**
     * Share text from the order reply; it is null until a reply has been handled, which is why
     * init runs again after the reply arrives.
     */
    private String message;//分享说明
    private String shareurl;//分享网址
    private String title;//分享标题
    private String weburl;//web网页地址
    /**
     * Sum of couponMoney over the selected coupons; it is reset to 0 before each recomputation so
     * repeated passes do not add up.
     */
    private double commodity_money;//选择优惠券金额
    /**
     * all_money minus commodity_money. When this is 0 or less, the payable label shows 0 and the
     * deduction label shows all instead.
     */
    private double price;//应付金额
    /**
     * Sum of the om values of the items, shown as the original total and used as the deduction
     * when coupons cover the whole amount.
     */
    private double all;//商品总金额
    /**
     * Sum of the cm values of the items; the deduction label adds it to the coupon amount.
     */
    private double commodity;//扣除总金额
    /**
     * Sum of the m values of the items. Coupons are subtracted from this base, and it is also the
     * amount handed to the coupon dialog.
     */
    private double all_money;//所有总金额
    /**
     * Single Umeng social service looked up under the descriptor com.umeng.share; init sets its
     * content and the share buttons post through it.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    /**
     * Cards from the last pick reply, rebuilt on every reply, with the entry in use marked
     * selected.
     */
    private ArrayList<CardEntity> listCard=new ArrayList<CardEntity>();//银行卡列表
    private List<KFCEntity> listCommodity=new ArrayList<KFCEntity>();//商品列表
    /**
     * Every coupon from the last pick reply; the coupon dialog and finished both read its selected
     * flags.
     */
    private List<CouponEntity> listCoupon=new ArrayList<CouponEntity>();//优惠券列表
    /**
     * The selected subset of listCoupon, shown in coupon_lv and joined into couponId when an order
     * is sent.
     */
    private List<CouponEntity> listCoupon1=new ArrayList<CouponEntity>();//优惠券列表
    private String url;
    /**
     * Outcome of the last UnionPay payment: 1 success, 2 fail, 3 cancel. HandlerResCode builds the
     * paid summary only when this is 1.
     */
    private int resCode=0;
    /**
     * From the Intent; 1 shows the invoice remark section and any other value hides it.
     */
    private int tableNo;
    /**
     * Index into listCard of the card to select after a reload; finished1 sets it to the last
     * entry flagged as selected.
     */
    private int cardSubscript=0;
    /**
     * Card number (cnoe) sent with order requests. It comes from the first card on a load with no
     * choice made, or from the chosen card in finished1.
     */
    private String card_number_str;
    /**
     * Comma-separated ids of the selected coupons, rebuilt from listCoupon1 just before every
     * order request.
     */
    private String couponId="";//优惠券Id
    private PaymentCouponMainAdapter adapterCoupon = null;//优惠券适配器
    private OilPaymentAdapter oilPaymentAdapter;//订单适配器
    /**
     * Rows for the order summary list; each order or payment result reply appends its items here.
     */
    private List<OilEntity> op_list=new ArrayList<OilEntity>();
    /**
     * Becomes 1 once finished1 has run with cards present, so later reloads re-select
     * cardSubscript instead of falling back to the first card.
     */
    private int cardVariable=0;//选择银行卡值
    /**
     * Action of the broadcast sent once an order or payment completes.
     */
    private String ACTION_NAME="kfcstoresfinish";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context and callback are kept in fields so the anonymous listeners and the handler
        // classes can reach this activity.
        context=this;
        requestCallback=this;
        setContentView(R.layout.activity_kfcpayment);
        // init runs here before message, title and shareurl have values, so the share content
        // starts empty until a reply fills those fields and init runs again.
        init();       
        // Clears and saves the stored UnionPay transaction number, so onActivityResult cannot
        // report a result against a number left over from an earlier order.
        UserInfo.getInstance(context).tn="";
        UserInfo.getInstance(context).save();
        act=getIntent().getStringExtra("act");
        // Ids and flags from the starting Intent; the numeric ones default to 0 when absent.
        did=getIntent().getIntExtra("did", 0);//传递过来的id
        identifying=getIntent().getIntExtra("identifying", 0);//传递过来的值
        tableNo=getIntent().getIntExtra("tableNo", 0);//传递过来的值
        findViewById(R.id.payment_back).setOnClickListener(clickListener);
        payment_activity_name=(TextView) findViewById(R.id.payment_activity_name);//商户名称
        pay_tip=(TextView) findViewById(R.id.pay_tip);//提示
        btn_affirm=(Button)findViewById(R.id.btn_affirm); //确定
        btn_affirm.setOnClickListener(clickListener);
        (findViewById(R.id.payment_card)).setOnClickListener(clickListener);//银行卡
        card_number=(TextView)findViewById(R.id.card_number);//银行卡号
        payment_money_all=(TextView)findViewById(R.id.payment_money_all);//总金额
        payment_money_discount=(TextView)findViewById(R.id.payment_money_discount);//应付金额
        phone_bill_title=(TextView) findViewById(R.id.phone_bill_title);//标题
        kfcpayment_listview=(ListView)findViewById(R.id.kfcpayment_listview);//列表
        payment_invoice_layout=(LinearLayout)findViewById(R.id.payment_invoice_layout);//发票布局
        payment_invoice_et=(EditText)findViewById(R.id.payment_invoice_et);//发票信息
        payment_money_deduction=(TextView)findViewById(R.id.payment_money_deduction);//抵扣金额
        payment_tip=(TextView)findViewById(R.id.payment_tip);//发票提示
        coupon_lv=(ListView) findViewById(R.id.coupon_lv);//优惠券列表
        (findViewById(R.id.coupon_tv_click)).setOnClickListener(clickListener);//点击
        payment_coupon_tv=(TextView) findViewById(R.id.payment_coupon_tv);//优惠券数量
        payment_coupon_tv.setOnClickListener(clickListener);
        coupon_layout=(FrameLayout) findViewById(R.id.coupon_layout);//优惠券布局
        kfc_payment_status=(TextView) findViewById(R.id.kfc_payment_status);//状态
        kfc_payment_money=(TextView) findViewById(R.id.kfc_payment_money);//提示
        kfc_payment_CDkey=(TextView) findViewById(R.id.kfc_payment_CDkey);//CDkey
        kfc_practical_money=(TextView) findViewById(R.id.kfc_practical_money);//原价金额
        kfc_deduction_money=(TextView) findViewById(R.id.kfc_deduction_money);//抵扣金额
        kfc_pay_money=(TextView) findViewById(R.id.kfc_pay_money);//应付金额
        kfc_practical_money_front=(TextView) findViewById(R.id.kfc_practical_money_front);//原价写死
        kfc_pay_money_front=(TextView) findViewById(R.id.kfc_pay_money_front);//应付金额写死
        kfc_listview=(ListView) findViewById(R.id.kfc_listview);//列表
        kfc_btn_share=(Button) findViewById(R.id.kfc_btn_share);//分享
        kfc_share_tv=(TextView) findViewById(R.id.kfc_share_tv);//分享提示
        kfc_btn_share.setOnClickListener(clickListener);//点击事件
        // The invoice remark section only appears for tableNo 1; the remark text is still sent
        // with every order, empty when the section is hidden.
        if (tableNo==1) {
            payment_invoice_layout.setVisibility(View.VISIBLE);   
        }else {
            payment_invoice_layout.setVisibility(View.GONE);   
        }
        findViewById(R.id.kfc_circle_friends).setOnClickListener(clickListener);//朋友圈
        findViewById(R.id.kfc_wechat).setOnClickListener(clickListener);//微信
        findViewById(R.id.kfc_qq_space).setOnClickListener(clickListener);//QQ空间
        findViewById(R.id.kfc_qq).setOnClickListener(clickListener);//QQ
        // Cash-only mode relabels the confirm button, and its click also goes through a
        // confirmation dialog below.
        if (identifying==3) {
            btn_affirm.setText("确认提交");   
        }
        // First pick request with an empty cnoe, since no card has been chosen yet; HandlerMain
        // fills the lists and totals from the reply, with the loading flag on.
        url="dinner/pick?uid="+UserInfo.getInstance(context).uid+"&token="+UserInfo.getInstance(context).token+"&did="+did+"&act="+act+"&cnoe=";
        new Thread(new HttpRunnable(url, new HandlerMain(context, true) , context)).start();
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    /**
     * One listener serves every clickable view on the page, and the switch on the view id picks
     * the action.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // The back arrow closes the page with the same slide-out animation used by the
            // hardware back key.
            case R.id.payment_back:
                KFCPaymentActivity.this.finish();
                KFCPaymentActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                break;
            // Both branches build the same order request. In cash-only mode (identifying 3) the
            // request is sent only from the confirmation dialog's right button.
            case R.id.btn_affirm://确认
                if (identifying==3) {
                    final PaymentDialog dialog=new PaymentDialog(context, "该餐厅只支持现金支付。以现金的方式支付抵扣后的金额即可领餐。",new PaymentDialogListener() {
                        
                        @Override
                        public void onListClickRight(View view) {
                            // Joins the selected coupon ids with no trailing comma, so ids 12 and
                            // 34 give 12,34; an empty listCoupon1 leaves couponId empty.
                            couponId="";
                            if (listCoupon1.size()==0) {
                                couponId="";
                            }else {
                                for (int i = 0; i < listCoupon1.size(); i++) {
                                    if (i==listCoupon1.size()-1) {
                                        couponId+=listCoupon1.get(i).getId();
                                    }else {
                                        couponId+=listCoupon1.get(i).getId()+","; 
                                    }
                                }   
                            }     
                            // Only the remark passes through SystemUtil.encode, and the other
                            // values are concatenated as they are. HandlerListView handles the
                            // reply.
                            String url="dinner/order?uid="+UserInfo.getInstance(context).uid+"&token="+UserInfo.getInstance(context).token+"&did="+did+"&cnoe="+card_number_str+"&couponId="+couponId+"&act="+act+"&remark="+SystemUtil.encode(payment_invoice_et.getText().toString().trim());
                            new Thread(new HttpRunnable(url, new HandlerListView(context, true) , context)).start();
                        }
                        
                        @Override
                        public void onListClickLeft(View view) {
                        }
                    });
                    dialog.setS_right("确认");
                    dialog.setS_left("取消");
                    // Outside touches do not dismiss the dialog, so the user must choose one of
                    // its two buttons.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    SystemUtil.setDialog(dialog,KFCPaymentActivity.this);   
                }else {
                    // Same id join as in the dialog branch: ids 12 and 34 give 12,34.
                    couponId="";
                    if (listCoupon1.size()==0) {
                        couponId="";
                    }else {
                        for (int i = 0; i < listCoupon1.size(); i++) {
                            if (i==listCoupon1.size()-1) {
                                couponId+=listCoupon1.get(i).getId();
                            }else {
                                couponId+=listCoupon1.get(i).getId()+","; 
                            }
                        }   
                    }     
                    String url="dinner/order?uid="+UserInfo.getInstance(context).uid+"&token="+UserInfo.getInstance(context).token+"&did="+did+"&cnoe="+card_number_str+"&couponId="+couponId+"&act="+act+"&remark="+SystemUtil.encode(payment_invoice_et.getText().toString().trim());
                    // Without the cash-only dialog the order is sent straight away; in mode 2 the
                    // reply can start a UnionPay payment.
                    new Thread(new HttpRunnable(url, new HandlerListView(context, true) , context)).start();    
                }
                break;
            case R.id.payment_card://银行卡
                // Card picker over listCard. Every listener method is empty and the activity is
                // passed as the RequestCallback.
                pickDialog=new PickDialog(context, "选择银行卡", new PickDialogListener() {
                    
                    @Override
                    public void onRightBtnClick() {
                        
                    }
                    
                    @Override
                    public void onListItemLongClick(int idx, String entity) {
                        
                    }
                    
                    @Override
                    public void onListItemClick(int idx) {
                        
                    }
                    
                    @Override
                    public void onLeftBtnClick() {
                       
                    }

                    @Override
                    public void onCancel() {
                        
                    }
                },requestCallback);
                pickDialog.show();
                // The dialog is given the live listCard list, whose isSelect flags finished1 reads
                // afterwards.
                pickDialog.initListViewData(listCard);
                pickDialog.setCanceledOnTouchOutside(false);
                SystemUtil.setDialogNoDisappear(pickDialog);
                break;
            // The coupon hint text and the coupon area open the same coupon picker; when
            // listCoupon is empty, tapping them does nothing.
            case R.id.payment_coupon_tv:
                if (listCoupon.size()!=0) {
                    pickDialog=new PickDialog(context, "选择优惠券", new PickDialogListener() {
                        
                        @Override
                        public void onRightBtnClick() {
                            
                        }
                        
                        @Override
                        public void onListItemLongClick(int idx, String entity) {
                            
                        }
                        
                        @Override
                        public void onListItemClick(int idx) {
                            
                        }
                        
                        @Override
                        public void onLeftBtnClick() {
                            

                        }

                        @Override
                        public void onCancel() {
                            
                        }
                    },requestCallback);
                    pickDialog.show();
                    pickDialog.setCanceledOnTouchOutside(false);
                    SystemUtil.setDialogNoDisappear(pickDialog);   
                    // Passes the live coupon list together with all_money, the item total before
                    // coupons.
                    pickDialog.initListViewDataCommodity(listCoupon,all_money);
                }     
                break;
            case R.id.coupon_tv_click://优惠券
                if (listCoupon.size()!=0) {
                    pickDialog=new PickDialog(context, "选择优惠券", new PickDialogListener() {
                        
                        @Override
                        public void onRightBtnClick() {
                            
                        }
                        
                        @Override
                        public void onListItemLongClick(int idx, String entity) {
                            
                        }
                        
                        @Override
                        public void onListItemClick(int idx) {
                            
                        }
                        
                        @Override
                        public void onLeftBtnClick() {
                            

                        }

                        @Override
                        public void onCancel() {
                            
                        }
                    },requestCallback);
                    pickDialog.show();
                    pickDialog.setCanceledOnTouchOutside(false);
                    SystemUtil.setDialogNoDisappear(pickDialog);   
                    pickDialog.initListViewDataCommodity(listCoupon,all_money);
                }
                break;
            // Each of the four share buttons posts the configured content to its platform. eCode
            // 200 counts as success and sends a shareSuccess request for the order's share id; any
            // other code shows 分享失败.
            case R.id.kfc_circle_friends://朋友圈
                mController.postShare(KFCPaymentActivity.this.context, SHARE_MEDIA.WEIXIN_CIRCLE,
                        new SocializeListeners.SnsPostListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onComplete(SHARE_MEDIA platform, int eCode,
                                    SocializeEntity entity) {
                                if (eCode == 200) {
                                    // The share id is sent unencoded, and HandlerShare handles the
                                    // reply with the loading flag on.
                                    String url = "shareSuccess?uid="
                                            + UserInfo.getInstance(KFCPaymentActivity.this.context).uid
                                            + "&token="
                                            + UserInfo.getInstance(KFCPaymentActivity.this.context).token
                                            + "&id="
                                            + id;
                                    HttpRunnable httpRunnable = new HttpRunnable(url,
                                            new HandlerShare(KFCPaymentActivity.this.context, true),
                                            KFCPaymentActivity.this.context);
                                    new Thread(httpRunnable).start();
                                } else {
                                    CustomToast.showToast(KFCPaymentActivity.this.context, "分享失败");
                                }
                            }
                        });
                break;
            // Same flow as the Moments button, targeting a WeChat chat.
            case R.id.kfc_wechat://微信
                mController.postShare(KFCPaymentActivity.this.context, SHARE_MEDIA.WEIXIN,
                        new SocializeListeners.SnsPostListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onComplete(SHARE_MEDIA platform, int eCode,
                                    SocializeEntity entity) {
                                if (eCode == 200) {
                                    String url = "shareSuccess?uid="
                                            + UserInfo.getInstance(KFCPaymentActivity.this.context).uid
                                            + "&token="
                                            + UserInfo.getInstance(KFCPaymentActivity.this.context).token
                                            + "&id="
                                            + id;
                                    HttpRunnable httpRunnable = new HttpRunnable(url,
                                            new HandlerShare(KFCPaymentActivity.this.context, true),
                                            KFCPaymentActivity.this.context);
                                    new Thread(httpRunnable).start();
                                } else {
                                    CustomToast.showToast(KFCPaymentActivity.this.context,
                                            "分享失败");
                                }
                            }
                        });
                break;
            // Same flow as the Moments button, targeting Qzone.
            case R.id.kfc_qq_space://QQ空间
                mController.postShare(KFCPaymentActivity.this.context, SHARE_MEDIA.QZONE,
                        new SocializeListeners.SnsPostListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onComplete(SHARE_MEDIA platform, int eCode,
                                    SocializeEntity entity) {
                                if (eCode == 200) {
                                    String url = "shareSuccess?uid="
                                            + UserInfo.getInstance(KFCPaymentActivity.this.context).uid
                                            + "&token="
                                            + UserInfo.getInstance(KFCPaymentActivity.this.context).token
                                            + "&id="
                                            + id;
                                    HttpRunnable httpRunnable = new HttpRunnable(url,
                                            new HandlerShare(KFCPaymentActivity.this.context, true),
                                            KFCPaymentActivity.this.context);
                                    new Thread(httpRunnable).start();
                                } else {
                                    CustomToast.showToast(KFCPaymentActivity.this.context, "分享失败");
                                }
                            }
                        });
                break;
            // Same flow as the Moments button, targeting QQ.
            case R.id.kfc_qq://QQ
                mController.postShare(KFCPaymentActivity.this.context, SHARE_MEDIA.QQ,
                        new SocializeListeners.SnsPostListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onComplete(SHARE_MEDIA platform, int eCode,
                                    SocializeEntity entity) {
                                if (eCode == 200) {
                                    String url = "shareSuccess?uid="
                                            + UserInfo.getInstance(KFCPaymentActivity.this.context).uid
                                            + "&token="
                                            + UserInfo.getInstance(KFCPaymentActivity.this.context).token
                                            + "&id="
                                            + id;
                                    HttpRunnable httpRunnable = new HttpRunnable(url,
                                            new HandlerShare(KFCPaymentActivity.this.context, true),
                                            KFCPaymentActivity.this.context);
                                    new Thread(httpRunnable).start();
                                } else {
                                    CustomToast.showToast(KFCPaymentActivity.this.context, "分享失败");
                                }
                            }
                        });
                break;
            case R.id.kfc_btn_share://分享
                // If the order reply brought no share title, this button simply closes the page.
                // Otherwise it opens WebActivity with the share id, text, link and title, and the
                // ordering page address.
                if (SystemUtil.isNull(title)) {
                    KFCPaymentActivity.this.finish();
                    KFCPaymentActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);    
                }else {
                    Intent shareWeb = new Intent(context,WebActivity.class);
                    shareWeb.putExtra("from", "kfc");
                    shareWeb.putExtra("id", id);
                    shareWeb.putExtra("prompt", message);
                    shareWeb.putExtra("shareurl", shareurl);
                    shareWeb.putExtra("share_title", title);
                    // The uid and token are appended to the page address from the reply so
                    // WebActivity opens it for this user.
                    shareWeb.putExtra("url", weburl+"?uid="+UserInfo.getInstance(context).uid+"&token="+UserInfo.getInstance(context).token);
                    shareWeb.putExtra("title", "去点餐");
                    KFCPaymentActivity.this.startActivity(shareWeb);
                    KFCPaymentActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
                 break;
            default:
                break;
            }

        }
    };
    
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here so the page closes with the slide animation; all other
        // keys get the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK)   
        {    
            KFCPaymentActivity.this.finish();
            KFCPaymentActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            return true;   
        } 
        return super.onKeyDown(keyCode, event);
    }
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // Handles the result of the UnionPay payment activity and does nothing without result
        // data. The pay_result extra is compared case-insensitively with success, fail and cancel;
        // each stores resCode and reports it to cardBA/result together with the tn saved when
        // payment started.
        if (data != null) {  
            String msg="";  
            //支付页面返回处理  
            String str = data.getExtras().getString("pay_result");  
            // On success the form and the confirm button are hidden at once. The report is sent
            // with the loading flag on, and HandlerResCode then builds the paid summary.
            if (str.equalsIgnoreCase("success")) { 
                resCode=1;
                phone_bill_title.setText("订单状态");
                findViewById(R.id.payment_scrollView).setVisibility(View.GONE);
                btn_affirm.setVisibility(View.GONE);
                String url="cardBA/result?uid="+UserInfo.getInstance(context).uid+"&token="+UserInfo.getInstance(context).token+"&tn="+UserInfo.getInstance(context).tn+"&resCode=1";
                new Thread(new HttpRunnable(url, new HandlerResCode(context, true) , context)).start(); 
            }else if (str.equalsIgnoreCase("fail")) { 
                // On failure the report goes out without the loading flag and a retry question is
                // shown. 否 closes the page, while 是 runs no code here and leaves the form so the
                // user can confirm again.
                msg = "支付失败,是否重新支付？";  
                resCode=2;
                String url="cardBA/result?uid="+UserInfo.getInstance(context).uid+"&token="+UserInfo.getInstance(context).token+"&tn="+UserInfo.getInstance(context).tn+"&resCode=2";
                new Thread(new HttpRunnable(url, new HandlerResCode(context, false) , context)).start();
                PaymentDialog dialog=new PaymentDialog(context, msg,new PaymentDialogListener() {
                    
                    @Override
                    public void onListClickRight(View view) {
                        
                    }
                    
                    @Override
                    public void onListClickLeft(View view) {
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                        finish();
                    }
                });
                dialog.setS_left("否");
                dialog.setS_right("是");
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                SystemUtil.setDialog(dialog,KFCPaymentActivity.this);   
            } else if (str.equalsIgnoreCase("cancel")) { 
                // Cancel is handled like failure but reports resCode 3 and shows a different
                // question.
                msg = "您取消了支付,是否重新支付？";  
                resCode=3;
                String url="cardBA/result?uid="+UserInfo.getInstance(context).uid+"&token="+UserInfo.getInstance(context).token+"&tn="+UserInfo.getInstance(context).tn+"&resCode=3";
                new Thread(new HttpRunnable(url, new HandlerResCode(context, false) , context)).start();
                PaymentDialog dialog=new PaymentDialog(context, msg,new PaymentDialogListener() {
                    
                    @Override
                    public void onListClickRight(View view) {
                       
                    }
                    
                    @Override
                    public void onListClickLeft(View view) {
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                        finish();
                    }
                });
                dialog.setS_left("否");
                dialog.setS_right("是");
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                SystemUtil.setDialog(dialog,KFCPaymentActivity.this);   
            }  
        }  
    }  
    
    @Override
    public void finished(Object... obj) {//优惠券结束
        // Both amounts restart at 0 so a repeated call does not add to the previous result.
        commodity_money=0;
        price=0;
        if (listCoupon.size()>0) {
            payment_coupon_tv.setVisibility(View.GONE);
            coupon_layout.setVisibility(View.VISIBLE);
            // The old selection is cleared before refilling, so an entry cannot appear twice after
            // a second pass.
            if (listCoupon1.size()>0) {//执行
                listCoupon1.clear();   
            }
            for (int i = 0; i < listCoupon.size(); i++) {//所有优惠券集合
                if (listCoupon.get(i).isSelected()) {//选中条目添加到集合listCoupon1
                    listCoupon1.add(listCoupon.get(i));
                }
            }
            if (listCoupon1.size()>0) {
                for (int i = 0; i < listCoupon1.size(); i++) {
                    commodity_money=commodity_money+listCoupon1.get(i).getCouponMoney();//金额
                }
                // A negative price is not clamped here; the branch below shows 0 for it.
                price=all_money-commodity_money;
                if (price>0) {
                    if (identifying==2) {
                        payment_money_discount.setText("支付(元)："+UILApplication.df.format(price));   
                    }else {
                        payment_money_discount.setText("应收(元)："+UILApplication.df.format(price));
                    }                    
                    payment_money_deduction.setText("抵扣(元)："+UILApplication.df.format(commodity_money+commodity));
                }else {
                    if (identifying==2) {
                        payment_money_discount.setText("支付(元)：0");  
                    }else {
                        payment_money_discount.setText("应收(元)：0"); 
                    }                     
                    payment_money_deduction.setText("抵扣(元)："+UILApplication.df.format(all));
                }

                // The adapter is created on first use and refreshed afterwards, so coupon_lv keeps
                // the same adapter.
                if (adapterCoupon == null) {//优惠券集合
                    adapterCoupon = new PaymentCouponMainAdapter(context, listCoupon1);           
                    coupon_lv.setAdapter(adapterCoupon);           
                 } else {
                    adapterCoupon.refreshData(context, listCoupon1);
                 }
                 SystemUtil.setHeightBasedOnChildren(coupon_lv);    
            }else {
                coupon_layout.setVisibility(View.GONE);
                payment_coupon_tv.setVisibility(View.VISIBLE);
                payment_coupon_tv.setText("点击使用代金券(可用"+listCoupon.size()+"张)");
                if (identifying==2) {
                    payment_money_discount.setText("支付(元)："+UILApplication.df.format(all_money));  
                }else {
                    payment_money_discount.setText("应收(元)："+UILApplication.df.format(all_money)); 
                }                
                payment_money_deduction.setText("抵扣(元)："+UILApplication.df.format(commodity));
            }
        }else {
            coupon_layout.setVisibility(View.GONE);
            payment_coupon_tv.setVisibility(View.VISIBLE);
            payment_coupon_tv.setText("没有可使用的代金券(可用0张)");
            if (identifying==2) {
                payment_money_discount.setText("支付(元)："+UILApplication.df.format(all_money));  
            }else {
                payment_money_discount.setText("应收(元)："+UILApplication.df.format(all_money)); 
            }              
            payment_money_deduction.setText("抵扣(元)："+UILApplication.df.format(commodity));
        }
    }

    @Override
    public void finished1(Object... obj) {//Dialog结束
        if (listCard.size()>0) {
            // From now on HandlerMain re-selects cardSubscript instead of the first card.
            cardVariable=1;
            for (int i = 0; i < listCard.size(); i++) {
                if (listCard.get(i).isSelect()) {
                    cardSubscript=i;
                }
            }
          card_number_str=listCard.get(cardSubscript).getCnoe();
          if (!card_number.getText().toString().trim().equals(listCard.get(cardSubscript).getDetail())) {
              // Same pick request as in onCreate but carrying the chosen card number; HandlerMain
              // resets and redraws everything from the reply.
              url="dinner/pick?uid="+UserInfo.getInstance(context).uid+"&token="+UserInfo.getInstance(context).token+"&did="+did+"&act="+act+"&cnoe="+card_number_str;
              new Thread(new HttpRunnable(url, new HandlerMain(context, true) , context)).start();
          }
        }
    }

    @Override
    public void identifying(int identifying) {
        
    }
/**
 * 分享
 */
    private void init() {
       //友盟分享
        mController.setShareContent(message);
        // Sets the share content for QQ, Qzone, WeChat and WeChat Moments from the current
        // message, title and shareurl fields. Every call creates fresh content objects and
        // handlers and hands them to mController, so running it again replaces the content with
        // the latest field values.
        mController.setShareMedia(new UMImage(this, R.drawable.app_icon));
        // 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID",
                "YOUR_QQ_APP_KEY");

        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(message);
        qqShareContent.setTitle(title);
        qqShareContent.setShareImage(new UMImage(this,
                R.drawable.share_image));
        qqShareContent.setTargetUrl(shareurl);
        // The QQ handler is registered with the SDK before its content object is set on the
        // controller.
        qqSsoHandler.addToSocialSDK();
        mController.setShareMedia(qqShareContent);

        // 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,"YOUR_QQ_APP_ID",
                "YOUR_QQ_APP_KEY");
        QZoneShareContent qzone = new QZoneShareContent();
        // 设置分享文字
        qzone.setShareContent(message);
        // 设置点击消息的跳转URL
        qzone.setTargetUrl(shareurl);      
        qzone.setTitle(title);
        qzone.setShareImage(new UMImage(this,
                R.drawable.share_image));
        // Registers the Qzone handler, then hands its content to the controller.
        qZoneSsoHandler.addToSocialSDK();
        mController.setShareMedia(qzone);

        // 注意：在微信授权的时候，必须传递appSecret

        String appID = "YOUR_WEIXIN_APP_ID";
        String appSecret = "YOUR_WEIXIN_APP_SECRET";
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(this, appID, appSecret);
        // Registers the WeChat chat handler; the same appID and appSecret serve the Moments
        // handler below.
        wxHandler.addToSocialSDK();
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(message);
        weixinContent.setTitle(title);
        weixinContent.setTargetUrl(shareurl);
        weixinContent.setShareImage(new UMImage(this,
                R.drawable.app_icon));
        mController.setShareMedia(weixinContent);

        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(this, appID, appSecret);
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(message);
        // 设置朋友圈标题
        circleMedia.setTitle(title);
        circleMedia.setShareImage(new UMImage(getApplicationContext(),
                R.drawable.app_icon));
        circleMedia.setTargetUrl(shareurl);
        mController.setShareMedia(circleMedia);
        // setToCircle makes this second WeChat handler the Moments target, and it runs before
        // addToSocialSDK registers the handler.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
               
    }
    /**
     * Handles the shareSuccess reply. An empty body shows 分享未生效, a nonzero ret shows 分享成功, and ret
     * 0 or an unparsable body shows nothing.
     */
    private class HandlerShare extends HandlerEx {
        public HandlerShare(Context context, boolean isShowLoadding) {
            super(context, isShowLoadding, 1, 1);
        }
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            JSONObject json = null;
            switch (msg.what) {
            case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:// 成功逻辑
                String result = (String) msg.obj;
                if (TextUtils.isEmpty(result)) {
                    CustomToast.showToast(context, "分享未生效,请重新分享");
                    return;
                }
                try {
                    json = new JSONObject(result);
                    // getInt throws when ret is missing, and the catch below only prints the stack
                    // trace.
                    int ret = json.getInt("ret");
                    if (ret != 0) {
                        CustomToast.showToast(context, "分享成功");
                        return;
                    } 
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                
            }
        }
    }
    /**
     * Handles pick replies, both for the first load and for reloads after a card change. ret -1
     * opens LoginActivity, 2 opens AddCarkActivity with key Payment, and 3 closes the page; each
     * of these also finishes this page. Any other nonzero ret resets and rebuilds all lists and
     * totals from the reply, while ret 0 changes nothing.
     */
    private class HandlerMain extends HandlerEx {
        public HandlerMain(Context context, boolean isShowLoadding) {
            super(context, isShowLoadding);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            JSONObject json = null;
            switch (msg.what) {
            case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:// 成功逻辑
                String result = (String) msg.obj;
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                try {
                    json = new JSONObject(result);
                    int ret = json.optInt("ret");
                    if (ret != 0) {
                        if (ret == -1) {
                            KFCPaymentActivity.this.startActivity(new Intent(context,
                                    LoginActivity.class));
                            overridePendingTransition(R.anim.slide_left_in,
                                    R.anim.slide_left_out);
                            finish();
                            return;
                        }
                        if (ret == 2) {
                            Intent intent = new Intent(context,AddCarkActivity.class);
                            intent.putExtra("key", "Payment");
                            KFCPaymentActivity.this.startActivity(intent);
                            overridePendingTransition(R.anim.slide_left_in,
                                    R.anim.slide_left_out);
                            finish();
                            return;
                        }
                        if (ret == 3) {
                            finish();
                            overridePendingTransition(R.anim.slide_left_in,
                                    R.anim.slide_left_out);
                            return;
                        }
                        // A token in the reply replaces the stored one in memory, so later
                        // requests use it.
                        String token = json.optString("token");
                        if (!TextUtils.isEmpty(token)) {
                            UserInfo.getInstance(context).token = token;
                        }
                        // The lists are cleared and refilled in place rather than replaced,
                        // because the adapters were built with these same list objects and later
                        // loads only notify or refresh them.
                        if (listCard.size()>0) {
                            listCard.clear();
                        }
                        if (listCommodity.size()>0) {
                            listCommodity.clear();
                        }
                        if (listCoupon.size()>0) {
                            listCoupon.clear();
                        }
                        if (listCoupon1.size()>0) {
                            listCoupon1.clear();
                        }
                        // The totals restart at 0 because the loops below add into them.
                        all=0;
                        all_money=0;
                        commodity_money=0;
                        price=0;
                        commodity=0;
                        (findViewById(R.id.payment_scrollView)).setVisibility(View.VISIBLE);
                        btn_affirm.setVisibility(View.VISIBLE);
                        payment_activity_name.setText("商户名称："+json.optString("aname"));
                        // getJSONArray throws when card, item or coupon is missing, which stops
                        // the update at that point with only a printed trace.
                        JSONArray cards = json.getJSONArray("card");
                        for (int i = 0; i < cards.length(); i++) {
                            JSONObject object = cards.getJSONObject(i);
                            CardEntity cardEntity=new CardEntity();
                            cardEntity.setDetail(object.optString("detail"));
                            cardEntity.setCnoe(object.optString("cnoe"));
                            listCard.add(cardEntity);
                        }
                        JSONArray items = json.getJSONArray("item");
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject object = items.getJSONObject(i);
                            KFCEntity kfcEntity=new KFCEntity();
                            kfcEntity.setName(object.optString("name"));
                            kfcEntity.setNumber(object.optInt("number"));
                            kfcEntity.setM(object.optDouble("m"));
                            kfcEntity.setCm(object.optDouble("cm"));
                            kfcEntity.setOm(object.optDouble("om"));
                            listCommodity.add(kfcEntity);
                        }
                        JSONArray coupons = json.getJSONArray("coupon");
                        for (int i = 0; i < coupons.length(); i++) {
                           JSONObject object = coupons.getJSONObject(i);
                           CouponEntity couponEntity=new CouponEntity();
                           couponEntity.setId(object.optString("couponId"));
                           couponEntity.setCouponName(object.optString("name"));
                           couponEntity.setCouponMoney(object.optDouble("money"));
                           couponEntity.setVoucherIntroduce(object.optString("intro"));
                           couponEntity.setM(object.optDouble("m"));
                           couponEntity.setTime(object.optString("time"));
                           // The raw selected value is stored as the coupon's type, and a value of
                           // 1 also marks the coupon as selected.
                           couponEntity.setType(object.optInt("selected"));
                           if (object.optInt("selected")==1) {
                               couponEntity.setSelected(true);
                           }else {
                               couponEntity.setSelected(false);
                           }
                           listCoupon.add(couponEntity);
                        }
                        // After a card has been picked, the saved index is selected and displayed
                        // again. Otherwise the first card is selected, and its cnoe becomes the
                        // number sent with orders.
                        if (cardVariable==1) {
                            listCard.get(cardSubscript).setSelect(true);
                            card_number.setText(listCard.get(cardSubscript).getDetail());
                        }else {
                            listCard.get(0).setSelect(true);
                            card_number.setText(listCard.get(0).getDetail());
                            card_number_str=listCard.get(0).getCnoe();    
                        }
                        // The adapter is created once; later loads only notify it, because it
                        // already holds listCommodity.
                        if (kfcPaymentListViewAdapter == null) {
                            kfcPaymentListViewAdapter=new KFCPaymentListViewAdapter(context, listCommodity);
                            kfcpayment_listview.setAdapter(kfcPaymentListViewAdapter);
                         } else {
                             kfcPaymentListViewAdapter.notifyDataSetChanged();
                         }
                        SystemUtil.setHeightBasedOnChildren1(kfcpayment_listview);
                        // Example: items with m 20 and 15, om 25 and 20, and cm 5 and 5 give
                        // all_money 35, all 45 and commodity 10.
                        for (int i = 0; i<listCommodity.size(); i++) {
                            all_money=all_money+listCommodity.get(i).getM();
                        }
                        for (int i = 0; i<listCommodity.size(); i++) {
                            all=all+listCommodity.get(i).getOm();
                        }
                        for (int i = 0; i<listCommodity.size(); i++) {
                            commodity=commodity+listCommodity.get(i).getCm();
                        }
                        // Mode 2 labels the original total 应收, and other modes label it 原价.
                        if (identifying==2) {
                            payment_money_all.setText("应收(元)："+UILApplication.df.format(all));
                        }else {
                            payment_money_all.setText("原价(元)："+UILApplication.df.format(all));
                        }
                        // On every load the first coupon is forced to selected, in addition to any
                        // the server marked. The selected coupons form listCoupon1, and the
                        // payable is computed the same way as in finished.
                        if (listCoupon.size()>0) {
                            payment_coupon_tv.setVisibility(View.GONE);
                            coupon_layout.setVisibility(View.VISIBLE);
                            listCoupon.get(0).setSelected(true);
                            for (int i = 0; i < listCoupon.size(); i++) {
                                if (listCoupon.get(i).isSelected()) {
                                    listCoupon1.add(listCoupon.get(i));
                                }
                            }
                            for (int i = 0; i < listCoupon1.size(); i++) {
                                commodity_money=commodity_money+listCoupon1.get(i).getCouponMoney();
                            }
                            if (adapterCoupon == null) {
                                adapterCoupon = new PaymentCouponMainAdapter(context, listCoupon1);           
                                coupon_lv.setAdapter(adapterCoupon);           
                             } else {
                                adapterCoupon.refreshData(context, listCoupon1);
                             } 
                            SystemUtil.setHeightBasedOnChildren1(coupon_lv);
                            // Same rule as in finished: a price of 0 or less shows 0 and puts all
                            // in the deduction, otherwise the deduction is the coupon sum plus
                            // commodity.
                            price=all_money-commodity_money;
                            if (price>0) {
                                if (identifying==2) {
                                    payment_money_discount.setText("支付(元)："+UILApplication.df.format(price));    
                                }else {
                                    payment_money_discount.setText("应收(元)："+UILApplication.df.format(price));   
                                }                               
                                payment_money_deduction.setText("抵扣(元)："+UILApplication.df.format(commodity_money+commodity));
                            }else {
                                if (identifying==2) {
                                    payment_money_discount.setText("支付(元)：0");  
                                }else {
                                    payment_money_discount.setText("应收(元)：0");   
                                }               
                                payment_money_deduction.setText("抵扣(元)："+UILApplication.df.format(all));
                            }
                        }else {
                            // With no coupons the payable is the item total all_money and the
                            // deduction is commodity alone.
                            coupon_layout.setVisibility(View.GONE);
                            payment_coupon_tv.setVisibility(View.VISIBLE);
                            payment_coupon_tv.setText("没有可使用的代金券(可用0张)");
                            if (identifying==2) {
                                payment_money_discount.setText("支付(元)："+UILApplication.df.format(all_money));   
                            }else {
                                payment_money_discount.setText("应收(元)："+UILApplication.df.format(all_money));
                            }                      
                            payment_money_deduction.setText("抵扣(元)："+UILApplication.df.format(commodity));
                        }
                    } 
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
        }
    }
    /**
     * 点选
     */
    private class HandlerListView extends HandlerEx {
        public HandlerListView(Context context, boolean isShowLoadding) {
            super(context, isShowLoadding);
        }
        /**
         * Handles the dinner/order reply. ret -1 opens LoginActivity, and ret 3 shows the paid
         * summary with the pickup code. Any other nonzero ret refreshes the token, then in mode 2
         * starts UnionPay with the returned tn; in other modes it shows the order-placed summary
         * with the cash amount.
         */
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            JSONObject json = null;
            switch (msg.what) {
            case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:// 成功逻辑
                String result = (String) msg.obj;
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                try {                    
                    json = new JSONObject(result);
                    int ret = json.optInt("ret");
                    if(ret!=0){
                        if (ret==-1) {
                            KFCPaymentActivity.this.startActivity(new Intent(context, LoginActivity.class));
                            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                            finish();
                            return;
                        }
                        // ret 3 shows the paid summary straight from the order reply; here
                        // shareurl is used as received, without the uid added in the other
                        // summaries.
                        if (ret==3) {
                            phone_bill_title.setText("订单状态");
                            kfc_payment_status.setText("支付成功");
                            findViewById(R.id.kfc_payment_layout).setVisibility(View.VISIBLE);
                            // optJSONObject returns null when data or share is absent, and the
                            // resulting exception is caught below, leaving the summary half
                            // filled.
                            JSONObject ob = json.optJSONObject("data");
                            JSONArray array = ob.optJSONArray("items");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                OilEntity oilEntity=new OilEntity();
                                oilEntity.setName(object.optString("name"));
                                oilEntity.setMoney(object.optString("count"));
                                op_list.add(oilEntity);
                            }
                            oilPaymentAdapter=new OilPaymentAdapter(context, op_list);
                            kfc_listview.setAdapter(oilPaymentAdapter);
                            SystemUtil.setHeightBasedOnChildren(kfc_listview);
                            kfc_practical_money.setText(ob.optString("om"));
                            kfc_deduction_money.setText(ob.optString("cm"));
                            kfc_pay_money.setText(ob.optString("m"));
                            kfc_practical_money_front.setText("应收金额(元)");
                            kfc_pay_money_front.setText("实付金额(元)");
                            kfc_payment_money.setText("请前往领餐处领餐，兑换码为");
                            kfc_payment_CDkey.setText(ob.optString("exCode"));
                            JSONObject jsonObject=ob.optJSONObject("share");
                            id=jsonObject.optString("id");
                            shareurl=jsonObject.optString("url");
                            weburl=jsonObject.optString("page");
                            title=jsonObject.optString("title");
                            message=jsonObject.optString("message");
                            // Sends the ACTION_NAME broadcast once the order is known to be paid.
                            Intent mIntent = new Intent(ACTION_NAME);
                            sendBroadcast(mIntent);
                            // Without a share title the share section is hidden. Otherwise the tip
                            // is shown and init runs again so the share content carries the new
                            // message, title and shareurl.
                            if (SystemUtil.isNull(title)) {
                                kfc_share_tv.setVisibility(View.GONE);
                                findViewById(R.id.kfc_share_layout).setVisibility(View.GONE);   
                            }else {
                                kfc_share_tv.setText(jsonObject.optString("tip"));
                                init();
                            }
                            return;
                        }
                        String token = json.optString("token");
                        if (!TextUtils.isEmpty(token)) {
                            UserInfo.getInstance(context).token = token;
                        }
                        if (identifying==2) {
                            // tn is saved in UserInfo because onActivityResult reads it from there
                            // to report the payment outcome; with an empty tn nothing more happens
                            // in mode 2.
                            String tn = json.optString("tn");//通过tn开启银联支付
                            if (!SystemUtil.isNull(tn)) {
                                UserInfo.getInstance(context).tn=tn;
                                UserInfo.getInstance(context).save();
                                // Starts the UnionPay payment activity for this tn; its outcome
                                // comes back through onActivityResult as the pay_result extra.
                                UPPayAssistEx.startPayByJAR((Activity)context, PayActivity.class, null, null, UserInfo.getInstance(context).tn, "00");
                                return;
                            }                            
                        }else {
                            // Non-UnionPay modes show the order as placed, with the cash amount to
                            // pay at pickup taken from m and the pickup code from exCode.
                            phone_bill_title.setText("订单状态");
                            kfc_payment_status.setText("下单成功");
                            findViewById(R.id.kfc_payment_layout).setVisibility(View.VISIBLE);
                            JSONObject ob = json.optJSONObject("data");
                            JSONArray array = ob.optJSONArray("items");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                OilEntity oilEntity=new OilEntity();
                                oilEntity.setName(object.optString("name"));
                                oilEntity.setMoney(object.optString("count"));
                                op_list.add(oilEntity);
                            }
                            oilPaymentAdapter=new OilPaymentAdapter(context, op_list);
                            kfc_listview.setAdapter(oilPaymentAdapter);
                            SystemUtil.setHeightBasedOnChildren(kfc_listview);
                            kfc_practical_money.setText(ob.optString("om"));
                            kfc_deduction_money.setText(ob.optString("cm"));
                            kfc_pay_money.setText(ob.optString("m"));
                            kfc_practical_money_front.setText("原价金额(元)");
                            kfc_pay_money_front.setText("应付金额(元)");
                            kfc_payment_money.setText("请前往领餐处现金支付"+ob.optString("m")+"元");
                            kfc_payment_CDkey.setText("兑换码"+ob.optString("exCode"));
                            JSONObject jsonObject=ob.optJSONObject("share");
                            id=jsonObject.optString("id");
                            shareurl=jsonObject.optString("url");
                            // If the link contains neither uid nor token, the uid is appended with
                            // ? or &, depending on whether a query already exists. For uid 7, page
                            // becomes page?uid=7, and page?a=1 becomes page?a=1&uid=7.
                            if (!SystemUtil.isNull(shareurl)) {
                                try {
                                    if (!shareurl.contains("uid")&&!shareurl.contains("token")) {
                                        shareurl=shareurl+(shareurl.contains("?")?"&":"?")+"uid="+UserInfo.getInstance(context).uid;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            weburl=jsonObject.optString("page");
                            title=jsonObject.optString("title");
                            message=jsonObject.optString("message");
                            // Sends the ACTION_NAME broadcast once the order has been placed.
                            Intent mIntent = new Intent(ACTION_NAME);
                            sendBroadcast(mIntent);
                            // The share section is hidden without a title; otherwise init runs
                            // again with the new share fields.
                            if (SystemUtil.isNull(title)) {
                                kfc_share_tv.setVisibility(View.GONE);
                                findViewById(R.id.kfc_share_layout).setVisibility(View.GONE);   
                            }else {
                                kfc_share_tv.setText(jsonObject.optString("tip"));
                                init(); 
                            }
               
                        }     
                    } 
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
        }
    }
    /**
     * 返回状态
     */
    private class HandlerResCode extends HandlerEx {
        public HandlerResCode(Context context, boolean isShowLoadding) {
            super(context, isShowLoadding);
        }
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            JSONObject json = null;
            switch (msg.what) {
            case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:// 成功逻辑
                String result = (String) msg.obj;
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                try {
                    json = new JSONObject(result);
                    // getInt throws when ret is missing; the catch only prints the trace and no
                    // summary is shown.
                    final int ret = json.getInt("ret");
                    if (ret!=0) {
                        // Only resCode 1 reaches the summary; fail and cancel return at once.
                        if (resCode==1) {
                            phone_bill_title.setText("订单状态");
                            kfc_payment_status.setText("支付成功");
                            findViewById(R.id.kfc_payment_layout).setVisibility(View.VISIBLE);
                            JSONObject ob = json.optJSONObject("data");
                            JSONArray array = ob.optJSONArray("items");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                OilEntity oilEntity=new OilEntity();
                                oilEntity.setName(object.optString("name"));
                                oilEntity.setMoney(object.optString("count"));
                                op_list.add(oilEntity);
                            }
                            oilPaymentAdapter=new OilPaymentAdapter(context, op_list);
                            kfc_listview.setAdapter(oilPaymentAdapter);
                            SystemUtil.setHeightBasedOnChildren(kfc_listview);
                            kfc_practical_money.setText(ob.optString("om"));
                            kfc_deduction_money.setText(ob.optString("cm"));
                            kfc_pay_money.setText(ob.optString("m"));
                            // The labels read 应收 and 实付 here, as in the order handler's paid
                            // branch, because the amount was paid online.
                            kfc_practical_money_front.setText("应收金额(元)");
                            kfc_pay_money_front.setText("实付金额(元)");
                            kfc_payment_money.setText("请前往领餐处领餐，兑换码为");
                            kfc_payment_CDkey.setText(ob.optString("exCode"));
                            JSONObject jsonObject=ob.optJSONObject("share");
                            id=jsonObject.optString("id");
                            shareurl=jsonObject.optString("url");
                            // Same uid append rule as in the order-placed summary: page?a=1
                            // becomes page?a=1&uid=7.
                            if (!SystemUtil.isNull(shareurl)) {
                                try {
                                    if (!shareurl.contains("uid")&&!shareurl.contains("token")) {
                                        shareurl=shareurl+(shareurl.contains("?")?"&":"?")+"uid="+UserInfo.getInstance(context).uid;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            weburl=jsonObject.optString("page");
                            title=jsonObject.optString("title");
                            message=jsonObject.optString("message");
                            // Sends the ACTION_NAME broadcast once the payment is confirmed as
                            // successful.
                            Intent mIntent = new Intent(ACTION_NAME);
                            sendBroadcast(mIntent);
                            // The share section is hidden when no title came back; otherwise the
                            // tip is shown and init reruns with the new share fields.
                            if (SystemUtil.isNull(title)) {
                                kfc_share_tv.setVisibility(View.GONE);
                                findViewById(R.id.kfc_share_layout).setVisibility(View.GONE);   
                            }else {
                                kfc_share_tv.setText(jsonObject.optString("tip"));
                                init();
                            }
                           
                            return;                          
                        }else {
                            return;  
                        } 
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
        }
    }
}
