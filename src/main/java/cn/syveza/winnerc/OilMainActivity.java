/*
 * Loads one station's guns, grades, preset amounts, cards and coupons from refueling/detail and
 * lets the user mark one of each. It validates the choices and sends refueling/order, then either
 * shows the receipt at once when coupons cover the bill or hands the returned tn to UnionPay.
 * onActivityResult maps UnionPay's answer to resCode and reports it to cardBA/result, whose reply
 * fills the receipt after a success. The tn saved in UserInfo links the order to that report,
 * which is why onCreate clears it first. Each request runs on its own thread and answers through
 * one of three HandlerEx subclasses.
 */
package cn.syveza.winnerc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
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
import cn.syveza.winnerc.adapter.OilGunAdapter;
import cn.syveza.winnerc.adapter.OilMarkAdapter;
import cn.syveza.winnerc.adapter.OilMoneyAdapter;
import cn.syveza.winnerc.adapter.OilPaymentAdapter;
import cn.syveza.winnerc.entity.CardEntity;
import cn.syveza.winnerc.entity.CouponEntity;
import cn.syveza.winnerc.entity.OilEntity;
import cn.syveza.winnerc.entity.UserInfo;

import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 到店加油: pays at the pump of one station (int extra "did"). The user picks gun, grade and amount
 * (a preset or, in the last cell, a typed one), the plate (province from CarRegionActivity plus
 * number), the card and coupons, then orders. The order, UnionPay and result report follow
 * PaymentActivity; a paid order shows the receipt (oil_share_layout, included in the page).
 * Closes on the "oilfinish" broadcast that the station lists send before opening a station.
 */
public class OilMainActivity extends BaseActivity implements RequestCallback {

	/**
	 * Kept so the anonymous listeners and handlers can refer to this activity.
	 */
	private Context context;
	/**
	 * This activity again, handed to PickDialog so that the dialog's choices come back through
	 * finished and finished1.
	 */
	private RequestCallback requestCallback;
	/**
	 * Station id from the intent, 0 when the extra is missing; it is sent with both the detail and
	 * the order request.
	 */
	private int did;

	private View ollm_scrollView;
	private Button btn_oil_affirm;
	private TextView oil_name;
	private EditText money_et;
	private TextView car_province;
	private EditText license_plate_number_oil;
	private TextView card_number;
	private TextView payment_coupon_tv;
	private View oil_payment_layout;

	/**
	 * Filled once by HandlerMain. Each entity's selected flag records the user's choice, and
	 * select keeps at most one flag set per list.
	 */
	private List<OilEntity> listGun = new ArrayList<OilEntity>();
	private List<OilEntity> listMark = new ArrayList<OilEntity>();
	private List<OilEntity> listMoney = new ArrayList<OilEntity>();
	private OilGunAdapter gunAdapter;
	private OilMarkAdapter markAdapter;
	private OilMoneyAdapter moneyAdapter;

	/** 卡列表 */
	private ArrayList<CardEntity> listCard = new ArrayList<CardEntity>();
	/**
	 * cnoe of the chosen card, sent as cardId; it is set to the first card once the station has
	 * loaded.
	 */
	private String card_number_str = "";
	/** 可用优惠券 */
	private List<CouponEntity> listCoupon = new ArrayList<CouponEntity>();
	private PickDialog pickDialog;
	/** 1, 2 or 3 for success, fail or cancel, as reported to cardBA/result. */
	private int resCode = 0;

	/**
	 * Set only by showReceipt from the reply's share object; while title is null, btn_share closes
	 * the page.
	 */
	private String id, shareurl, weburl, title, message;// 分享的信息id,分享的url,详情的url,分享的标题,分享的内容

