/*
 * Shows the purchase page opened with a scanned code. It builds an order from the chosen card,
 * goods item, quantity and coupons, and passes the returned payment number to the UnionPay plugin.
 * onCreate requests cardBA/list1, and HandlerGridView hands each accepted response to
 * AnalysisJson, which rebuilds the shared card, goods and coupon lists, redraws the amounts and
 * has its raw body cached per quantity. The RequestCallback and PaymentGridViewCallback methods,
 * handed to the pick dialogs and the goods adapter, recompute totals from those lists, reparse a
 * cached body or request a new one. Confirm posts cardBA/order1 to HandlerListView, and
 * onActivityResult reports the payment outcome to cardBA/result.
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
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HttpRunnable;
import cn.syveza.http.PaymentGridViewCallback;
import cn.syveza.http.RequestCallback;
import cn.syveza.utils.CustomToast;
import cn.syveza.utils.SystemUtil;
import cn.syveza.view.HorizontalListView;
import cn.syveza.view.PaymentDialog;
import cn.syveza.view.PaymentDialogListener;
import cn.syveza.view.PickDialog;
import cn.syveza.view.PickDialogListener;
import cn.syveza.winnerc.adapter.PaymentCouponMainAdapter;
import cn.syveza.winnerc.adapter.PaymentGridViewAdaptive;
import cn.syveza.winnerc.entity.CardEntity;
import cn.syveza.winnerc.entity.CouponEntity;
import cn.syveza.winnerc.entity.PaymentEntity;
import cn.syveza.winnerc.entity.PaymentGridViewEntity;
import cn.syveza.winnerc.entity.UserInfo;

import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付页面
 * 
 * */
public class PaymentActivity extends BaseActivity implements RequestCallback,PaymentGridViewCallback {

	/**
	 * Holds the activity itself, so anonymous listeners and handler classes can pass it to toasts,
	 * dialogs and requests.
	 */
	private Context context;

	/**
	 * Read from the "qrcode" intent extra in onCreate and sent as the qrcode parameter on every
	 * list1 and order1 request.
	 */
	private String qrcode; // 二维码内容
	/**
	 * The cnoe of the card in use. It is sent as the cnoe parameter, is taken from the first card
	 * in AnalysisJson until a card is picked, and from then on is set by finished1.
	 */
	private String card_number_str;// 卡单号
	/** 返回商品关联卡列表 */
	private ArrayList<CardEntity> listCard = new ArrayList<CardEntity>();
	/** 商品实体 */
	private List<PaymentEntity> list = new ArrayList<PaymentEntity>();

	/** 返回全部优惠券*/
	public  List<List<CouponEntity>> listCouponSan = new ArrayList<List<CouponEntity>>();
	/** 显示优惠券 */
	public  List<CouponEntity> selectedListCoupon = new ArrayList<CouponEntity>();
	/** 优惠券使用集合 */
	public  List<CouponEntity> selectedListCoupon1 = new ArrayList<CouponEntity>();
	
	/**
	 * Cache of raw list1 bodies keyed by purchase quantity; add and subtract reparse a hit instead
	 * of sending a request.
	 */
	public  List<PaymentGridViewEntity>paymentGridViewEntityList=new ArrayList<PaymentGridViewEntity>();

	/**
	 * Holds whichever picker was opened last; the card picker and both coupon pickers share this
	 * field.
	 */
	private PickDialog pickDialog;
	
	/**
	 * Sent as the abid parameter in the single-item (type 2) order request.
	 */
	private int abid;
	/** 支付提示信息*/
	private String tip;
	
	/**
	 * Sum of the selected coupon amounts from the latest recompute.
	 */
	private double all_money;
	
	/**
	 * Amount due after coupons, commodity_money minus all_money; it can go below zero, and the
	 * screen then shows 0 and caps the deduction at the goods amount.
	 */
	private double price;
	
	/**
	 * Goods amount before coupons: the chosen item's M (parsed from "om") for type 1, or
	 * collectMoney for type 2 in finished.
	 */
	private double commodity_money;
	/** 是否有可参与的商品*/
	private int indent_usable = 0;
	
	/** 支付类型 1.商品列表 2.单项支付*/
	private int type = 0;
	/**
	 * Comma-joined ids of the coupons in selectedListCoupon1, rebuilt on each confirm click.
	 */
	private  String couponId="";
	
	/**
	 * Set to the tapped position in the coupon pickers and reset to 1 whenever AnalysisJson finds
	 * coupons.
	 */
	private int CouponSubscript=1;
	/** 选中商品的下标 */
	private int subscript;
	/** 购买数量*/ 
	private int number=1;
	/** 优惠券适配器　*/
	private PaymentCouponMainAdapter adapterCoupon = null;
	/** 收取金额*/
	private double collectMoney=0;
	/** 不可支付时的提示信息*/
	private String Msg;
	/**
	 * Created on the first type 1 response and refreshed with data() on later ones, so the goods
	 * strip keeps one adapter.
	 */
	private PaymentGridViewAdaptive paymentAdaptive = null;
	
	/**
	 * Read from "selNum" in type 1 responses and copied onto every goods entity through setIsShow.
	 */
	private int selNum;
	/** 是否可支付 */
	private int enable;

	/**
	 * Horizontal goods strip backed by paymentAdaptive, which also receives both callbacks.
	 */
	private HorizontalListView payment_gridView;
	private TextView phone_bill_title;
	private TextView payment_activity_name, pay_tip;
	private TextView card_number;
	/**
	 * Shown only for type 2, with collectMoney; type 1 hides it.
	 */
	private TextView payment_money_all;// 支付金额
	private TextView payment_money_discount;// 抵扣后支付
	private TextView payment_money_deduction;// 抵扣部分
	private TextView payment_tip; // 商品配置支付可显示提示
	
	/**
	 * Coupon prompt shown when no coupon is selected; it and coupon_layout are always toggled to
	 * opposite visibility.
	 */
	private TextView payment_coupon_tv;
	private FrameLayout coupon_layout;
	
