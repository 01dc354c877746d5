/*
 * Drives dinner ordering on Robolectric against the backend that BackendTest stands up. A GPS fix
 * and the city screen lead to Home, whose 点餐 button opens the restaurant list, then a menu, then
 * the payment screen. The helpers build that path in order and each test chains them, with the
 * field main keeping the main screen for later steps. The tests check card prices and coupon use,
 * the UnionPay hand-off or its absence for cash and fully covered orders, the way to card binding,
 * and two menu-row cases.
 */
package cn.syveza.winnerc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.CardsApi;
import backend.Payments;
import backend.User;
import cn.syveza.view.LoopViewPager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.unionpay.uppay.PayActivity;
import cn.syveza.winnerc.adapter.KFCActivityAdapter;
import cn.syveza.winnerc.entity.KFCEntity;

/**
 * TestGeocoder is installed as a Robolectric shadow for every test in this class.
 */
@Config(shadows = TestGeocoder.class)
public class DinnerTest extends BackendTest {

	/** By the card restaurant in Wangfujing; the cash one in Qianmen is 2 km away, the one in Shanghai far. */
	private static final double WANGFUJING_LAT = 39.9150, WANGFUJING_LNG = 116.4100;

	/**
	 * Set by restaurantsNear so a test can return to the main screen after paying, as the first
	 * test does to open its orders list.
	 */
	private NewMainActivity main;

	/** A logged-in user with an ICBC card and the coupons every new user gets. */
	private User customer(String phone) throws Exception {
		User known = loggedIn(phone);
		// The card that is added is also marked as the default with isDefault 1.
		CardsApi.addCard(backend, known, "6222021234567890").put("isDefault", 1);
		return known;
	}