	/**
	 * Only this action finishes the page; the receiver is registered in onCreate and unregistered
	 * in onDestroy.
	 */
	private String ACTION_NAME = "oilfinish";
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_NAME.equals(intent.getAction())) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		requestCallback = this;
		setContentView(R.layout.activity_oil_main);
		// As in PaymentActivity, no tn of an earlier order may reach the result report.
		UserInfo.getInstance(context).tn = "";
		UserInfo.getInstance(context).save();
		did = getIntent().getIntExtra("did", 0);

		ollm_scrollView = findViewById(R.id.ollm_scrollView);
		btn_oil_affirm = (Button) findViewById(R.id.btn_oil_affirm);
		// The receipt reuses oil_name, so the form's views are looked up in the form, the
		// receipt's in oil_payment_layout.
		oil_name = (TextView) ollm_scrollView.findViewById(R.id.oil_name);
		money_et = (EditText) findViewById(R.id.money_et);
		car_province = (TextView) findViewById(R.id.car_province);
		license_plate_number_oil = (EditText) findViewById(R.id.license_plate_number_oil);
		card_number = (TextView) findViewById(R.id.card_number);
		payment_coupon_tv = (TextView) findViewById(R.id.payment_coupon_tv);
		oil_payment_layout = findViewById(R.id.oil_payment_layout);
		// The box for a typed amount stays hidden until the last money cell is picked.
		money_et.setVisibility(View.GONE);

		// All these views share clickListener, which switches on the view id.
		int[] clickIds = { R.id.ollm_back, R.id.btn_oil_store, R.id.btn_oil_affirm, R.id.car_province_ll,
				R.id.payment_card, R.id.payment_coupon_tv, R.id.btn_share };
		for (int clickId : clickIds) {
			findViewById(clickId).setOnClickListener(clickListener);
		}

		GridView oil_gun_gridView = (GridView) findViewById(R.id.oil_gun_gridView);
		gunAdapter = new OilGunAdapter(context, listGun);
		oil_gun_gridView.setAdapter(gunAdapter);
		oil_gun_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
				// select clears every other entity so only the tapped one is marked; RefreshData
				// then redraws the grid with the new marks.
				select(listGun, position);
				gunAdapter.RefreshData(context, listGun);
			}
		});
		GridView oil_mark_gridView = (GridView) findViewById(R.id.oil_mark_gridView);
		markAdapter = new OilMarkAdapter(context, listMark);
		oil_mark_gridView.setAdapter(markAdapter);
		oil_mark_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
				select(listMark, position);
				markAdapter.RefreshData(context, listMark);
			}
		});
		GridView money_gridView = (GridView) findViewById(R.id.money_gridView);
		moneyAdapter = new OilMoneyAdapter(context, listMoney);
		money_gridView.setAdapter(moneyAdapter);
		money_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
				select(listMoney, position);
				moneyAdapter.RefreshData(context, listMoney);
				// The last cell stands for an amount of the user's own.
				money_et.setVisibility(position == listMoney.size() - 1 ? View.VISIBLE : View.GONE);
			}
		});

		// Station details are fetched in the background, and HandlerMain fills the lists and shows
		// the form once the reply has parsed.
		String url = "refueling/detail?uid=" + UserInfo.getInstance(context).uid + "&token="
				+ UserInfo.getInstance(context).token + "&did=" + did;
		new Thread(new HttpRunnable(url, new HandlerMain(context, true), context)).start();

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		// No broadcast can close the page before this registration; onDestroy removes it.
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/** Single choice within one grid. */
	private void select(List<OilEntity> list, int position) {
		// A position outside the list only clears all the marks.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setSelected(i == position);
		}
	}

	/**
	 * Returns the first selected entity, or null when none is selected.
	 */
	private OilEntity selected(List<OilEntity> list) {
		for (OilEntity entity : list) {
			if (entity.isSelected()) {
				return entity;
			}
		}
		return null;
	}

	/** The amount chosen or typed, or 0 when there is none yet. */
	private double money() {
		OilEntity entity = selected(listMoney);
		if (entity == null) {
			return 0;
		}
		// Example: with moneys "100" and "200" the list is 100, 200, 其他. Choosing index 1 gives
		// 200.0, choosing index 2 parses money_et, and text that does not parse, such as an empty
		// box, gives 0.
		String text = listMoney.indexOf(entity) == listMoney.size() - 1 ? money_et.getText().toString().trim()
				: entity.getName();
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ollm_back:
			case R.id.btn_oil_store:
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				break;
			case R.id.car_province_ll:
				Intent region = new Intent(context, CarRegionActivity.class);
				region.putExtra("car_province", car_province.getText().toString());
				// Request code 1001 is checked in onActivityResult, and the current province goes
				// along as the preselection.
				startActivityForResult(region, 1001);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				break;
			case R.id.payment_card:// 选择银行卡, ends in finished1
				pickDialog = new PickDialog(context, "选择银行卡", null, requestCallback);
				pickDialog.show();
				// The dialog marks the chosen card in listCard and then calls finished1.
				pickDialog.initListViewData(listCard);
				pickDialog.setCanceledOnTouchOutside(false);
				SystemUtil.setDialogNoDisappear(pickDialog);
				break;
			case R.id.payment_coupon_tv:// 选择优惠券, ends in finished
				// With no coupons the tap does nothing.
				if (listCoupon.size() != 0) {
					pickDialog = new PickDialog(context, "选择优惠券", null, requestCallback);
					pickDialog.show();
					pickDialog.setCanceledOnTouchOutside(false);
					SystemUtil.setDialogNoDisappear(pickDialog);
					// The current amount from money() is passed with the coupons; before any
					// amount is chosen it is 0.
					pickDialog.initListViewDataCommodity(listCoupon, money());
				}
				break;
			case R.id.btn_oil_affirm:
				order();
				break;
			case R.id.btn_share:
				// Before a receipt, or after one without share data, title is null and the button
				// only closes the page.
				if (SystemUtil.isNull(title)) {
					finish();
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				} else {
					Intent shareWeb = new Intent(context, WebActivity.class);
					shareWeb.putExtra("from", "kfc");
					shareWeb.putExtra("id", id);
					shareWeb.putExtra("prompt", message);
					shareWeb.putExtra("shareurl", shareurl);
					shareWeb.putExtra("share_title", title);
					// The detail page gets the user's uid and token appended as query parameters.
					shareWeb.putExtra("url", weburl + "?uid=" + UserInfo.getInstance(context).uid + "&token="
							+ UserInfo.getInstance(context).token);
					shareWeb.putExtra("title", "去加油");
					startActivity(shareWeb);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
				break;
			}
		}
	};

	private void order() {
		// The checks run in this order, and the first failure shows its toast and sends nothing:
		// gun, grade, a positive amount, then both parts of the plate.
		OilEntity gun = selected(listGun);
		OilEntity mark = selected(listMark);
		String plate = license_plate_number_oil.getText().toString().trim();
		if (gun == null) {
			CustomToast.showToast(context, "请选择油枪");
			return;
		}
		if (mark == null) {
			CustomToast.showToast(context, "请选择油号");
			return;
		}
		if (money() <= 0) {
			CustomToast.showToast(context, "请选择或输入加油金额");
			return;
		}
		if (SystemUtil.isNull(car_province.getText().toString()) || SystemUtil.isNull(plate)) {
			CustomToast.showToast(context, "请输入车牌号");
			return;
		}
		// Selected coupon ids joined with commas, e.g. "12,15"; empty with none.
		StringBuilder couponId = new StringBuilder();
		for (CouponEntity coupon : listCoupon) {
			if (coupon.isSelected()) {
				couponId.append(couponId.length() == 0 ? "" : ",").append(coupon.getId());
			}
		}
		// money() is read again here, so the amount sent is whatever the grid and box hold at this
		// moment. Province and plate number are joined before encoding.
		String url = "refueling/order?uid=" + UserInfo.getInstance(context).uid + "&token="
				+ UserInfo.getInstance(context).token + "&did=" + did + "&gun=" + gun.getId() + "&mark="
				+ mark.getId() + "&money=" + UILApplication.df.format(money()) + "&plate="
				+ SystemUtil.encode(car_province.getText().toString() + plate) + "&cardId=" + card_number_str
				+ "&couponId=" + couponId;
		// The reply is handled by HandlerListView.
		new Thread(new HttpRunnable(url, new HandlerListView(context, true), context)).start();
	}

	/** Shows the coupon state in payment_coupon_tv. */
	private void showCoupon() {
		// Example: two selected coupons worth 5 and 10 give count 2 and all_money 15.
		double all_money = 0;
		int count = 0;
		for (CouponEntity coupon : listCoupon) {
			if (coupon.isSelected()) {
				count++;
				all_money += coupon.getCouponMoney();
			}
		}
		if (listCoupon.size() == 0) {
			payment_coupon_tv.setText("没有可使用的代金券(可用0张)");
		} else if (count == 0) {
			payment_coupon_tv.setText("点击使用代金券(可用" + listCoupon.size() + "张)");
		} else {
			payment_coupon_tv.setText("已选代金券" + count + "张,抵扣" + UILApplication.df.format(all_money) + "元");
		}
	}

	@Override
	public void finished(Object... args) {
		// PickDialog has already toggled the coupons' selected flags, so only the label needs
		// refreshing.
		showCoupon();
	}

	@Override
	public void finished1(Object... args) {
		// If several cards are marked, the last one wins. With none marked, the previous label and
		// card_number_str stay.
		for (CardEntity card : listCard) {
			if (card.isSelect()) {
				card_number.setText(card.getDetail());
				card_number_str = card.getCnoe();
			}
		}
	}

	@Override
	public void identifying(int index) {
		// Only PaymentActivity's goods tiles call this; this page has none.
	}

	/**
	 * Receipt in oil_payment_layout. data has the shape of transaction/result's data (as read by
	 * IndentDetailsActivity): {shopName, doorName, orderId, ltime, card, om, cm, m, pfee, flow,
	 * items:[{name, m}], share:{id, url, page, title, message}}. With a share title, btn_share opens
	 * the share page; without one it closes the page.
	 */
	private void showReceipt(JSONObject data) throws JSONException {
		ollm_scrollView.setVisibility(View.GONE);
		btn_oil_affirm.setVisibility(View.GONE);
		oil_payment_layout.setVisibility(View.VISIBLE);
		// keys[i] fills the view ids[i], so both arrays must keep the same length and order; a
		// missing key shows as an empty string.
		String[] keys = { "shopName", "doorName", "orderId", "ltime", "card", "om", "cm", "m", "pfee", "flow" };
		int[] ids = { R.id.oil_name, R.id.oil_shop, R.id.oil_indent_number, R.id.oil_time, R.id.oil_card_number,
				R.id.oil_practical_money, R.id.oil_deduction_money, R.id.oil_pay_money, R.id.oil_pfee, R.id.oil_flow };
		for (int i = 0; i < keys.length; i++) {
			((TextView) oil_payment_layout.findViewById(ids[i])).setText(data.optString(keys[i]));
		}
		List<OilEntity> op_list = new ArrayList<OilEntity>();
		// A reply without an items array throws JSONException, which reaches the calling handler's
		// catch.
		JSONArray items = data.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			OilEntity entity = new OilEntity();
			entity.setName(items.optJSONObject(i).optString("name"));
			entity.setMoney(items.optJSONObject(i).optString("m"));
			op_list.add(entity);
		}
		ListView oil_listview = (ListView) oil_payment_layout.findViewById(R.id.oil_listview);
		oil_listview.setAdapter(new OilPaymentAdapter(context, op_list));
		SystemUtil.setHeightBasedOnChildren(oil_listview);

		// Without a share object, the share fields keep their earlier values.
		JSONObject share = data.optJSONObject("share");
		if (share != null) {
			id = share.optString("id");
			shareurl = share.optString("url");
			weburl = share.optString("page");
			title = share.optString("title");
			message = share.optString("message");
		}
	}

	/**
	 * refueling/detail reply: {ret, tip, token, dname, guns:[{id, name}], marks:[{id, name}],
	 * moneys:["100", ...] (preset amounts; an "其他" cell for a typed amount is added here),
	 * cards:[{detail, cnoe}] (at least one), coupon:[{couponId, name, money, intro, m, time, selected}]}.
	 * ret 2: no bound card. No guns: the user is not at a station with in-store payment.
	 */
	private class HandlerMain extends HandlerEx {
		public HandlerMain(Context context, boolean isShowLoadding) {
			super(context, isShowLoadding);
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Only message 2 is handled; its obj is the reply text.
			switch (msg.what) {
			case 2:
				String result = (String) msg.obj;
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						int ret = json.optInt("ret");
						// No bound card: the user is sent to add one, and this page closes.
						if (ret == 2) {
							Intent intent = new Intent(context, AddCarkActivity.class);
							intent.putExtra("key", "main");
							startActivity(intent);
							overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
							finish();
						} else if (ret != 0) {
							// Any non-zero ret other than 2 loads the page, while ret 0 leaves it
							// untouched. A returned token replaces the in-memory one but is not
							// saved here.
							String token = json.optString("token");
							if (!TextUtils.isEmpty(token)) {
								UserInfo.getInstance(context).token = token;
							}
							oil_name.setText(json.optString("dname"));
							JSONArray guns = json.optJSONArray("guns");
							// No guns: the no-station layout is shown, and break leaves the switch
							// so nothing else is parsed.
							if (guns == null || guns.length() == 0) {
								findViewById(R.id.oil_no_layout).setVisibility(View.VISIBLE);
								break;
							}
							for (int i = 0; i < guns.length(); i++) {
								OilEntity entity = new OilEntity();
								entity.setId(guns.getJSONObject(i).optInt("id"));
								entity.setName(guns.getJSONObject(i).optString("name"));
								listGun.add(entity);
							}
							// getJSONArray throws when the array is missing; the catch below then
							// skips the rest, including showing the form.
							JSONArray marks = json.getJSONArray("marks");
							for (int i = 0; i < marks.length(); i++) {
								OilEntity entity = new OilEntity();
								entity.setId(marks.getJSONObject(i).optInt("id"));
								entity.setName(marks.getJSONObject(i).optString("name"));
								listMark.add(entity);
							}
							JSONArray moneys = json.getJSONArray("moneys");
							for (int i = 0; i < moneys.length(); i++) {
								OilEntity entity = new OilEntity();
								entity.setName(moneys.optString(i));
								listMoney.add(entity);
							}
							// Added last; money() and the money grid's click both treat the last
							// cell as the typed amount.
							OilEntity other = new OilEntity();
							other.setName("其他");
							listMoney.add(other);
							gunAdapter.RefreshData(context, listGun);
							markAdapter.RefreshData(context, listMark);
							moneyAdapter.RefreshData(context, listMoney);

							JSONArray cards = json.getJSONArray("cards");
							for (int i = 0; i < cards.length(); i++) {
								CardEntity entity = new CardEntity();
								entity.setDetail(cards.getJSONObject(i).optString("detail"));
								entity.setCnoe(cards.getJSONObject(i).optString("cnoe"));
								listCard.add(entity);
							}
							// The first card is preselected as the default for cardId.
							listCard.get(0).setSelect(true);
							card_number.setText(listCard.get(0).getDetail());
							card_number_str = listCard.get(0).getCnoe();

							JSONArray coupon = json.getJSONArray("coupon");
							for (int j = 0; j < coupon.length(); j++) {
								JSONObject couponObject = coupon.getJSONObject(j);
								CouponEntity couponEntity = new CouponEntity();
								couponEntity.setId(couponObject.optString("couponId"));
								couponEntity.setCouponName(couponObject.optString("name"));
								couponEntity.setCouponMoney(couponObject.optDouble("money"));
								couponEntity.setVoucherIntroduce(couponObject.optString("intro"));
								couponEntity.setM(couponObject.optInt("m"));
								couponEntity.setTime(couponObject.optString("time"));
								// As in PaymentActivity: selected 1 is preselected and cannot be
								// deselected.
								couponEntity.setType(couponObject.optInt("selected"));
								couponEntity.setSelected(couponObject.optInt("selected") == 1);
								listCoupon.add(couponEntity);
							}
							showCoupon();
							// The form and order button are made visible only after every list has
							// parsed.
							ollm_scrollView.setVisibility(View.VISIBLE);
							btn_oil_affirm.setVisibility(View.VISIBLE);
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
	 * refueling/order reply: ret 3 paid in full by coupons, with the receipt in data; other non-zero:
	 * tn for UnionPay.
	 */
	private class HandlerListView extends HandlerEx {
		public HandlerListView(Context context, boolean isShowLoadding) {
			super(context, isShowLoadding);
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 2:
				String result = (String) msg.obj;
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						int ret = json.optInt("ret");
						// Coupons covered the whole amount, so UnionPay is skipped and the receipt
						// is shown at once.
						if (ret == 3) {
							showReceipt(json.optJSONObject("data"));
						} else if (ret != 0) {
							String token = json.optString("token");
							if (!TextUtils.isEmpty(token)) {
								UserInfo.getInstance(context).token = token;
							}
							String tn = json.optString("tn");
							// Saved before UnionPay starts because onActivityResult reads it back
							// from UserInfo for the report.
							if (!SystemUtil.isNull(tn)) {
								// onActivityResult reports the outcome with the saved tn.
								UserInfo.getInstance(context).tn = tn;
								UserInfo.getInstance(context).save();
								UPPayAssistEx.startPayByJAR((Activity) context, PayActivity.class, null, null,
										tn.trim(), "00");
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

	/** cardBA/result reply: ret, token and, after a success, the receipt in data. */
	private class HandlerResCode extends HandlerEx {
		public HandlerResCode(Context context, boolean isShowLoadding) {
			super(context, isShowLoadding);
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 2:
				String result = (String) msg.obj;
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						// getInt, unlike optInt, throws when ret is missing, and the catch then
						// drops the reply.
						int ret = json.getInt("ret");
						if (ret != 0) {
							String token = json.optString("token");
							if (!TextUtils.isEmpty(token)) {
								UserInfo.getInstance(context).token = token;
							}
							// Only a successful payment shows the receipt; after a fail or cancel,
							// the dialog opened in onActivityResult decides what happens to the
							// page.
							if (resCode == 1) {
								showReceipt(json.optJSONObject("data"));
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
		// CarRegionActivity answers with result code 1001 and the province in "region".
		if (requestCode == 1001) {
			if (resultCode == 1001 && data != null) {
				car_province.setText(data.getStringExtra("region"));
			}
			return;
		}
		// UnionPay: pay_result success, fail or cancel is reported as resCode 1, 2 or 3 with the
		// saved tn, as in PaymentActivity.
		if (data != null) {
			String payResult = data.getExtras().getString("pay_result");
			if (payResult.equalsIgnoreCase("success")) {
				resCode = 1;
				// The form is hidden at once, and the receipt appears when HandlerResCode gets the
				// report's reply.
				ollm_scrollView.setVisibility(View.GONE);
				btn_oil_affirm.setVisibility(View.GONE);
			} else if (payResult.equalsIgnoreCase("fail")) {
				resCode = 2;
			} else if (payResult.equalsIgnoreCase("cancel")) {
				resCode = 3;
			} else {
				// Any other pay_result value is not reported.
				return;
			}
			String url = "cardBA/result?uid=" + UserInfo.getInstance(context).uid + "&token="
					+ UserInfo.getInstance(context).token + "&tn=" + UserInfo.getInstance(context).tn
					+ "&resCode=" + resCode;
			// The loading indicator is shown only while a success is reported.
			new Thread(new HttpRunnable(url, new HandlerResCode(context, resCode == 1), context)).start();
			if (resCode != 1) {
				// 否 closes the page; 是 leaves it so the user can order again.
				PaymentDialog paymentDialog = new PaymentDialog(context,
						resCode == 2 ? "支付失败,是否重新支付？" : "您取消了支付,是否重新支付？", new PaymentDialogListener() {
							@Override
							public void onListClickRight(View view) {
							}

							@Override
							public void onListClickLeft(View view) {
								overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
								finish();
							}
						});
				paymentDialog.setS_left("否");
				paymentDialog.setS_right("是");
				paymentDialog.setCanceledOnTouchOutside(false);
				paymentDialog.show();
				SystemUtil.setDialogDisappear(paymentDialog, this);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
}