	/**
	 * Lists selectedListCoupon1 through adapterCoupon; after each refresh its height is reset from
	 * its children.
	 */
	private ListView coupon_lv;
	
	/**
	 * Outcome code sent to cardBA/result: 1 success, 2 failure, 3 cancel.
	 */
	private int resCode = 0;
	private Button btn_affirm;
	
	/**
	 * Index in listCard of the picked card. finished1 takes the last entry whose isSelect flag is
	 * set, and AnalysisJson restores that index on reload.
	 */
	private int cardSubscript=0; 
	/**
	 * 0 until finished1 runs with a non-empty card list, then 1 for the rest of the activity's
	 * life.
	 */
	private int cardVariable=0;
	/**
	 * Both callback fields alias this activity, so the anonymous dialogs and the adapters can
	 * reach its callback methods.
	 */
	private RequestCallback requestCallback;
	
	private PaymentGridViewCallback paymentGridViewCallback;
	
	/**
	 * Set to 1 when a different card is picked; the next AnalysisJson clears the quantity cache
	 * and resets it to 0.
	 */
	private int CardData=0;

	/**
	 * Wires every clickable view to clickListener, then requests the listing with quantity 1 and
	 * an empty cnoe. The response is handled by HandlerGridView, and nothing is shown in the
	 * scroll view until then.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		requestCallback=this;
		paymentGridViewCallback=this;
		setContentView(R.layout.payment);
		// Resets and saves the stored payment number before any order exists. HandlerListView sets
		// it again from an order response, and onActivityResult sends it back in the result
		// report.
		UserInfo.getInstance(context).tn = "";
		UserInfo.getInstance(context).save();
		findViewById(R.id.payment_back)
				.setOnClickListener(clickListener);
		payment_activity_name  = (TextView) findViewById(R.id.payment_activity_name);
		pay_tip = (TextView) findViewById(R.id.pay_tip);
		btn_affirm = (Button) findViewById(R.id.btn_affirm);
		btn_affirm.setOnClickListener(clickListener);
		findViewById(R.id.payment_card).setOnClickListener(clickListener);
		card_number = (TextView) findViewById(R.id.card_number);

		payment_money_all = (TextView) findViewById(R.id.payment_money_all);
		payment_money_discount = (TextView) findViewById(R.id.payment_money_discount);
		payment_gridView = (HorizontalListView) findViewById(R.id.payment_gridView);
		payment_money_deduction= (TextView) findViewById(R.id.payment_money_deduction);
		payment_tip = (TextView) findViewById(R.id.payment_tip);

		coupon_lv=(ListView)findViewById(R.id.coupon_lv);

		findViewById(R.id.coupon_tv_click).setOnClickListener(clickListener);
		payment_coupon_tv=(TextView)findViewById(R.id.payment_coupon_tv);
		payment_coupon_tv.setOnClickListener(clickListener);
		
		coupon_layout=(FrameLayout)findViewById(R.id.coupon_layout);

		// 得到二维码
		Intent intent = getIntent();
		qrcode = intent.getStringExtra("qrcode");

		// 购买信息
		String url = "cardBA/list1?"
				+ "uid="
				+ UserInfo.getInstance(context).uid
				+ "&token="
				+ UserInfo.getInstance(context).token
				+ "&qrcode="
				+ qrcode
				+ "&cnoe="
				+ "&number=" + 1; // 卡单号 未传
		// The request runs on its own thread, and its body comes back as msg.obj in
		// HandlerGridView.dispatchMessage. Because number is 1 here, the first response is cached
		// under quantity 1.
		new Thread(new HttpRunnable(url, new HandlerGridView(context, true),
				context)).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking; onResume and onPause are paired so each visible span
		// is counted.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the page with the same slide-right animation as the on-screen back view
		// and consumes the key; every other key goes to the superclass.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			finish();
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
			break;
		}
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * 
	 * 点击事件
	 * */
	View.OnClickListener clickListener = new View.OnClickListener() {

		// One listener serves the back view, the confirm button, the card row and both coupon
		// views, dispatching on the view id.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.payment_back: // 返回
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
				break;
			case R.id.btn_affirm: // 确认按钮
				// A goods listing with no enabled item has nothing to order, so the click stops at
				// a toast.
				if (type==1&&indent_usable==0) {
					CustomToast.showToast(context, "没有可参加的活动");
					break;
				}
				// Joins the selected coupon ids with commas and no trailing comma: ids "a" and "b"
				// give "a,b", a single id gives "a", and no coupons give "".
				couponId="";
				if (selectedListCoupon1.size()==0) {
					couponId="";
				}else {
					for (int i = 0; i < selectedListCoupon1.size(); i++) {
						if (i==selectedListCoupon1.size()-1) {
							couponId=couponId+selectedListCoupon1.get(i).getId();
						}else {
							couponId=couponId+selectedListCoupon1.get(i).getId()+",";
						}
					}
				}
				// Type 1 orders the selected goods item with its abid and the current quantity. If
				// several items were flagged selected, the loop keeps the last one.
				if (type==1) {
					PaymentEntity entity=null;
					for (int i = 0; i <list.size(); i++) {
						if (list.get(i).isSelected()) {
							entity=list.get(i);
						}
					}
					if (entity==null) {
						CustomToast.showToast(context, "您还没有选择商品");
						break;
					}
					String url = "cardBA/order1?"
							+ "uid="
							+ UserInfo.getInstance(context).uid
							+ "&token="
							+ UserInfo.getInstance(context).token
							+ "&qrcode="
							+ qrcode
							+ "&cnoe="
							+ card_number_str 
							+"&abid="
							+entity.getAbid()
							+"&couponId="
							+couponId
							+"&number="
							+number; 
					new Thread(new HttpRunnable(url, new HandlerListView(
							context, true), context)).start();
					break;
				}
			  // Reached for any type other than 1. Since only a type 2 response sets enable, an
			  // unparsed or unknown type also stops here with Msg.
			  if (enable==0) {
				CustomToast.showToast(context, Msg);
				break;
			}
				// The single-item order carries the activity's abid and no quantity parameter.
				String url = "cardBA/order1?"
						+ "uid="
						+ UserInfo.getInstance(context).uid
						+ "&token="
						+ UserInfo.getInstance(context).token
						+ "&qrcode="
						+ qrcode
						+ "&cnoe="
						+ card_number_str 
						+"&couponId="
						+couponId
						+"&abid="
						+abid; 
				new Thread(new HttpRunnable(url, new HandlerListView(
						context, true), context)).start();
				break;
			case R.id.payment_card:// 点击选择卡
				// Every PickDialogListener hook is empty. The dialog gets requestCallback and
				// listCard, and the chosen card is read back from the isSelect flags on listCard
				// in finished1.
				pickDialog = new PickDialog(context, "选择银行卡",
						new PickDialogListener() {

							@Override
							public void onRightBtnClick() {
							}

							@Override
							public void onListItemLongClick(int position,
									String s) {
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
						},requestCallback);
				pickDialog.show();
				pickDialog.initListViewData(listCard);
				pickDialog.setCanceledOnTouchOutside(false);
				SystemUtil.setDialogNoDisappear(pickDialog);
				break;
				
				// The picker opens only when the current item has coupons; with none the click
				// does nothing.
				case R.id.payment_coupon_tv:
					if(type==1&&indent_usable==0){
						CustomToast.showToast(context, "请选择一件商品");
						break;
					}
					if (selectedListCoupon.size()!=0) {
						pickDialog=new PickDialog(context, "选择优惠券",
								new PickDialogListener() {
						
									@Override
									public void onRightBtnClick() {
									}
						
									@Override
									public void onListItemLongClick(int position,
											String s) {
									}
						
									@Override
									public void onListItemClick(int position) {
										CouponSubscript=position;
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
						// commodity_money is reread from the current goods item so the dialog
						// compares coupons against the amount now on screen; type 2 uses
						// collectMoney.
						if (type==1) {
							commodity_money=list.get(subscript).getM();
							pickDialog.initListViewDataCommodity(selectedListCoupon,commodity_money);
						}else {
							pickDialog.initListViewDataCommodity(selectedListCoupon,collectMoney);
						}
					}

					break;
				// Opens the same coupon picker as payment_coupon_tv, from the coupon list area,
				// with the same guards.
				case R.id.coupon_tv_click:
					if(type==1&&indent_usable==0){
						CustomToast.showToast(context, "请选择一件商品");
						break;
					}
					if (selectedListCoupon.size()!=0) {
						pickDialog=new PickDialog(context, "选择优惠券",
								new PickDialogListener() {
						
									@Override
									public void onRightBtnClick() {
									}
						
									@Override
									public void onListItemLongClick(int position,
											String s) {
									}
						
									@Override
									public void onListItemClick(int position) {
										CouponSubscript=position;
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
						if (type==1) {
							commodity_money=list.get(subscript).getM();
							pickDialog.initListViewDataCommodity(selectedListCoupon,commodity_money);
						}else {
							pickDialog.initListViewDataCommodity(selectedListCoupon,collectMoney);
						}
					}

					break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Handles cardBA/list1 responses from onCreate, finished1, add and subtract. Only non-zero ret
	 * values act: 2 opens AddCarkActivity with key "Payment" and closes this page, 3 closes it,
	 * and any other code updates the token, shows the page, parses the body and caches it. A ret
	 * of 0 or a missing ret leaves the page unchanged.
	 */
	private class HandlerGridView extends HandlerEx {
		public HandlerGridView(Context context, boolean isShowLoadding) {
			super(context, isShowLoadding);
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
				String result = (String) msg.obj;
				// An empty or null body is skipped with no change to state or views.
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						int ret = json.optInt("ret");

						if (ret != 0) {
							if (ret == 2) {
								Intent intent = new Intent(context,
										AddCarkActivity.class);
								intent.putExtra("key", "Payment");
								startActivity(intent);
								overridePendingTransition(R.anim.slide_left_in,
										R.anim.slide_left_out);
								finish();
								break;
							}else   if (ret ==3) {
								finish();
								overridePendingTransition(R.anim.slide_right_in,
										R.anim.slide_right_out);
								break;
							}

							// token
							String token = json.optString("token");
							// The new token is kept only in memory here; it is not saved.
							if (!TextUtils.isEmpty(token)) {
								UserInfo.getInstance(context).token = json
										.optString("token");
							}
							// The scroll view and confirm button appear only after a response has
							// been accepted.
							findViewById(R.id.payment_scrollView).setVisibility(View.VISIBLE);
							btn_affirm.setVisibility(View.VISIBLE);
							// AnalysisJson must run before the cache entry is added. When CardData
							// is 1 it empties paymentGridViewEntityList, and this order keeps the
							// fresh response for the new card instead of wiping it.
							AnalysisJson(json);
							// A quantity of 0 is cached under quantity 1 with no duplicate check.
							// Any other quantity is cached only if no entry for it exists, so the
							// first body per quantity stays in the cache.
							if (number==0) {
								PaymentGridViewEntity entity=new PaymentGridViewEntity();
								entity.setNumber(1);
								entity.setJson(result);
								paymentGridViewEntityList.add(entity);
							}else {
								// Example: with entries for quantities 1 and 2, number 2 finds a
								// match and adds nothing, while number 3 appends a new entry
								// holding this body.
								boolean cached = false;
								for (int i = 0; i <paymentGridViewEntityList.size(); i++) {
									if (paymentGridViewEntityList.get(i).getNumber()==number) {
										cached=true;
										break;
									}
								}
								if (!cached) {
									PaymentGridViewEntity entity=new PaymentGridViewEntity();
									entity.setNumber(number);
									entity.setJson(result);
									paymentGridViewEntityList.add(entity);
								}								
							}

						}
					} catch (Exception e) {
						// A body that is not JSON, or a parse failure, is printed and leaves the
						// page as it was.
						e.printStackTrace();
					}
				}

				break;
			}
		}
	}

	/**
	 * Handles cardBA/result reports; it only picks up a new token from a non-zero ret and changes
	 * no views.
	 */
	private class HandlerResCode extends HandlerEx {
		public HandlerResCode(Context context, boolean isShowLoadding) {
			super(context, isShowLoadding);
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
				String result = (String) msg.obj;
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						int ret = json.getInt("ret");
						// token
						if (ret != 0) {
							// getInt above throws when ret is missing, so such a reply is caught
							// and ignored.
							String token = json.optString("token");
							if (!TextUtils.isEmpty(token)) {
								UserInfo.getInstance(context).token = json
										.optString("token");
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

	/**
	 * Handles cardBA/order1 responses. A ret of 3 shows a success dialog whose confirm button
	 * closes the page. Any other non-zero ret stores the token and, if a tn is present, saves it
	 * and opens the UnionPay payment screen. A ret of 0 does nothing.
	 */
	private class HandlerListView extends HandlerEx {
		public HandlerListView(Context context, boolean isShowLoadding) {
			super(context, isShowLoadding);
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
				String result = (String) msg.obj;
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						int ret = json.optInt("ret");
						if (ret != 0) {

							// For ret 3 no payment screen is opened, so no tn is stored and no
							// result report follows.
							if (ret ==3) {
								PaymentDialog paymentDialog = new PaymentDialog(
										context, "支付成功",
										new PaymentDialogListener() {
									
											@Override
											public void onListClickRight(View view) {
												overridePendingTransition(R.anim.slide_right_in,
														R.anim.slide_right_out);
												finish();
												
											}
									
											@Override
											public void onListClickLeft(View view) {
											}
										}, 1);
								paymentDialog.setS_right("确认");
								paymentDialog.setCanceledOnTouchOutside(false);
								paymentDialog.show();
								SystemUtil.setDialog(paymentDialog,PaymentActivity.this);
								break;
							}

							// token
							String token = json.optString("token");
							if (!TextUtils.isEmpty(token)) {
								UserInfo.getInstance(context).token = token;
							}
							String tn = json.optString("tn");
							if (!SystemUtil.isNull(tn)) {

								// The tn is saved before the payment screen starts, so
								// onActivityResult can send it to cardBA/result after the screen
								// returns.
								UserInfo.getInstance(context).tn = tn;
								UserInfo.getInstance(context).save();

								// 启动支付
								UPPayAssistEx.startPayByJAR(
										(Activity) context, PayActivity.class,
										null, null, tn.trim(), "00");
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Neither requestCode nor resultCode is checked. Any returned Intent is read for the
		// "pay_result" extra, and a null Intent is ignored.
		if (data != null) {
			String str = data.getExtras().getString("pay_result");
			
			String s=null;
			// Only "success", "fail" and "cancel", in any letter case, are acted on. Each sets
			// resCode, posts the result report with the saved tn and shows a dialog; any other
			// value does nothing.
			if (str.equalsIgnoreCase("success")) {
				// 支付成功
				s = "支付成功";
				resCode = 1;
				String url = "cardBA/result?" + "uid="
						+ UserInfo.getInstance(context).uid + "&token="
						+ UserInfo.getInstance(context).token + "&tn="
						+ UserInfo.getInstance(context).tn + "&resCode="
						+ resCode;
				new Thread(new HttpRunnable(url, new HandlerResCode(context,
						false), context)).start();

				// In the success dialog the right button closes the page.
				PaymentDialog paymentDialog = new PaymentDialog(context, s,
						new PaymentDialogListener() {

							@Override
							public void onListClickRight(View view) {
								overridePendingTransition(R.anim.slide_right_in,
										R.anim.slide_right_out);
								finish();
							}

							@Override
							public void onListClickLeft(View view) {
							}
						}, 1);
				paymentDialog.setS_right("确认");
				paymentDialog.setCanceledOnTouchOutside(false);
				paymentDialog.show();
				SystemUtil.setDialogDisappear(paymentDialog,this);

			} else if (str.equalsIgnoreCase("fail")) {

				// 支付失败
				s = "支付失败,是否重新支付？";
				resCode = 2;
				String url = "cardBA/result?" + "uid="
						+ UserInfo.getInstance(context).uid + "&token="
						+ UserInfo.getInstance(context).token + "&tn="
						+ UserInfo.getInstance(context).tn + "&resCode="
						+ resCode;
				new Thread(new HttpRunnable(url, new HandlerResCode(context,
						false), context)).start();
				// On failure the left ("否") button closes the page. The right ("是") handler is
				// empty, so the page stays open and confirm can be pressed again.
				PaymentDialog paymentDialog = new PaymentDialog(context, s,
						new PaymentDialogListener() {

							@Override
							public void onListClickRight(View view) {
							}

							@Override
							public void onListClickLeft(View view) {
								overridePendingTransition(R.anim.slide_right_in,
										R.anim.slide_right_out);
								finish();
							}

						});
				paymentDialog.setS_left("否");
				paymentDialog.setS_right("是");

				paymentDialog.setCanceledOnTouchOutside(false);
				paymentDialog.show();
				SystemUtil.setDialogDisappear(paymentDialog,this);
			} else if (str.equalsIgnoreCase("cancel")) {

				// 支付取消
				s = "您取消了支付,是否重新支付？";
				resCode = 3;
				String url = "cardBA/result?" + "uid="
						+ UserInfo.getInstance(context).uid + "&token="
						+ UserInfo.getInstance(context).token + "&tn="
						+ UserInfo.getInstance(context).tn + "&resCode="
						+ resCode;
				new Thread(new HttpRunnable(url, new HandlerResCode(context,
						false), context)).start();
				// The cancel dialog is wired like the failure one: left closes the page, right
				// leaves it open for another attempt.
				PaymentDialog paymentDialog = new PaymentDialog(context, s,
						new PaymentDialogListener() {

							@Override
							public void onListClickRight(View view) {
							}

							@Override
							public void onListClickLeft(View view) {
								overridePendingTransition(R.anim.slide_right_in,
										R.anim.slide_right_out);
								finish();
							}
						});
				paymentDialog.setS_left("否");
				paymentDialog.setS_right("是");
				paymentDialog.setCanceledOnTouchOutside(false);
				paymentDialog.show();
				SystemUtil.setDialogDisappear(paymentDialog,this);
			}
		}
	}

	/**
	 * Recomputes the amounts after the coupon flags in selectedListCoupon change. It rebuilds
	 * selectedListCoupon1 from the isSelected flags and sums their amounts into all_money.
	 * Example: goods 50 with coupons 20 and 10 gives all_money 30, price 20, pay 20 and deduct 30.
	 * Coupons of 60 give price -10, so pay shows 0 and deduct shows 50.
	 */
	@Override
	public void finished(Object... obj) {
		// Type 1 rereads the amount and tip of the item at subscript; type 2 bills collectMoney.
		if (type==1) {
			commodity_money=list.get(subscript).getM();
			tip=list.get(subscript).getTip();
			//设置提示信息
			if (!SystemUtil.isNull(tip)) {
				payment_tip.setText(tip);
				payment_tip.setVisibility(View.VISIBLE);
			}
		}else {
			commodity_money=collectMoney;
		}  
		payment_coupon_tv.setVisibility(View.GONE);
		coupon_layout.setVisibility(View.VISIBLE);
		//使用优惠券
		selectedListCoupon1.clear();    //选中优惠券  
		// selectedListCoupon1 is rebuilt from scratch because the picker changes flags in place on
		// selectedListCoupon.
		for (int i = 0; i < selectedListCoupon.size(); i++) {
			if (selectedListCoupon.get(i).isSelected()) {
				selectedListCoupon1.add(selectedListCoupon.get(i));
			}
		}

		// With no coupon chosen, the prompt reports how many coupons are available. A type 1
		// listing without an enabled item shows 0 to pay.
		if (selectedListCoupon1.size()==0) {
			coupon_layout.setVisibility(View.GONE);
			payment_coupon_tv.setVisibility(View.VISIBLE);
			payment_coupon_tv.setText("点击使用代金券(可用"+selectedListCoupon.size()+"张)");
			if (type==1) {
				if (indent_usable==0) {
					payment_money_discount.setText("支付：0"+" 元");
					payment_money_deduction.setText("抵扣：0元");
				}else {
					payment_money_discount.setText("支付："+UILApplication.df.format(commodity_money)+"元");
					payment_money_deduction.setText("抵扣：0元");
				}
			}else {
				payment_money_discount.setText("支付："+UILApplication.df.format(commodity_money)+"元");
				payment_money_deduction.setText("抵扣：0元");
			}

		}else {
			all_money=0;
			for (int i = 0; i < selectedListCoupon1.size(); i++) {
				if (selectedListCoupon1.get(i).isSelected()) {
					all_money=all_money+selectedListCoupon1.get(i).getCouponMoney();										
				}
			}
			// A price of exactly 0 takes the else branch, which shows 0 to pay and the full goods
			// amount as the deduction.
			price=commodity_money-all_money;		
			if (adapterCoupon!=null) {
				adapterCoupon.refreshData(context, selectedListCoupon1);
			}else {
				adapterCoupon=new PaymentCouponMainAdapter(context, selectedListCoupon1);
				coupon_lv.setAdapter(adapterCoupon);
			}		
			SystemUtil.setHeightBasedOnChildren(coupon_lv);
			if (price>0) {
				payment_money_discount.setText("支付："+UILApplication.df.format(price)+"元");
				payment_money_deduction.setText("抵扣："+UILApplication.df.format(all_money)+"元");
			}else {
				payment_money_discount.setText("支付：0元");
				payment_money_deduction.setText("抵扣："+UILApplication.df.format(commodity_money)+"元");
			}
		}
	}

	/**
	 * Applies a card choice from the picker. It takes the last flagged card and reloads the
	 * listing only when that card's detail text differs from the one on screen. Example: with
	 * card_number showing "A" and card "B" picked, CardData becomes 1 and list1 is requested with
	 * B's cnoe and the current quantity; picking "A" again sends nothing.
	 */
	@Override
	public void finished1(Object... obj) {
		if (listCard.size()>0) {
			// cardVariable 1 makes AnalysisJson restore the card at cardSubscript on every later
			// reload instead of falling back to the first card.
			cardVariable=1;
			//卡信息
			for (int i = 0; i < listCard.size(); i++) {
				// If no card is flagged, cardSubscript keeps its previous value.
				if (listCard.get(i).isSelect()) {
					cardSubscript=i;
				}
			}
			card_number_str=listCard.get(cardSubscript).getCnoe();
			String cardDetail=card_number.getText().toString().trim();
			if (!cardDetail.equals(listCard.get(cardSubscript).getDetail())) {	
				// Setting CardData before the request makes the next AnalysisJson clear the
				// quantity cache.
				CardData=1;
				//购买信息
				String url = "cardBA/list1?"
						+ "uid="
						+ UserInfo.getInstance(context).uid
						+ "&token="
						+ UserInfo.getInstance(context).token
						+ "&qrcode="
						+ qrcode
						+ "&cnoe="
						+ card_number_str 
						+"&number="
						+number; 
				new Thread(new HttpRunnable(url, new HandlerGridView(
						context, true), context)).start();
			}
			
		}
		
	}

	@Override
	public void identifying(int identifying) {
		// Called when a goods item is picked. subscript indexes list and listCouponSan in
		// parallel, since AnalysisJson adds exactly one coupon list per goods item.
		subscript=identifying;
		//优惠券
		selectedListCoupon=listCouponSan.get(subscript);
		// Only type 1 recomputes here; for other types just selectedListCoupon is repointed.
		if (type==1) {
			commodity_money=list.get(subscript).getM();
			payment_coupon_tv.setVisibility(View.GONE);
			coupon_layout.setVisibility(View.VISIBLE);
			//使用优惠券
			selectedListCoupon1.clear();    //选中优惠券  
			int selectedCount=0;
			// 没有选中的优惠券时默认选中第一张
			if (selectedListCoupon.size()!=0) {
				// When none of the item's coupons is flagged, the first one is selected so a
				// coupon is applied by default. Example: coupons of 10 and 5 with goods 30 select
				// the 10, giving pay 20 and deduct 10.
				for (int i = 0; i < selectedListCoupon.size(); i++) {
					if (selectedListCoupon.get(i).isSelected()) {
						selectedCount++;
					}
				}
				if (selectedCount==0) {
					selectedListCoupon.get(0).setSelected(true);
				}
			}          
			for (int i = 0; i < selectedListCoupon.size(); i++) {
				if (selectedListCoupon.get(i).isSelected()) {
					selectedListCoupon1.add(selectedListCoupon.get(i));
				}
			}

			// selectedListCoupon1 can only be empty here when the item has no coupons at all,
			// since one was just forced on.
			if (selectedListCoupon1.size()==0) {
				coupon_layout.setVisibility(View.GONE);
				payment_coupon_tv.setVisibility(View.VISIBLE);
				if (selectedListCoupon.size()==0) {
					payment_coupon_tv.setText("没有可使用的代金券(可用0张)");
				}else {
					payment_coupon_tv.setText("点击使用代金券(可用"+selectedListCoupon.size()+"张)");
				}	
				payment_money_discount.setText("支付："+UILApplication.df.format(commodity_money)+"元");
				payment_money_deduction.setText("抵扣：0元");
					
			}else {
				all_money=0;
				for (int i = 0; i < selectedListCoupon1.size(); i++) {									
					all_money=all_money+selectedListCoupon1.get(i).getCouponMoney();										
				}
				price=commodity_money-all_money;
				if (adapterCoupon!=null) {
					adapterCoupon.refreshData(context, selectedListCoupon1);
				}else {
					adapterCoupon=new PaymentCouponMainAdapter(context, selectedListCoupon1);
					coupon_lv.setAdapter(adapterCoupon);
				}	
				SystemUtil.setHeightBasedOnChildren(coupon_lv);
				// Unlike finished, this path also warns with a toast when the coupons reach or
				// exceed the goods amount.
				if (price>0) {
					payment_money_discount.setText("支付："+UILApplication.df.format(price)+"元");
					payment_money_deduction.setText("抵扣："+UILApplication.df.format(all_money)+"元");
				}else {
					CustomToast.showToast(context, "代金券超出支付金额,超出部分不找零");
					payment_money_discount.setText("支付：0元");
					payment_money_deduction.setText("抵扣："+UILApplication.df.format(commodity_money)+"元");
				}

			}
		}
	}

	@Override
	public void add(int number) {
		// Records the new quantity, then reparses a cached body for it or requests one. The cache
		// hit bypasses HandlerGridView, so no token update or cache write happens on that path.
		this.number=number;
		int found=0;
		int i=0;
		// i keeps its value after break so it points at the cached entry. found tells a hit apart
		// from the loop running to the end.
		for (i = 0; i < paymentGridViewEntityList.size(); i++) {
			if (paymentGridViewEntityList.get(i).getNumber()==number) {
				found=1;
				break;
			}
		}
		// A cache hit re-runs AnalysisJson, which resets the goods selection to the first enabled
		// item and the coupon choices to the defaults.
		if (found==1) {
			try {
				JSONObject json=new JSONObject(paymentGridViewEntityList.get(i).getJson());
				AnalysisJson(json);
			} catch (Exception e) {
				  e.printStackTrace();
			}
		}else {
			String url = "cardBA/list1?"
					+ "uid="
					+ UserInfo.getInstance(context).uid
					+ "&token="
					+ UserInfo.getInstance(context).token
					+ "&qrcode="
					+ qrcode
					+ "&cnoe="
					+ card_number_str 
					+"&number="
					+number; 
			new Thread(new HttpRunnable(url, new HandlerGridView(
					context, true), context)).start();
		}
	}

	@Override
	public void subtract(int number) {
		// Mirrors add: stores the quantity the adapter reports, then reparses a cached body or
		// requests list1 for it.
		this.number=number;
		int found=0;
		int i=0;
		for ( i = 0; i < paymentGridViewEntityList.size(); i++) {
			if (paymentGridViewEntityList.get(i).getNumber()==number) {
				found=1;
				break;
			}
		}
		if (found==1) {
			try {
				JSONObject json=new JSONObject(paymentGridViewEntityList.get(i).getJson());
				AnalysisJson(json);
			} catch (Exception e) {
				  e.printStackTrace();
			}
		}else {
			String url = "cardBA/list1?"
					+ "uid="
					+ UserInfo.getInstance(context).uid
					+ "&token="
					+ UserInfo.getInstance(context).token
					+ "&qrcode="
					+ qrcode
					+ "&cnoe="
					+ card_number_str 
					+"&number="
					+number; 
			new Thread(new HttpRunnable(url, new HandlerGridView(
					context, true), context)).start();
		}	
	}
	
	
	/**
	 * Rebuilds all page state from one list1 body. It clears the lists and totals, then fills
	 * either a goods listing (type 1) or a single payment item (type 2). Card selection, default
	 * goods item, default coupon, amounts and visibility are derived from the body, and any
	 * exception is printed, leaving state partly rebuilt.
	 */
	public void AnalysisJson(JSONObject json){
		try {
			if (listCard.size()>0) {
				listCard.clear();
			}
			if (list.size()>0) {
				list.clear();
			}
			if (listCouponSan.size()>0) {
				listCouponSan.clear();
			}
			if (selectedListCoupon.size()>0) {
				selectedListCoupon.clear();
			}
			if (selectedListCoupon1.size()>0) {
				selectedListCoupon1.clear();
			}
			// Cached bodies were fetched with the previous card's cnoe, so a card change drops
			// them all.
			if (CardData==1) {
				CardData=0;
				if (paymentGridViewEntityList.size()>0) {
					paymentGridViewEntityList.clear();
				}
			}
			// type is reset before it is read, so a body without "type" (optInt gives 0) matches
			// neither branch and only the merchant name is updated.
			all_money=0;
			commodity_money=0;
			price=0;
			resCode=0;
			type=0;
			enable=0;
			indent_usable=0;
			subscript=0;
			payment_activity_name .setText("商户名称："
					+ json.optString("aname"));
			// 支付类型
			type = json.optInt("type");

			 if (type == 1) {
				// Type 1 uses getJSONArray for cards, item and each coupon array, so a missing
				// array throws and the rest of the parse is skipped.
				selNum=json.optInt("selNum");
				//卡列表
				JSONArray cards = json.getJSONArray("cards");
				for (int i = 0; i < cards.length(); i++) {
					JSONObject cardJson = cards.getJSONObject(i);
					CardEntity entity = new CardEntity();
					entity.setDetail(cardJson.optString("detail"));
					entity.setCnoe(cardJson.optString("cnoe"));
					listCard.add(entity);
				}
				
				//商品列表
				JSONArray item = json.getJSONArray("item");
				for (int i = 0; i < item.length(); i++) {
					JSONObject paymentGridViewJson = item.getJSONObject(i);
					PaymentEntity entity = new PaymentEntity();
					entity.setAbid(paymentGridViewJson.optString("abid"));
					entity.setName(paymentGridViewJson.optString("name"));
					// The item's M comes from "om" and is what commodity_money and the totals use;
					// "price" is stored separately.
					entity.setM(paymentGridViewJson.optDouble("om"));
					entity.setPrice(paymentGridViewJson.optDouble("price"));
					entity.setEnable(paymentGridViewJson.optInt("enable"));
					entity.setMsg(paymentGridViewJson.optString("msg"));
					entity.setPic(paymentGridViewJson.optString("pic"));
					entity.setTip(paymentGridViewJson.optString("tip"));
					entity.setNumber(paymentGridViewJson.optInt("number"));
					entity.setIsShow(selNum);
					entity.setSelected(false);
					list.add(entity);									
					//优惠券专用集合
					List<CouponEntity> itemCoupons = new ArrayList<CouponEntity>();
					//商品可用优惠券
					JSONArray coupon = paymentGridViewJson.getJSONArray("coupon");
					for (int j = 0; j < coupon.length(); j++) {
						JSONObject couponJson = coupon.getJSONObject(j);
						CouponEntity couponEntity = new CouponEntity();
						couponEntity.setId(couponJson.optString("couponId"));
						couponEntity.setCouponName(couponJson.optString("name"));
						couponEntity.setCouponMoney(couponJson.optDouble("money"));
						couponEntity.setVoucherIntroduce(couponJson.optString("intro"));
						couponEntity.setM(couponJson.optInt("m"));
						couponEntity.setTime(couponJson.optString("time"));
						// The raw "selected" value is kept as the coupon type, and a value of
						// exactly 1 also presets the selected flag.
						couponEntity.setType(couponJson.optInt("selected"));
						if (couponJson.optInt("selected")==1) {
							couponEntity.setSelected(true);
						}else {
							couponEntity.setSelected(false);
						}
						itemCoupons.add(couponEntity);
					}	
					// Exactly one coupon list is added per goods item, in the same order, which is
					// what keeps subscript valid for both lists.
					listCouponSan.add(itemCoupons);
				}
				//刷新卡信息
				if (cardVariable==1) {
					// After a card has been picked, its index is restored and card_number_str
					// keeps the cnoe set by finished1. Otherwise the first card is shown and its
					// cnoe used.
					listCard.get(cardSubscript).setSelect(true);
					card_number.setText(listCard.get(cardSubscript).getDetail());
				}else {
					//卡信息
					listCard.get(0).setSelect(true);
					card_number.setText(listCard.get(0).getDetail());
					card_number_str=listCard.get(0).getCnoe();
				}
				//设置默认参与商品
				 for (int i = 0; i < list.size(); i++) {
						// The first enabled item becomes the default selection; if none is
						// enabled, indent_usable stays 0 and subscript stays 0.
						if (list.get(i).getEnable()==1) {
							list.get(i).setSelected(true);
							indent_usable=1;
							//默认（参与活动）商品
							subscript=i;
							break;
						}
				}
				 // Without an enabled item, selectedListCoupon stays the emptied list, so no
				 // coupons are shown.
				 if (indent_usable>0) {
					//选中商品的优惠券
					selectedListCoupon=listCouponSan.get(subscript);
				}
				// The amount and tip are read from item 0 even when no item is enabled, though the
				// totals then show 0 to pay.
				commodity_money=list.get(subscript).getM();
				tip=list.get(subscript).getTip();
				//设置提示信息
				if (!SystemUtil.isNull(tip)) {
					payment_tip.setText(tip);
					payment_tip.setVisibility(View.VISIBLE);
				}
				if (selectedListCoupon.size()!=0) {
					// The first coupon is always selected, and the others keep the server's flag.
					// Example: coupons 5 (unflagged) and 8 (flagged) both end up selected, so
					// all_money is 13, and goods of 20 give pay 7 and deduct 13.
					selectedListCoupon.get(0).setSelected(true);
					for (int i = 0; i < selectedListCoupon.size(); i++) {
						if (selectedListCoupon.get(i).isSelected()) {
							selectedListCoupon1.add(selectedListCoupon.get(i));
						}
					}
					for (int i = 0; i < selectedListCoupon1.size(); i++) {									
						all_money=all_money+selectedListCoupon1.get(i).getCouponMoney();										
					}
					CouponSubscript=1;
					price=commodity_money-all_money;
					payment_coupon_tv.setVisibility(View.GONE);
					coupon_layout.setVisibility(View.VISIBLE);
					if (adapterCoupon==null) {
						adapterCoupon=new PaymentCouponMainAdapter(context, selectedListCoupon1);
						coupon_lv.setAdapter(adapterCoupon);
					}else {
						adapterCoupon.refreshData(context, selectedListCoupon1);
					}
					SystemUtil.setHeightBasedOnChildren(coupon_lv);
					// At exactly 0 this branch prints the formatted price and all_money; only a
					// negative price falls back to 0 and the goods amount.
					if (price>=0) {
						payment_money_discount.setText("支付："+UILApplication.df.format(price)+"元");
						payment_money_deduction.setText("抵扣："+UILApplication.df.format(all_money)+"元");
					}else {
						payment_money_discount.setText("支付：0元");
						payment_money_deduction.setText("抵扣："+UILApplication.df.format(commodity_money)+"元");
					}
				}else {
					coupon_layout.setVisibility(View.GONE);
					payment_coupon_tv.setVisibility(View.VISIBLE);
					payment_coupon_tv.setText("没有可使用的代金券(可用0张)");
					if (indent_usable==0) {
						payment_money_discount.setText("支付：0"+" 元");
						payment_money_deduction.setText("抵扣：0元");
					}else {
						payment_money_discount.setText("支付："+UILApplication.df.format(commodity_money)+"元");
						payment_money_deduction.setText("抵扣：0元");
					}
				}
				
				payment_money_all.setVisibility(View.GONE);	
				findViewById(R.id.payment_listview_layout).setVisibility(View.VISIBLE);
				if (paymentAdaptive==null) {
					//设置商品信息
					paymentAdaptive=new PaymentGridViewAdaptive(context,list,requestCallback,paymentGridViewCallback);
					payment_gridView.setAdapter(paymentAdaptive);
				}else {
					paymentAdaptive.data(context, list,requestCallback,paymentGridViewCallback);
				}

			}else if (type == 2) {
				// Type 2 reads only the first entry of "item"; any further entries are ignored.
				payment_money_all.setVisibility(View.VISIBLE);		
				
				//支付项
				JSONArray item = json.optJSONArray("item");
				for (int i = 0; i < 1; i++) {
					JSONObject paymentGridViewJson = item.getJSONObject(i);
					// collectMoney stays set across parses; it is overwritten only when a type 2
					// body is read.
					collectMoney=paymentGridViewJson.optDouble("m");
					Msg=paymentGridViewJson.optString("msg");
					enable=paymentGridViewJson.optInt("enable");
					pay_tip.setText(paymentGridViewJson.optString("tip"));
					//可用优惠券
					JSONArray coupon = paymentGridViewJson.optJSONArray("coupon");
					for (int j = 0; j < coupon.length(); j++) {
						JSONObject couponJson = coupon.getJSONObject(j);
						CouponEntity couponEntity = new CouponEntity();
						couponEntity.setId(couponJson.optString("couponId"));
						couponEntity.setCouponName(couponJson.optString("name"));
						couponEntity.setCouponMoney(couponJson.optDouble("money"));
						couponEntity.setVoucherIntroduce(couponJson.optString("intro"));
						couponEntity.setM(couponJson.optInt("m"));
						couponEntity.setTime(couponJson.optString("time"));
						couponEntity.setType(couponJson.optInt("selected"));
						if (couponJson.optInt("selected")==1) {
							couponEntity.setSelected(true);
						}else {
							couponEntity.setSelected(false);
						}
						selectedListCoupon.add(couponEntity);
					}
				}
				
				// The total is appended unformatted, e.g. 12.5 shows as "12.5", unlike the other
				// amounts, which go through UILApplication.df.
				payment_money_all.setText("金额："+collectMoney+"元");
				//选择可收银卡
				
				JSONArray cards= json.optJSONArray("cards");
				for (int i = 0; i < cards.length(); i++) {
					JSONObject cardJson = cards.getJSONObject(i);
					CardEntity entity = new CardEntity();
					entity.setDetail(cardJson.optString("detail"));
					entity.setCnoe(cardJson.optString("cnoe"));
					listCard.add(entity);
				}
				// Card restoration matches the type 1 branch: the picked index after finished1,
				// otherwise the first card and its cnoe.
				if (cardVariable==1) {
					listCard.get(cardSubscript).setSelect(true);
					card_number.setText(listCard.get(cardSubscript).getDetail());
				}else {
					//卡信息
					listCard.get(0).setSelect(true);
					card_number.setText(listCard.get(0).getDetail());
					card_number_str=listCard.get(0).getCnoe();
				}

				if (selectedListCoupon.size()!=0) {
					CouponSubscript=1;
					payment_coupon_tv.setVisibility(View.GONE);
					coupon_layout.setVisibility(View.VISIBLE);
					// As in type 1, the first coupon is forced on. For example collectMoney 30
					// with a single coupon of 12 gives pay 18 and deduct 12.
					selectedListCoupon.get(0).setSelected(true);
					for (int i = 0; i < selectedListCoupon.size(); i++) {
						if (selectedListCoupon.get(i).isSelected()) {
							selectedListCoupon1.add(selectedListCoupon.get(i));
						}
					}
					for (int i = 0; i < selectedListCoupon1.size(); i++) {
						all_money=all_money+selectedListCoupon1.get(i).getCouponMoney();										
					}
					if (adapterCoupon==null) {
						adapterCoupon=new PaymentCouponMainAdapter(context, selectedListCoupon1);
						coupon_lv.setAdapter(adapterCoupon);
						SystemUtil.setHeightBasedOnChildren(coupon_lv);
					}else {
						adapterCoupon.refreshData(context, selectedListCoupon1);
						SystemUtil.setHeightBasedOnChildren(coupon_lv);
					}
					// The amount due is based on collectMoney, and the deduction shown is capped
					// at collectMoney when the coupons exceed it.
					price=collectMoney-all_money;
					if (price>=0) {
						payment_money_discount.setText("支付："+UILApplication.df.format(price)+"元");
						payment_money_deduction.setText("抵扣："+UILApplication.df.format(all_money)+"元");
					}else {
						payment_money_discount.setText("支付：0元");
						payment_money_deduction.setText("抵扣："+UILApplication.df.format(collectMoney)+"元");
					}				
				}else {
					coupon_layout.setVisibility(View.GONE);
					payment_coupon_tv.setVisibility(View.VISIBLE);
					payment_coupon_tv.setText("没有可使用的代金券(可用0张)");
					payment_money_discount.setText("支付："+UILApplication.df.format(collectMoney)+"元");
					payment_money_deduction.setText("抵扣：0元");
				}
			} 
			
		} catch (Exception e) {
		 e.printStackTrace();
		}
	}
	
}