	/** From the start: the phone stands there, the located city is picked and Home's 点餐 lists the restaurants near. */
	private KFCStoresActivity restaurantsNear(double lat, double lng, int count) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CityActivity city = Robolectric.buildActivity(CityActivity.class).setup().get();
		TextView located = (TextView) city.findViewById(R.id.positioning_city);
		// The located city's label is filled in asynchronously, so the click waits until it reads
		// 北京.
		waitFor(() -> located.getText().toString().equals("北京"));
		located.performClick();
		main = open(city, NewMainActivity.class);
		AdapterView<?> buttons = (AdapterView<?>) main.findViewById(R.id.btn_gridView);
		// Home must have its buttons, and the user record's kb_number must no longer be "0". The
		// card-binding test treats "0" as no card counted, so without this wait the menu could ask
		// to bind a card.
		waitFor(() -> buttons.getAdapter() != null && buttons.getAdapter().getCount() > 0 && !user().kb_number.equals("0"));
		idle();
		tap(buttons, "点餐");
		KFCStoresActivity stores = open(main, KFCStoresActivity.class);
		ListView doors = (ListView) stores.findViewById(R.id.kfcs_lv);
		// The list holds one row more than there are restaurants. Position 0 is not a restaurant,
		// so the nearest one sits at position 1.
		waitFor(() -> doors.getAdapter() != null && doors.getAdapter().getCount() == 1 + count);
		return stores;
	}

	/** The nearest restaurant's menu, opened from the list. */
	private KFCMainActivity menuOfNearest(KFCStoresActivity stores, int dishes) {
		ListView doors = (ListView) stores.findViewById(R.id.kfcs_lv);
		// The click goes to the row's kfcs_layout, not to the list item, and position 1 is the
		// nearest restaurant.
		doors.getAdapter().getView(1, null, doors).findViewById(R.id.kfcs_layout).performClick();
		KFCMainActivity menu = open(stores, KFCMainActivity.class);
		ListView list = (ListView) menu.findViewById(R.id.kfcm_lv);
		// Returns only once the menu shows exactly the given number of dishes.
		waitFor(() -> list.getAdapter().getCount() == dishes);
		return menu;
	}

	/** Taps the dish's add button (选购, then +) the given number of times. */
	private static void add(KFCMainActivity menu, int dish, int times) {
		ListView list = (ListView) menu.findViewById(R.id.kfcm_lv);
		for (int i = 0; i < times; i++) {
			// A fresh row is built for each tap so that it reflects the count after the previous
			// tap.
			View row = list.getAdapter().getView(dish, null, list);
			// The first tap uses kfc_item_add_add (选购) and every later tap uses kfc_item_add (+).
			// With times 2 that is one of each.
			row.findViewById(i == 0 ? R.id.kfc_item_add_add : R.id.kfc_item_add).performClick();
		}
	}

	@Test
	public void aCardRestaurantsOrderIsPaidThroughUnionPayAndGivesThePickupCode() throws Exception {
		User known = customer("13800000091");
		JSONArray banners = backend.catalogue.getJSONObject("dinner").getJSONArray("banner");
		// Appends a copy of the first banner so the pager loops over three pages.
		banners.put(banners.get(0));
		KFCStoresActivity stores = restaurantsNear(WANGFUJING_LAT, WANGFUJING_LNG, 2);
		// the three banners loop: the pager keeps only the pages about the one shown
		LoopViewPager pager = (LoopViewPager) stores.findViewById(R.id.kfc_viewpager);
		// Jumping between item 4 and item 1 five times, then asserting at most five children,
		// checks that pages are not piling up.
		for (int lap = 0; lap < 5; lap++) {
			pager.setCurrentItem(4, false);
			pager.setCurrentItem(1, false);
			idle();
		}
		assertTrue(pager.getChildCount() <= 5);
		ListView doors = (ListView) stores.findViewById(R.id.kfcs_lv);
		View nearest = doors.getAdapter().getView(1, null, doors);
		assertEquals("肯德基(王府井店)", text(nearest, R.id.kfcs_name));
		// The restaurant 64 m away shows metres and the one about 2 km away shows kilometres to
		// one decimal.
		assertEquals("64m", text(nearest, R.id.kfcs_distance));
		assertEquals("2.1km", text(doors.getAdapter().getView(2, null, doors), R.id.kfcs_distance));
		nearest.findViewById(R.id.kfcs_navigation_layout).performClick();
		idle();
		Intent route = started(stores, NavigationActivity.class);
		// Navigating from the nearest row starts NavigationActivity with that restaurant's street
		// address as the route node's name.
		assertEquals("北京市东城区王府井大街138号", ((BNRoutePlanNode) route.getSerializableExtra("routePlanNode")).getName());
		// the navigation's native libraries are the app's own, not shared storage's
		assertTrue(ReflectionHelpers.<String>getField(BaiduNaviManager.getInstance(), "nativeLibraryPath").startsWith(stores.getFilesDir().getPath()));

		// The Wangfujing menu lists three dishes.
		KFCMainActivity menu = menuOfNearest(stores, 3);
		assertEquals("肯德基(王府井店)", text(menu, R.id.kfcm_name));
		View burger = ((ListView) menu.findViewById(R.id.kfcm_lv)).getAdapter().getView(0, null, null);
		assertEquals("￥19.50", text(burger, R.id.kfc_item_money));
		assertEquals("工商银行", text(burger, R.id.kfc_item_privilege1));
		// Each dish shows its list price and the bank's price. The burger costs 19.50 at list and
		// 16.50 with an ICBC card.
		assertEquals("￥16.50", text(burger, R.id.kfc_item_privilege1_money));
		// Two burgers and one of the second dish. From the asserted totals, that is 39.00 + 12.00
		// = 51.00 at list and 33.00 + 10.00 = 43.00 at card prices.
		add(menu, 0, 2);
		add(menu, 1, 1);
		menu.findViewById(R.id.btn_kfcm_affirm).performClick();
		KFCPaymentActivity payment = open(menu, KFCPaymentActivity.class);
		TextView toPay = (TextView) payment.findViewById(R.id.payment_money_discount);
		waitFor(() -> toPay.getText().length() > 0);
		assertEquals("应收(元)：51.00", text(payment, R.id.payment_money_all));
		// the ICBC card's prices (43.00), less the first coupon (10.00), chosen for the user
		assertEquals("支付(元)：33.00", toPay.getText().toString());
		// The deduction is list total minus amount paid: 51.00 − 33.00 = 18.00.
		assertEquals("抵扣(元)：18.00", text(payment, R.id.payment_money_deduction));

		payment.findViewById(R.id.btn_affirm).performClick();
		// Confirming asks the backend for a UnionPay transaction number. The test waits until the
		// user record holds it before checking the started PayActivity.
		waitFor(() -> !user().tn.isEmpty());
		Intent payIntent = started(payment, PayActivity.class);
		assertEquals(user().tn, payIntent.getStringExtra("tn"));
		answerUnionPay(payment, payIntent, true);
		TextView code = (TextView) payment.findViewById(R.id.kfc_payment_CDkey);
		waitFor(() -> code.getText().length() > 0);
		JSONObject order = known.list("transactions").getJSONObject(0);
		// After a successful UnionPay answer, the pickup code shown is the exCode of the user's
		// first transaction.
		assertEquals(order.getString("exCode"), code.getText().toString());
		assertEquals("paid", order.getString("status"));
		assertEquals("支付成功", text(payment, R.id.kfc_payment_status));
		assertEquals("33.00", text(payment, R.id.kfc_pay_money));
		// Status 1 marks the coupon as used by this order.
		assertEquals(1, known.list("coupons").getJSONObject(0).getInt("status"));
		// Paying finishes the menu screen.
		assertTrue(menu.isFinishing());
		payment.findViewById(R.id.kfc_wechat).performClick();
		idle();
		// This test installs no sharing shadow, so sharing to WeChat ends in the 分享失败 toast. The
		// cash test installs ListsTest.SharingService and gets a success.
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.my_indent_layout).performClick();
		IndentActivity orders = open(main, IndentActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.message_lv);
		// The order just paid is the one entry in My's order list.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
	}

	@Test
	@Config(shadows = ListsTest.SharingService.class, instrumentedPackages = "com.umeng.socialize.controller")
	public void aCashRestaurantGivesTheCodeWithoutUnionPayAndReportsASuccessfulShare() throws Exception {
		User known = customer("13800000092");
		// This fix is nearest to the Qianmen cash restaurant, whose menu has two dishes.
		KFCMainActivity menu = menuOfNearest(restaurantsNear(39.8990, 116.3980, 2), 2);
		assertEquals("老北京炸酱面(前门店)", text(menu, R.id.kfcm_name));
		add(menu, 0, 1);
		add(menu, 1, 1);
		menu.findViewById(R.id.btn_kfcm_affirm).performClick();
		KFCPaymentActivity payment = open(menu, KFCPaymentActivity.class);
		TextView toPay = (TextView) payment.findViewById(R.id.payment_money_discount);
		waitFor(() -> toPay.getText().length() > 0);
		assertEquals("应收(元)：19.00", toPay.getText().toString());
		// For a cash restaurant the amount reads 应收 rather than 支付, and the button reads 确认提交.
		assertEquals("确认提交", text(payment, R.id.btn_affirm));
		((EditText) payment.findViewById(R.id.payment_invoice_et)).setText("不要香菜");

		payment.findViewById(R.id.btn_affirm).performClick();
		// Confirming opens a dialog, and its payment_right button submits the order.
		ShadowDialog.getLatestDialog().findViewById(R.id.payment_right).performClick();
		TextView code = (TextView) payment.findViewById(R.id.kfc_payment_CDkey);
		waitFor(() -> code.getText().length() > 0);
		// No activity is started, so the cash order never reaches UnionPay.
		assertNull(shadowOf(payment).getNextStartedActivity());
		JSONObject order = known.list("transactions").getJSONObject(0);
		// Here the code is shown with the 兑换码 prefix, unlike the card order's bare code.
		assertEquals("兑换码" + order.getString("exCode"), code.getText().toString());
		assertEquals("下单成功", text(payment, R.id.kfc_payment_status));
		assertEquals("请前往领餐处现金支付19.00元", text(payment, R.id.kfc_payment_money));
		// The text typed into the invoice field is stored as the order's remark.
		assertEquals("不要香菜", order.getString("remark"));
		assertEquals("paid", order.getString("status"));

		int points = known.data.getInt("point");
		payment.findViewById(R.id.kfc_qq).performClick();
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful QQ share adds 10 points to the user's record.
		assertEquals(points + 10, known.data.getInt("point"));
	}

	@Test
	public void couponsThatPayItAllLeaveNothingForUnionPay() throws Exception {
		User known = customer("13800000093");
		// The extra 100-yuan coupon is more than the dish costs, so nothing is left to pay.
		Payments.giveCoupon(known, 100, "百元代金券", "全场通用");
		KFCMainActivity menu = menuOfNearest(restaurantsNear(WANGFUJING_LAT, WANGFUJING_LNG, 2), 3);
		add(menu, 2, 1);
		menu.findViewById(R.id.btn_kfcm_affirm).performClick();
		KFCPaymentActivity payment = open(menu, KFCPaymentActivity.class);
		TextView toPay = (TextView) payment.findViewById(R.id.payment_money_discount);
		waitFor(() -> toPay.getText().length() > 0);
		// The amount is shown as a bare 0 on the form but as 0.00 on the result at kfc_pay_money.
		assertEquals("支付(元)：0", toPay.getText().toString());

		payment.findViewById(R.id.btn_affirm).performClick();
		TextView code = (TextView) payment.findViewById(R.id.kfc_payment_CDkey);
		waitFor(() -> code.getText().length() > 0);
		// The order is marked paid without PayActivity being started.
		assertNull(shadowOf(payment).getNextStartedActivity());
		assertEquals("支付成功", text(payment, R.id.kfc_payment_status));
		assertEquals("0.00", text(payment, R.id.kfc_pay_money));
		assertEquals("paid", known.list("transactions").getJSONObject(0).getString("status"));
	}

	@Test
	public void anOrderWithoutACardLeadsToBindingOne() throws Exception {
		User known = customer("13800000094");
		KFCMainActivity menu = menuOfNearest(restaurantsNear(WANGFUJING_LAT, WANGFUJING_LNG, 2), 3);
		add(menu, 0, 1);
		// the card was removed after the My tab counted it: pricing the order answers ret 2
		known.list("cards").remove(0);
		menu.findViewById(R.id.btn_kfcm_affirm).performClick();
		KFCPaymentActivity payment = open(menu, KFCPaymentActivity.class);
		waitFor(payment::isFinishing);
		// The payment screen finishes itself, passing key Payment to the binding screen, and no
		// transaction is created.
		assertEquals("Payment", started(payment, AddCarkActivity.class).getStringExtra("key"));
		assertEquals(0, known.list("transactions").length());

		// with no card counted, the menu asks first
		user().kb_number = "0";
		menu.findViewById(R.id.btn_kfcm_affirm).performClick();
		assertEquals("您还没有绑定银行卡，是否绑卡？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.payment_text));
		ShadowDialog.getLatestDialog().findViewById(R.id.payment_right).performClick();
		// The key tells the binding screen who sent the user: main from the menu's dialog, Payment
		// from the payment screen.
		assertEquals("main", started(menu, AddCarkActivity.class).getStringExtra("key"));
	}

	@Test
	public void aDishWithoutBankOffersIsListedWithTheRest() throws Exception {
		loggedIn("13800000095");
		backend.catalogue.getJSONObject("dinner").getJSONArray("restaurants").getJSONObject(1)
				.getJSONArray("menu").getJSONObject(1).put("actBank", new JSONArray());
		// The menu is opened straight from an intent with id 302, skipping the city and store
		// screens.
		KFCMainActivity menu = Robolectric.buildActivity(KFCMainActivity.class, new Intent().putExtra("id", 302)).setup().get();
		ListView list = (ListView) menu.findViewById(R.id.kfcm_lv);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// A dish with no bank offers still gets its row. The privilege label becomes INVISIBLE,
		// keeping its space, rather than GONE.
		assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.kfc_item_privilege1).getVisibility());
	}

	@Test
	public void aRecycledMenuRowShowsNoPriceForADishWithout() {
		KFCEntity priced = new KFCEntity();
		priced.setMoney("19.50");
		KFCActivityAdapter dishes = new KFCActivityAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(priced, new KFCEntity()));
		// The priced row's view is passed back as the convertView for a dish with no money. Its
		// price text must become empty instead of keeping 19.50.
		assertEquals("", text(dishes.getView(1, dishes.getView(0, null, null), null), R.id.kfc_item_money));
	}
}
