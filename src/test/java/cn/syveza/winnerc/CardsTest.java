/*
 * End-to-end tests of bank cards, scanned payments and orders, each run against the backend that
 * BackendTest starts and a user it logs in. Helpers reach payment through the main screen's button
 * grid and the scanner. They answer the card-payment screen with success or with its own unpaid
 * result, and they drive the pick dialogs for cards and coupons. Tests compare what the screens
 * show with the backend's stored lists of binds, cards, coupons and transactions. Paid orders are
 * also created directly through the backend's order and result paths.
 */
package cn.syveza.winnerc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushManager;
import com.unionpay.uppay.PayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.CardsApi;
import backend.User;
import cn.syveza.view.HorizontalListView;
import cn.syveza.view.StickyListView.StickyListHeadersListView;
import cn.syveza.winnerc.entity.KBEntity;
import cn.syveza.winnerc.entity.MessageEntity;

/**
 * Registers TestGeocoder as a Robolectric shadow for every test in the class.
 */
@Config(shadows = TestGeocoder.class)
public class CardsTest extends BackendTest {
	/**
	 * QR texts of two merchants the backend knows: SHOP sells goods picked from a list, while
	 * CAR_WASH takes a single fixed amount of 30.
	 */
	private static final String SHOP = "winnerc:m:1001", CAR_WASH = "winnerc:m:1002";

	/** The main screen of the logged-in user, its My tab loaded. */
	private NewMainActivity main() {
		NewMainActivity main = myTab();
		// An empty isFirst is read as the My tab's data not having arrived yet, so clicks wait
		// until it is filled.
		waitFor(() -> !user().isFirst.isEmpty());
		return main;
	}

	/** UnionPay's screen that the activity started: the stand-in's answer, or success when told so. */
	private static void unionPay(Activity from, boolean success) {
		// The card-payment screen is started only after the app's own request returns, so this
		// waits for any started activity before checking that it is PayActivity.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		answerUnionPay(from, started(from, PayActivity.class), success);
	}

	/** Scans the code from Home's 扫一扫 and returns the payment screen it opens, loaded. */
	private PaymentActivity scan(String code) throws Exception {
		NewMainActivity main = main();
		GridView buttons = (GridView) main.findViewById(R.id.btn_gridView);
		// The grid fills after a reply; button 5 of its 8 is the scanner entry, and its click
		// target is the fhbg_layout inside the row view.
		waitFor(() -> buttons.getAdapter() != null && buttons.getAdapter().getCount() == 8);
		buttons.getAdapter().getView(5, null, buttons).findViewById(R.id.fhbg_layout).performClick();
		return scanned(open(main, CaptureActivity.class), code);
	}

	/** Confirms the picks in the open PickDialog. */
	private static void confirmPick() {
		// The confirm action of the pick dialog sits on the view with id blend_dialog_cancle_btn,
		// and the latest dialog is taken to be the open pick dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.blend_dialog_cancle_btn).performClick();
	}

	/** Taps a row of the open PickDialog (cards or coupons). */
	private static void pick(int row) {
		ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.blend_dialog_nextview);
		// Builds a fresh row view from the adapter and clicks it, so the row need not be laid out
		// on screen.
		rows.getAdapter().getView(row, null, rows).findViewById(R.id.pc_item_layout).performClick();
	}

	/** A paid order at the car wash, through the backend's paths. */
	private static void paidCarWash(User u) throws Exception {
		String who = "uid=" + u.uid + "&token=" + u.token;
		// order1 with an empty card number, no coupon and abid 0 creates a car-wash order and
		// returns its tn; result with resCode 1 then settles it and must answer ret 1, after which
		// the order is listed as paid.
		String tn = get("cardBA/order1?" + who + "&qrcode=" + CAR_WASH + "&cnoe=&couponId=&abid=0").getString("tn");
		assertEquals(1, get("cardBA/result?" + who + "&tn=" + tn + "&resCode=1").getInt("ret"));
	}

	@Test
	public void aCardIsBoundByUnionPayThenMadeTheDefaultShowsItsSpendingAndIsRemoved() throws Exception {
		User u = loggedIn("13800000041");
		NewMainActivity main = main();
		main.findViewById(R.id.my_kb_layout).performClick();
		KBPromptActivity cards = open(main, KBPromptActivity.class);
		ListView list = (ListView) cards.findViewById(R.id.kb_lv);
		cards.findViewById(R.id.card_package).performClick();
		// The card package button is only checked to start LinkWalletActivity; the flow goes on
		// from the card list with kb_below.
		started(cards, LinkWalletActivity.class);
		cards.findViewById(R.id.kb_below).performClick();

		AddCarkActivity bind = open(cards, AddCarkActivity.class);
		assertEquals("支付1分钱\n首次绑定，获得2元代金券奖励", text(bind, R.id.add_hint_tv));
		EditText number = (EditText) bind.findViewById(R.id.add_cark_number);
		number.setText("622202123456789");
		bind.findViewById(R.id.add_cark_btn_next).performClick();
		// A 15-digit number is refused with a toast before any payment starts.
		assertEquals("卡号错误", ShadowToast.getTextOfLatestToast());
		number.setText("6222021234567890123");
		// The field regroups the digits in fours as they are set, so 19 digits become 4+4+4+4+3.
		assertEquals("6222 0212 3456 7890 123", number.getText().toString());

		// the stand-in does not pay: the bind is cancelled and no card comes of it
		bind.findViewById(R.id.add_cark_btn_next).performClick();
		// The unpaid answer brings up a retry prompt; taking its right button leaves the first
		// bind stored as cancelled and no card added.
		unionPay(bind, false);
		dialog("您取消了支付，是否重新绑卡？").findViewById(R.id.payment_right).performClick();
		waitFor(() -> u.list("binds").optJSONObject(0).optString("status").equals("cancel"));
		assertEquals(0, u.list("cards").length());
		// the app takes the cancelled bind's answer before the person tries again
		long settled = System.currentTimeMillis() + 500;
		// Half a second of real time, with the looper idling, lets the cancelled bind's reply
		// arrive before the next tap.
		waitFor(() -> System.currentTimeMillis() > settled);

		bind.findViewById(R.id.add_cark_btn_next).performClick();
		unionPay(bind, true);
		// The card list holds one row more than there are cards, so one bound card gives 2, and
		// the count of 1 after unbinding fits the same rule.
		waitFor(() -> bind.isFinishing() && list.getAdapter().getCount() == 2);
		assertEquals(2, u.list("binds").length());
		// Both tries are kept as binds, and only the successful one earns the reward coupon named
		// in the hint.
		assertEquals("绑卡奖励代金券", u.list("coupons").getJSONObject(0).getString("name"));
		KBEntity card = (KBEntity) list.getAdapter().getItem(0);
		assertEquals("工商银行", card.getCardname());
		// Masking keeps the first four and last four digits, so 6222021234567890123 shows as 6222
		// **** **** 0123.
		assertEquals("6222 **** **** 0123", card.getCardnumber());
		assertEquals(0, card.getDefault());
		assertEquals("1", user().kb_number);
		assertEquals("6222 **** **** 0123", ((TextView) list.getChildAt(0).findViewById(R.id.kb_item2_number)).getText().toString());

		list.performItemClick(null, 0, 0);
		KBDetailsActivity details = open(cards, KBDetailsActivity.class);
		assertEquals("6222 **** **** 0123", text(details, R.id.kbdetails_number));
		// The default marker stays invisible until designation is confirmed in its dialog; then
		// the backend stores isDefault 1 and the list reloads with the card as default.
		assertEquals(View.INVISIBLE, details.findViewById(R.id.kbdetails_payment_card).getVisibility());
		details.findViewById(R.id.kbdetails_designate_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.payment_right).performClick();
		waitFor(() -> details.findViewById(R.id.kbdetails_payment_card).getVisibility() == View.VISIBLE);
		assertEquals(1, u.list("cards").getJSONObject(0).getInt("isDefault"));
		waitFor(() -> list.getAdapter().getItem(0) instanceof KBEntity && ((KBEntity) list.getAdapter().getItem(0)).getDefault() == 1);

		// its spending: a paid order, by month, with the kind of payment
		paidCarWash(u);
		details.findViewById(R.id.kbdetails_record).performClick();
		KBRecordActivity record = open(details, KBRecordActivity.class);
		StickyListHeadersListView spending = (StickyListHeadersListView) record.findViewById(R.id.kbrecord_lv);
		waitFor(() -> spending.getAdapter() != null);
		// Rows and headers are built straight from the adapter. The first header must show the
		// month the backend stored on the transaction, and the row shows the merchant, 30.00 and
		// the scan payment kind.
		View row = spending.getAdapter().getView(0, null, spending);
		assertEquals("沃洗车", ((TextView) row.findViewById(R.id.kbr_item_lv_name)).getText().toString());
		assertEquals("30.00", ((TextView) row.findViewById(R.id.kbr_item_lv_money)).getText().toString());
		assertEquals("扫码支付", ((TextView) row.findViewById(R.id.kbr_item_lv_type)).getText().toString());
		String month = u.list("transactions").getJSONObject(0).getString("month");
		assertEquals(month, ((TextView) spending.getAdapter().getHeaderView(0, null, spending).findViewById(R.id.kbr_hander_tv)).getText().toString());

		details.findViewById(R.id.kbdetails_relieve).performClick();
		// Unbinding asks for confirmation, closes the details screen and leaves only the list's
		// extra row.
		dialog("你是否要解绑此银行卡？").findViewById(R.id.payment_right).performClick();
		waitFor(() -> details.isFinishing() && list.getAdapter().getCount() == 1);
		assertEquals(0, u.list("cards").length());
	}

	@Test
	public void aScannedMerchantsGoodsArePaidWithCouponsAfterAnUnpaidTry() throws Exception {
		User u = loggedIn("13800000042");
		// The card is registered on the backend directly, so the scan reaches the payment screen
		// instead of the bind screen.
		CardsApi.addCard(backend, u, "6222021234567890");
		PaymentActivity pay = scan(SHOP);
		assertEquals("商户名称：沃便利超市", text(pay, R.id.payment_activity_name));
		assertEquals("工商银行 6222 **** **** 7890", text(pay, R.id.card_number));
		HorizontalListView goods = (HorizontalListView) pay.findViewById(R.id.payment_gridView);
		assertEquals(2, goods.getChildCount());
		// the first goods (2.50) and the first coupon (10 yuan) come chosen
		assertEquals("支付：0元", text(pay, R.id.payment_money_discount));
		assertEquals("抵扣：2.50元", text(pay, R.id.payment_money_deduction));

		// Tapping the second goods moves the choice to it. Its price of 12.00 follows from the
		// 24.00 total for two, and 12.00 less the 10 coupon is 2.00.
		goods.getChildAt(1).findViewById(R.id.item_pic).performClick();
		assertEquals("支付：2.00元", text(pay, R.id.payment_money_discount));
		// The plus button reloads the goods, so the count is read only after it shows 2.
		goods.getChildAt(1).findViewById(R.id.item_pic_add).performClick();
		waitFor(() -> "2".equals(((TextView) goods.getChildAt(1).findViewById(R.id.item_pic_number)).getText().toString()));
		goods.getChildAt(1).findViewById(R.id.item_pic).performClick();
		// Two at 12.00 make 24.00, and 24.00 less the 10 coupon is 14.00.
		assertEquals("支付：14.00元", text(pay, R.id.payment_money_discount));
		pay.findViewById(R.id.coupon_tv_click).performClick();
		// Adding the coupon in row 2 raises the deduction from 10.00 to 15.00, so that coupon is
		// worth 5, and 24.00 - 15.00 = 9.00.
		pick(2);
		confirmPick();
		assertEquals("支付：9.00元", text(pay, R.id.payment_money_discount));
		assertEquals("抵扣：15.00元", text(pay, R.id.payment_money_deduction));

		// the stand-in does not pay: the order is cancelled and its coupons come back
		pay.findViewById(R.id.btn_affirm).performClick();
		unionPay(pay, false);
		dialog("您取消了支付,是否重新支付？").findViewById(R.id.payment_right).performClick();
		// The newest transaction comes first in the list; after cancelling, it still names c1,c3
		// while the first coupon is back at status 0.
		JSONObject tried = u.list("transactions").getJSONObject(0);
		waitFor(() -> tried.optString("status").equals("cancel"));
		assertEquals("c1,c3", tried.getString("couponIds"));
		assertEquals(0, u.list("coupons").getJSONObject(0).getInt("status"));

		pay.findViewById(R.id.btn_affirm).performClick();
		unionPay(pay, true);
		// Waits for the success prompt before the stored order is read.
		dialog("支付成功");
		JSONObject order = u.list("transactions").getJSONObject(0);
		waitFor(() -> order.optString("status").equals("paid"));
		// The order stores the original 24.00, the coupon part 15.00 and the paid 9.00; coupons 0
		// and 2 turn to status 1 and coupon 1 stays at 0.
		assertEquals("24.00", order.getString("om"));
		assertEquals("15.00", order.getString("cm"));
		assertEquals("9.00", order.getString("m"));
		assertEquals(1, u.list("coupons").getJSONObject(0).getInt("status"));
		assertEquals(1, u.list("coupons").getJSONObject(2).getInt("status"));
		assertEquals(0, u.list("coupons").getJSONObject(1).getInt("status"));
		// The prompt's right button closes the payment screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.payment_right).performClick();
		assertTrue(pay.isFinishing());

		// the orders list holds the paid order alone
		NewMainActivity main = main();
		main.findViewById(R.id.my_indent_layout).performClick();
		IndentActivity orders = open(main, IndentActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.message_lv);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("沃便利超市", ((TextView) row.findViewById(R.id.indent_item_shop)).getText().toString());
		// The row shows the amount paid, 9.00, not the 24.00 before coupons.
		assertEquals("共1件商品，合计：￥9.00", ((TextView) row.findViewById(R.id.indent_item_paid_money)).getText().toString());
		row.findViewById(R.id.indent_item_layout).performClick();
		IndentDetailsActivity details = open(orders, IndentDetailsActivity.class);
		waitFor(() -> text(details, R.id.oil_name).equals("沃便利超市"));
		assertEquals("24.00", text(details, R.id.oil_practical_money));
		assertEquals("15.00", text(details, R.id.oil_deduction_money));
		ListView items = (ListView) details.findViewById(R.id.oil_listview);
		// The single item line carries the quantity, so two coffees show as x2.
		assertEquals("现磨咖啡 x2", ((TextView) items.getAdapter().getView(0, null, items).findViewById(R.id.op_name)).getText().toString());
	}

	@Test
	public void withoutACardTheUserBindsOneAndComesBackToTheMerchant() throws Exception {
		User u = loggedIn("13800000043");
		PaymentActivity pay = scan(SHOP);
		// With no card, the payment screen closes itself and starts the bind screen with key
		// "Payment", which tells the bind screen to return to the scanned merchant afterwards.
		assertTrue(pay.isFinishing());
		Intent toBind = started(pay, AddCarkActivity.class);
		assertEquals("Payment", toBind.getStringExtra("key"));
		AddCarkActivity bind = Robolectric.buildActivity(AddCarkActivity.class, toBind).setup().get();
		((EditText) bind.findViewById(R.id.add_cark_number)).setText("6228480000000001");
		bind.findViewById(R.id.add_cark_btn_next).performClick();
		unionPay(bind, true);
		waitFor(() -> u.list("cards").length() == 1);
		assertEquals("农业银行", u.list("cards").getJSONObject(0).getString("bankName"));
		bind.findViewById(R.id.addcark_back).performClick();
		// Back from the bind screen reopens payment for the same code, SHOP.
		assertEquals(SHOP, started(bind, PaymentActivity.class).getStringExtra("qrcode"));

		// a code that is no merchant's closes the payment screen
		PaymentActivity unknown = scan("http://example.com/");
		assertTrue(unknown.isFinishing());
		// An unknown code closes the payment screen and shows the unrecognised-code toast.
		assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void couponsThatCoverAllPayAtOnceAndASingleAmountMerchantTakesItsSum() throws Exception {
		User u = loggedIn("13800000044");
		CardsApi.addCard(backend, u, "6222021234567890");
		PaymentActivity pay = scan(SHOP);
		// The 10 coupon covers the 2.50 goods, so the order is paid at 0.00 right away and no
		// card-payment screen is started.
		pay.findViewById(R.id.btn_affirm).performClick();
		dialog("支付成功");
		waitFor(() -> u.list("transactions").length() == 1);
		JSONObject order = u.list("transactions").getJSONObject(0);
		assertEquals("paid", order.getString("status"));
		assertEquals("0.00", order.getString("m"));
		assertEquals("2.50", order.getString("cm"));
		assertNull(shadowOf(pay).peekNextStartedActivity());

		PaymentActivity wash = scan(CAR_WASH);
		// The car wash shows a fixed 30.0 with the goods list hidden, and the next coupon, worth
		// 20, leaves 10.00.
		assertEquals("金额：30.0元", text(wash, R.id.payment_money_all));
		assertEquals("普通洗车一次30元", text(wash, R.id.pay_tip));
		assertEquals(View.GONE, wash.findViewById(R.id.payment_listview_layout).getVisibility());
		// the 10-yuan coupon is spent: the 20-yuan one comes first
		assertEquals("支付：10.00元", text(wash, R.id.payment_money_discount));
		wash.findViewById(R.id.btn_affirm).performClick();
		unionPay(wash, true);
		// Waits for both the newest order being paid and two transactions in all, since the first
		// order is already paid.
		waitFor(() -> u.list("transactions").optJSONObject(0).optString("status").equals("paid")
				&& u.list("transactions").length() == 2);
		assertEquals("沃洗车", u.list("transactions").getJSONObject(0).getString("name"));
		assertEquals("10.00", u.list("transactions").getJSONObject(0).getString("m"));
	}

	@Test
	public void thePickedCardPaysAndAGoodsMonthlyLimitHolds() throws Exception {
		User u = loggedIn("13800000045");
		CardsApi.addCard(backend, u, "6222021234567890");
		CardsApi.addCard(backend, u, "6225880000004321");
		// The second card is made default directly in the stored data, yet the payment screen
		// still opens on the first card until row 1 is picked.
		u.list("cards").getJSONObject(1).put("isDefault", 1);
		PaymentActivity pay = scan(SHOP);
		assertEquals("工商银行 6222 **** **** 7890", text(pay, R.id.card_number));
		pay.findViewById(R.id.payment_card).performClick();
		pick(1);
		confirmPick();
		waitFor(() -> text(pay, R.id.card_number).equals("招商银行 6225 **** **** 4321"));
		HorizontalListView goods = (HorizontalListView) pay.findViewById(R.id.payment_gridView);
		goods.getChildAt(1).findViewById(R.id.item_pic_add).performClick();
		waitFor(() -> "2".equals(((TextView) goods.getChildAt(1).findViewById(R.id.item_pic_number)).getText().toString()));
		// the reload keeps the picked card
		assertEquals("招商银行 6225 **** **** 4321", text(pay, R.id.card_number));
		goods.getChildAt(1).findViewById(R.id.item_pic).performClick();
		pay.findViewById(R.id.btn_affirm).performClick();
		unionPay(pay, true);
		JSONObject order = u.list("transactions").getJSONObject(0);
		waitFor(() -> order.optString("status").equals("paid"));
		// The paid order records cid 2 and the picked card's masked text.
		assertEquals(2, order.getInt("cid"));
		assertEquals("招商银行 6225 **** **** 4321", order.getString("card"));

		// both coffees of the month are bought
		PaymentActivity again = scan(SHOP);
		HorizontalListView goods2 = (HorizontalListView) again.findViewById(R.id.payment_gridView);
		// With two coffees bought this month, the count shows 0 and tapping is refused with a
		// toast; the backend also answers ret 0 to a direct order1 and adds no transaction.
		assertEquals("0", ((TextView) goods2.getChildAt(1).findViewById(R.id.item_pic_number)).getText().toString());
		goods2.getChildAt(1).findViewById(R.id.item_pic).performClick();
		assertEquals("您本月的购买次数已用完", ShadowToast.getTextOfLatestToast());
		JSONObject refused = get("cardBA/order1?uid=" + u.uid + "&token=" + u.token + "&qrcode=" + SHOP + "&cnoe=1&abid=12&couponId=&number=1");
		assertEquals(0, refused.getInt("ret"));
		assertEquals(1, u.list("transactions").length());
	}

	@Test
	public void ordersComePagedRefreshAndOpenTheirDetails() throws Exception {
		User u = loggedIn("13800000046");
		CardsApi.addCard(backend, u, "6222021234567890");
		// Eleven paid orders make one more than the first page of ten.
		for (int i = 0; i < 11; i++) {
			paidCarWash(u);
		}
		// an order not paid is not listed
		get("cardBA/order1?uid=" + u.uid + "&token=" + u.token + "&qrcode=" + CAR_WASH + "&cnoe=&couponId=&abid=0");
		NewMainActivity main = main();
		main.findViewById(R.id.my_indent_layout).performClick();
		IndentActivity orders = open(main, IndentActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.message_lv);
		// The first page holds 10 even though there are 11 paid orders and 1 unpaid one.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("沃洗车", ((TextView) first.findViewById(R.id.indent_item_shop)).getText().toString());
		assertEquals("共1件商品，合计：￥30.00", ((TextView) first.findViewById(R.id.indent_item_paid_money)).getText().toString());
		ListView goods = (ListView) first.findViewById(R.id.indent_item_listview);
		View wash = goods.getAdapter().getView(0, null, goods);
		assertEquals("普通洗车", ((TextView) wash.findViewById(R.id.indent_listview_item_name)).getText().toString());
		assertEquals("x1", ((TextView) wash.findViewById(R.id.indent_listview_item_number)).getText().toString());

		View pulled = orders.findViewById(R.id.pull_to_refresh);
		// Scrolled to the last row, an upward drag of 400 pixels loads the next page, bringing the
		// count to 11.
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		pull(pulled, -400);
		waitFor(() -> list.getAdapter().getCount() == 11);
		paidCarWash(u);
		// After one more paid order, a downward drag at the top refreshes back to a first page of
		// 10, headed by the newest transaction.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		pull(pulled, 400);
		waitFor(() -> list.getAdapter().getCount() == 10);
		String newest = u.list("transactions").getJSONObject(0).getString("id");
		assertEquals(newest, ((MessageEntity) list.getAdapter().getItem(0)).getId());

		list.getAdapter().getView(0, null, list).findViewById(R.id.indent_item_layout).performClick();
		IndentDetailsActivity details = open(orders, IndentDetailsActivity.class);
		// The details are read only once the scroll view turns visible, after the reply has filled
		// them.
		waitFor(() -> details.findViewById(R.id.share_scrollView).getVisibility() == View.VISIBLE);
		JSONObject order = u.list("transactions").getJSONObject(0);
		assertEquals("沃洗车", text(details, R.id.oil_name));
		assertEquals("东直门店", text(details, R.id.oil_shop));
		assertEquals(order.getString("orderId"), text(details, R.id.oil_indent_number));
		assertEquals("工商银行 6222 **** **** 7890", text(details, R.id.oil_card_number));
		assertEquals("30.00", text(details, R.id.oil_pay_money));
		ListView items = (ListView) details.findViewById(R.id.oil_listview);
		assertEquals(1, items.getAdapter().getCount());
		assertEquals("普通洗车", ((TextView) items.getAdapter().getView(0, null, items).findViewById(R.id.op_name)).getText().toString());
	}

	@Test
	public void aSeventhCardTakesABackgroundToo() throws Exception {
		User u = loggedIn("13800000047");
		for (int i = 0; i < 7; i++) {
			CardsApi.addCard(backend, u, "622202123456789012" + i);
		}
		KBPromptActivity cards = Robolectric.buildActivity(KBPromptActivity.class).setup().get();
		ListView list = (ListView) cards.findViewById(R.id.kb_lv);
		// Seven cards plus the extra row give 8; row 6 shows the card added first, whose suffix 0
		// gives the last four 0120.
		waitFor(() -> list.getAdapter().getCount() == 8);
		assertEquals("6222 **** **** 0120", text(list.getAdapter().getView(6, null, list), R.id.kb_item2_number));
	}

	@Test
	public void anOrderOpenedFromItsPushShowsItsItemsOnce() throws Exception {
		User u = loggedIn("13800000048");
		CardsApi.addCard(backend, u, "6222021234567890");
		paidCarWash(u);
		String id = u.list("transactions").getJSONObject(0).getString("id");
		// The order id is carried both as an extra and inside the push library's custom-content
		// JSON.
		Intent push = new Intent().putExtra("id", id).putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, "{\"orderId\":\"" + id + "\"}");
		IndentDetailsActivity details = Robolectric.buildActivity(IndentDetailsActivity.class, push).setup().get();
		// both replies are in once both loading dialogs are gone
		waitFor(() -> ShadowDialog.getShownDialogs().size() == 2 && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		// One item row means the two replies did not add the items twice.
		assertEquals(1, ((ListView) details.findViewById(R.id.oil_listview)).getAdapter().getCount());
	}

	@Test
	public void aCardsSpendingAsksAgainForAPageThatCameEmpty() throws Exception {
		User u = loggedIn("13800000049");
		CardsApi.addCard(backend, u, "6222021234567890");
		for (int i = 0; i < 50; i++) {
			paidCarWash(u);
		}
		// Opens the spending screen directly for card id 1.
		KBRecordActivity record = Robolectric.buildActivity(KBRecordActivity.class, new Intent().putExtra("cid", 1)).setup().get();
		StickyListHeadersListView spending = (StickyListHeadersListView) record.findViewById(R.id.kbrecord_lv);
		// All 50 orders arrive in the first load.
		waitFor(() -> spending.getAdapter() != null && spending.getAdapter().getCount() == 50);
		View more = ReflectionHelpers.getField(record, "moredata");
		more.findViewById(R.id.moredata_layout_big).performClick();
		// A tap with nothing more hides the load-more row. A new paid order and another tap then
		// bring 51, so an empty page does not stop later requests.
		waitFor(() -> more.findViewById(R.id.moredata_layout).getVisibility() == View.GONE);
		paidCarWash(u);
		more.findViewById(R.id.moredata_layout_big).performClick();
		waitFor(() -> spending.getAdapter().getCount() == 51);
	}
}
