/*
 * Robolectric tests that drive the app's station, pump, merchant, store list and route screens
 * against the backend that BackendTest supplies, checking both what the screens show and what ends
 * up in the user's records. standAt must run first: it plants a GPS fix and runs CityActivity so
 * the user record holds it, and the distances and lists the tests expect come from that fix. The
 * other helpers tap the home grid, wait for adapters to reach an exact count, and follow the
 * intents one screen starts into the next. The pump tests go from the station list through the
 * form, the region picker's result, the coupon dialog and UnionPay's answer, then read the
 * transactions and coupons back from the user.
 */
package cn.syveza.winnerc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.unionpay.uppay.PayActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.CardsApi;
import backend.Payments;
import backend.User;
import cn.syveza.photoview.sample.ViewPagerActivity;

@Config(shadows = TestGeocoder.class)
public class StoresTest extends BackendTest {

	/** The phone stands at the place; the city choice takes the fix into the app, as at its start. */
	private void standAt(double lat, double lng) {
		// The fix is stored under GPS_PROVIDER, the same provider passed to setLastKnownLocation,
		// so a screen that asks for the last known GPS location gets these coordinates.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// setup() runs create, start and resume, so CityActivity handles the fix the way it would
		// when the app starts.
		Robolectric.buildActivity(CityActivity.class).setup();
		// This compares strings, so the wait ends only once the saved latitude reads the way
		// String.valueOf writes the double, for example "39.91" for 39.91.
		waitFor(() -> user().latitude.equals(String.valueOf(lat)));
		// The city is set only after the wait and then saved, so every screen built after this
		// call reads it.
		user().select_city = "北京";
		user().save();
	}

	/** Home's service button with the name, tapped. */
	private static NewMainActivity tapOnHome(String name) {
		// A new home screen is built on each call, so a tap never lands on a screen left over from
		// an earlier step.
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		AdapterView<?> buttons = (AdapterView<?>) main.findViewById(R.id.btn_gridView);
		// The loop below runs only once the grid holds exactly eight buttons.
		waitFor(() -> buttons.getAdapter() != null && buttons.getAdapter().getCount() == 8);
		for (int i = 0; i < buttons.getAdapter().getCount(); i++) {
			// With a null convertView the adapter inflates a fresh cell. Clicking it runs the
			// listener the adapter set on that cell, and every cell whose label matches is
			// clicked.
			View cell = buttons.getAdapter().getView(i, null, buttons);
			if (text(cell, R.id.fhbg_item_tv).equals(name)) {
				cell.findViewById(R.id.fhbg_layout).performClick();
			}
		}
		return main;
	}

	private static OilStoresActivity stations(int count) {
		OilStoresActivity stations = open(tapOnHome("加油"), OilStoresActivity.class);
		ListView list = (ListView) stations.findViewById(R.id.os_lv);
		// The adapter count includes header rows: with one header, three stations make a count of
		// 4.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == list.getHeaderViewsCount() + count);
		return stations;
	}

	/** The row of a list, past its headers. */
	private static View row(ListView list, int position) {
		// Position 0 is the first data row, so with one header it is adapter index 1.
		return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
	}

	private static View row(Activity a, int list, int position) {
		return row((ListView) a.findViewById(list), position);
	}

	/** All the text the view shows. */
	private static String shown(View v) {
		// A TextView, including subclasses such as Button, adds its text and a newline. Any other
		// view adds nothing of its own.
		StringBuilder all = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
		// The instanceof test sits in the loop condition, so the loop does not run for views that
		// are not ViewGroups and the recursion walks children depth-first in child order.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			all.append(shown(((ViewGroup) v).getChildAt(i)));
		}
		return all.toString();
	}

	private static GridView grid(Activity a, int id, int count) {
		GridView grid = (GridView) a.findViewById(id);
		// The wait ends only on the exact count, not on any count at or above it.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
		return grid;
	}

	/** The next screen started for a result (plain starts are passed over), which must be the one expected. */
	private static ShadowActivity.IntentForResult startedForResult(Activity from, Class<?> expected) {
		// The one-element array lets the lambda assign the result while the local variable itself
		// stays effectively final.
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		waitFor(() -> {
			ShadowActivity.IntentForResult next;
			// Activity.startActivity passes request code -1 to startActivityForResult, so plain
			// starts sit in this queue too. Each entry read here is removed, and the loop stops at
			// the first entry with a non-negative code or when the queue is empty, after which
			// waitFor tries again.
			while (started[0] == null && (next = shadowOf(from).getNextStartedActivityForResult()) != null) {
				started[0] = next.requestCode >= 0 ? next : null;
			}
			return started[0] != null;
		});
		// The screen started must be the expected class; any other class fails here instead of
		// later.
		assertEquals(expected.getName(), started[0].intent.getComponent().getClassName());
		return started[0];
	}

	/** The user at the pump of 中国石化东单加油站 (the nearest station), its form filled. */
	private OilMainActivity pumpReady(String amount) {
		// These coordinates put the three test stations nearby, the first at 1.6km.
		standAt(39.91, 116.40);
		OilStoresActivity stations = stations(3);
		row(stations, R.id.os_lv, 0).findViewById(R.id.oil_layout).performClick();
		OilMainActivity pump = open(stations, OilMainActivity.class);
		// Grid positions count from zero: 1 picks the second of three guns and marks, which the
		// order later names "(2号枪)", and 3 picks the last of four amounts.
		grid(pump, R.id.oil_gun_gridView, 3).performItemClick(null, 1, 0);
		grid(pump, R.id.oil_mark_gridView, 3).performItemClick(null, 1, 0);
		grid(pump, R.id.money_gridView, 4).performItemClick(null, 3, 0);
		((EditText) pump.findViewById(R.id.money_et)).setText(amount);

		// The province is chosen in CarRegionActivity, which the pump starts for a result.
		pump.findViewById(R.id.car_province_ll).performClick();
		ShadowActivity.IntentForResult asked = startedForResult(pump, CarRegionActivity.class);
		// The picker is built from the intent the pump sent, so it sees the same extras.
		CarRegionActivity region = Robolectric.buildActivity(CarRegionActivity.class, asked.intent).setup().get();
		grid(region, R.id.region_gridView, 9).performItemClick(null, 0, 0);
		// Picking a region must finish the picker, otherwise no result would come back.
		assertTrue(region.isFinishing());
		// The picker's result code and intent are handed back to the pump with the original
		// intent, as the system would return them. After this the province reads "京".
		shadowOf(pump).receiveResult(asked.intent, shadowOf(region).getResultCode(), shadowOf(region).getResultIntent());
		((EditText) pump.findViewById(R.id.license_plate_number_oil)).setText("A12345");
		return pump;
	}

	/** Picks the coupon of that name in the pump's coupon dialog. */
	private static void useCoupon(OilMainActivity pump, String name) {
		// The click opens the coupon dialog, which is then taken as the latest dialog shown.
		pump.findViewById(R.id.payment_coupon_tv).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView coupons = (ListView) dialog.findViewById(R.id.blend_dialog_nextview);
		for (int i = 0; i < coupons.getAdapter().getCount(); i++) {
			View coupon = coupons.getAdapter().getView(i, null, coupons);
			if (text(coupon, R.id.voucher_name1).equals(name)) {
				coupon.findViewById(R.id.pc_item_layout).performClick();
			}
		}
		// The cancel button only closes the dialog; the coupon picked above stays selected, as the
		// pump's coupon text then shows.
		dialog.findViewById(R.id.blend_dialog_cancle_btn).performClick();
	}

	@Test
	public void nearbyStationsOpenThePumpOrTheScannerAndTheirBanners() throws Exception {
		User u = loggedIn("13800000021");
		CardsApi.addCard(backend, u, "6222021234567890");
		standAt(39.91, 116.40);
		// Shared storage is mounted before the station list opens, so the navigation library path
		// is checked in that state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		OilStoresActivity stations = stations(3);
		// the navigation's native libraries are the app's own, not shared storage's
		assertTrue(ReflectionHelpers.<String>getField(BaiduNaviManager.getInstance(), "nativeLibraryPath").startsWith(stations.getFilesDir().getPath()));
		View first = row(stations, R.id.os_lv, 0);
		assertEquals("中国石化东单加油站", text(first, R.id.os_name));
		// "1.6km" is the distance from the fix 39.91, 116.40 set just above to the nearest
		// station.
		assertEquals("1.6km", text(first, R.id.os_distance));
		assertEquals(View.VISIBLE, first.findViewById(R.id.os_arrival).getVisibility());
		assertEquals("中国石油建国门加油站", text(row(stations, R.id.os_lv, 1), R.id.os_name));
		View scanOnly = row(stations, R.id.os_lv, 2);
		assertEquals("中国石化朝阳门加油站", text(scanOnly, R.id.os_name));
		// The third station's arrival view is hidden, and tapping that station opens the scanner,
		// not the pump.
		assertEquals(View.GONE, scanOnly.findViewById(R.id.os_arrival).getVisibility());
		ViewGroup banners = (ViewGroup) stations.findViewById(R.id.rmt_viewpager);
		assertEquals(View.VISIBLE, banners.getVisibility());
		// Idling the main looper runs work the banner pager has queued, so its first child exists
		// before it is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		banners.getChildAt(0).findViewById(R.id.imageview).performClick();
		Intent banner = started(stations, WebActivity.class);
		// The banner URL must carry the uid and token query parameters.
		assertTrue(banner.getStringExtra("url").matches("http://api.backend.example/page/oil_\\w+\\.html\\?uid=\\d+&token=\\w+"));

		first.findViewById(R.id.oil_layout).performClick();
		OilMainActivity pump = open(stations, OilMainActivity.class);
		// "did" arrives as an int extra; 101 is the first station's id.
		assertEquals(101, pump.getIntent().getIntExtra("did", 0));
		// opening another station closes the pump left open
		scanOnly.findViewById(R.id.oil_layout).performClick();
		CaptureActivity scanner = open(stations, CaptureActivity.class);
		// The pump left open must finish once the scanner opens.
		waitFor(pump::isFinishing);
		// the station's own code (the catalogue's merchants) pays it; the first coupon covers it all
		PaymentActivity pay = scanned(scanner, "winnerc:m:1003");
		assertEquals("商户名称：中国石化", text(pay, R.id.payment_activity_name));
		pay.findViewById(R.id.btn_affirm).performClick();
		// Paying with a coupon that covers the whole amount ends in the success dialog without a
		// UnionPay step.
		dialog("支付成功");
		assertEquals("朝阳门加油站", u.list("transactions").getJSONObject(0).getString("doorName"));
		assertEquals("paid", u.list("transactions").getJSONObject(0).getString("status"));
	}

	@Test
	public void theStationListIsEmptyFarFromStationsAndShowsWhereNoBannerIsServed() {
		// No test station is near this fix, so the empty view shows and the pull-to-refresh list
		// is hidden.
		standAt(22.54, 114.06);
		OilStoresActivity far = open(tapOnHome("加油"), OilStoresActivity.class);
		waitFor(() -> far.findViewById(R.id.os_data).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, far.findViewById(R.id.pull_to_refresh).getVisibility());

		standAt(31.23, 121.47);
		// The location city is set to Shanghai to match the fix, and the list then holds exactly
		// one station.
		user().location_city = "上海";
		user().save();
		OilStoresActivity shanghai = stations(1);
		assertEquals("中国石化人民广场加油站", text(row(shanghai, R.id.os_lv, 0), R.id.os_name));
		// No banner is served for Shanghai, so the pager is hidden.
		assertEquals(View.GONE, shanghai.findViewById(R.id.rmt_viewpager).getVisibility());
	}

	@Test
	public void fuelIsPaidAtThePumpWithACouponThroughUnionPayAndTheReceiptShows() throws Exception {
		User known = loggedIn("13800000022");
		CardsApi.addCard(backend, known, "6222021234567890");
		// The card is added before the pump opens, so the form shows it in masked form.
		OilMainActivity pump = pumpReady("153.20");
		assertEquals("中国石化东单加油站", text(pump, R.id.oil_name));
		assertEquals("京", text(pump, R.id.car_province));
		assertEquals("工商银行 6222 **** **** 7890", text(pump, R.id.card_number));
		useCoupon(pump, "加油代金券");
		// The selected coupon takes 10.00 off the amount.
		assertEquals("已选代金券1张,抵扣10.00元", text(pump, R.id.payment_coupon_tv));

		pump.findViewById(R.id.btn_oil_affirm).performClick();
		ShadowActivity.IntentForResult pay = startedForResult(pump, PayActivity.class);
		// true makes UnionPay report the payment as paid.
		answerUnionPay(pump, pay.intent, true);
		View receipt = pump.findViewById(R.id.oil_payment_layout);
		waitFor(() -> receipt.getVisibility() == View.VISIBLE);
		assertEquals("中国石化", text(receipt, R.id.oil_name));
		assertEquals("153.20", text(receipt, R.id.oil_practical_money));
		// 153.20 minus the 10.00 coupon leaves 143.20 to pay.
		assertEquals("143.20", text(receipt, R.id.oil_pay_money));
		JSONObject order = known.list("transactions").getJSONObject(0);
		assertEquals("paid", order.getString("status"));
		assertEquals("京A12345", order.getString("plate"));
		assertEquals("95#汽油 20.00升 (2号枪)", order.getJSONArray("items").getJSONObject(0).getString("name"));
		// Coupon status 1 marks the coupon as used.
		assertEquals(1, known.list("coupons").getJSONObject(0).getInt("status"));

		receipt.findViewById(R.id.btn_share).performClick();
		// The share page URL is built from the user's uid and token.
		assertEquals("http://api.backend.example/page/oil_share.html?uid=" + known.uid + "&token=" + known.token,
				started(pump, WebActivity.class).getStringExtra("url"));
	}

	@Test
	public void aCancelledPaymentGivesTheCouponBackAndCouponsCoveringAllPayAtOnce() throws Exception {
		User known = loggedIn("13800000023");
		// A 100 coupon on a 100 fill covers the whole amount, so the receipt shows at once with
		// 0.00 to pay and UnionPay is never started.
		JSONObject coupon = Payments.giveCoupon(known, 100, "加油满减券", "加油满100元可用");
		CardsApi.addCard(backend, known, "6222021234567890");
		OilMainActivity pump = pumpReady("100");
		useCoupon(pump, "加油满减券");
		pump.findViewById(R.id.btn_oil_affirm).performClick();
		waitFor(() -> pump.findViewById(R.id.oil_payment_layout).getVisibility() == View.VISIBLE);
		assertEquals("0.00", text(pump.findViewById(R.id.oil_payment_layout), R.id.oil_pay_money));
		assertEquals("paid", known.list("transactions").getJSONObject(0).getString("status"));
		// The status is read from the object giveCoupon returned, which the payment updates to 1.
		assertEquals(1, coupon.getInt("status"));

		// A second pump and payment for the same user; the cancelled order becomes transactions
		// index 0.
		OilMainActivity again = pumpReady("200");
		useCoupon(again, "加油代金券");
		again.findViewById(R.id.btn_oil_affirm).performClick();
		ShadowActivity.IntentForResult pay = startedForResult(again, PayActivity.class);
		// the stand-in UnionPay answers unpaid (cancel)
		answerUnionPay(again, pay.intent, false);
		// optJSONObject and optString let the wait poll safely before the order exists.
		waitFor(() -> known.list("transactions").optJSONObject(0).optString("status").equals("cancel"));
		// The cancelled order still records which coupon it used.
		assertEquals("c1", known.list("transactions").getJSONObject(0).getString("couponIds"));
		assertEquals("加油代金券", known.list("coupons").getJSONObject(1).getString("name"));
		// Cancelling puts the coupon back to status 0, so it can be used again.
		assertEquals(0, known.list("coupons").getJSONObject(1).getInt("status"));
		Dialog retry = ShadowDialog.getLatestDialog();
		assertEquals("您取消了支付,是否重新支付？", ((TextView) retry.findViewById(R.id.payment_text)).getText().toString());
		// The retry dialog's left button declines, and the pump closes.
		retry.findViewById(R.id.payment_left).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void withoutACardThePumpAsksToBindOne() throws Exception {
		loggedIn("13800000024");
		standAt(39.91, 116.40);
		OilStoresActivity stations = stations(3);
		// The user has no card, so the pump finishes and sends the user to add one.
		row(stations, R.id.os_lv, 1).findViewById(R.id.oil_layout).performClick();
		OilMainActivity pump = open(stations, OilMainActivity.class);
		waitFor(pump::isFinishing);
		// The extra "key" is "main" on that start.
		assertEquals("main", started(pump, AddCarkActivity.class).getStringExtra("key"));
	}

	/**
	 * sid and did are passed as strings and type as an int, the same shapes DataActivity sends.
	 */
	private static Intent shopIntent(String sid, String did, String name, int type) {
		return new Intent(RuntimeEnvironment.getApplication(), Hot_DetailsActivity.class).putExtra("sid", sid)
				.putExtra("did", did).putExtra("name", name).putExtra("type", type);
	}

	private static Hot_DetailsActivity details(Intent shop) {
		Hot_DetailsActivity details = Robolectric.buildActivity(Hot_DetailsActivity.class, shop).setup().get();
		// The scroll view becomes visible once the details have loaded.
		waitFor(() -> details.findViewById(R.id.hd_scroll).getVisibility() == View.VISIBLE);
		return details;
	}

	@Test
	public void aBrandsStoresOpenThePumpOrTheScannerAndItsStoreListCalls() throws Exception {
		loggedIn("13800000025");
		user().select_city = "北京";
		Hot_DetailsActivity details = details(shopIntent("1", "101", "中国石化", 3));
		// With type 3 the action button reads "去加油".
		assertEquals("去加油", ((TextView) details.findViewById(R.id.btn_hotd_affirm)).getText().toString());
		details.findViewById(R.id.btn_hotd_affirm).performClick();
		AlwaysStoresActivity brand = open(details, AlwaysStoresActivity.class);
		ListView stores = (ListView) brand.findViewById(R.id.os_lv);
		// This list has no header rows, so the count is the three stores alone.
		waitFor(() -> stores.getAdapter() != null && stores.getAdapter().getCount() == 3);
		assertEquals("中国石化门店", text(brand, R.id.os_tv_title));
		row(brand, R.id.os_lv, 0).findViewById(R.id.oil_layout).performClick();
		assertEquals(101, started(brand, OilMainActivity.class).getIntExtra("did", 0));
		row(brand, R.id.os_lv, 1).findViewById(R.id.oil_layout).performClick();
		started(brand, CaptureActivity.class);

		// The button text counts the brand's stores in the city: two.
		assertEquals("查看更多支持门店(2家)", text(details, R.id.hot_gd_tv));
		details.findViewById(R.id.hot_gd).performClick();
		StoreActivity list = open(details, StoreActivity.class);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.sh_xqlv)).getRefreshableView();
		// Two stores plus whatever header and footer rows the pull-to-refresh list adds.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == rows.getHeaderViewsCount() + 2 + rows.getFooterViewsCount());
		assertEquals("中国石化门店", text(list, R.id.store_title));
		View store = row(rows, 0);
		assertEquals("010-65101234", text(store, R.id.item_phone_number));
		store.findViewById(R.id.item_phone).performClick();
		// payment_right confirms the call in the dialog; the call intent goes out only after that.
		ShadowDialog.getLatestDialog().findViewById(R.id.payment_right).performClick();
		Intent call = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel://010-65101234", call.getDataString());

		// a brand with one store in the city lists it
		Hot_DetailsActivity single = details(shopIntent("2", "201", "中国石油", 3));
		single.findViewById(R.id.hot_gd).performClick();
		StoreActivity one = open(single, StoreActivity.class);
		ListView oneRow = ((PullToRefreshListView) one.findViewById(R.id.sh_xqlv)).getRefreshableView();
		// The wait accepts any count above headers and footers, because only the first row is
		// checked.
		waitFor(() -> oneRow.getAdapter() != null && oneRow.getAdapter().getCount() > oneRow.getHeaderViewsCount() + oneRow.getFooterViewsCount());
		assertEquals("对不起，没有商户电话", text(row(oneRow, 0), R.id.item_phone_number));
		// With a row listed, the empty view stays hidden.
		assertEquals(View.GONE, one.findViewById(R.id.sh_data).getVisibility());
	}

	@Test
	public void aMerchantShowsItsPicturesBanksBrandAndOffer() throws Exception {
		standAt(39.91, 116.40);
		DataActivity shops = open(tapOnHome("附近商户"), DataActivity.class);
		ListView list = (ListView) shops.findViewById(R.id.data_lv);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Position 1 is the second merchant, "中国石化".
		list.performItemClick(null, 1, 1);
		Hot_DetailsActivity details = open(shops, Hot_DetailsActivity.class);
		waitFor(() -> details.findViewById(R.id.hd_scroll).getVisibility() == View.VISIBLE);
		assertEquals("中国石化", text(details, R.id.hd_title));
		assertEquals("最近门店：中国石化东单加油站", text(details, R.id.hd_dm));
		assertEquals("1.6km", text(details, R.id.nd_juli));

		GridView banks = grid(details, R.id.hot_gridView, 2);
		assertEquals("工行信用卡加油满200元立减20元", text(details, R.id.hd_zk));
		// Choosing the second bank switches the offer text to that bank's offer.
		banks.performItemClick(null, 1, 1);
		assertEquals("建行龙卡加油每升优惠0.3元", text(details, R.id.hd_zk));

		ViewGroup pictures = (ViewGroup) details.findViewById(R.id.id_gallery);
		assertEquals(3, pictures.getChildCount());
		pictures.getChildAt(1).performClick();
		ActivityController<ViewPagerActivity> viewer = Robolectric.buildActivity(ViewPagerActivity.class,
				started(details, ViewPagerActivity.class)).setup();
		// Picture index 1 opens as "2/3", one-based out of three.
		assertEquals("2/3", text(viewer.get(), R.id.viewpager_image));
		// backed out of, so that the next merchant's pictures do not reach its pager
		viewer.pause().stop().destroy();

		details.findViewById(R.id.hot_ppxq).performClick();
		assertTrue(text(open(details, BrandActivity.class), R.id.br_xq).startsWith("中国石化销售有限公司"));
		details.findViewById(R.id.hd_youhui).performClick();
		assertEquals("工行信用卡加油满200元立减20元，每卡每月限2次。", text(open(details, OfferDetailsActivity.class), R.id.yhxq_xq));

		// a merchant without offers or card offers still shows its pictures
		backend.catalogue.getJSONArray("brands").getJSONObject(1).put("banks", new JSONArray());
		Hot_DetailsActivity noOffer = details(shopIntent("2", "201", "中国石油", 3));
		assertEquals("没有优惠内容", text(noOffer, R.id.hd_yhnr));
		// Without offers the gallery still shows that merchant's single picture.
		assertEquals(1, ((ViewGroup) noOffer.findViewById(R.id.id_gallery)).getChildCount());
	}

	@Test
	public void theWayToAMerchantIsTheRouteToItsStoreOrItsPlaceOnTheMap() {
		standAt(39.91, 116.40);
		// Shared storage is not mounted here, so the map button opens the map with the store's
		// coordinates.
		Hot_DetailsActivity noNavigation = details(shopIntent("1", "101", "中国石化", 3));
		noNavigation.findViewById(R.id.hd_map).performClick();
		MapActivity map = open(noNavigation, MapActivity.class);
		assertEquals("经度：116.4185\n纬度：39.9135", text(map, R.id.bmapView));

		// Once shared storage is mounted, the same button starts a route to the store instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Hot_DetailsActivity details = details(shopIntent("1", "101", "中国石化", 3));
		details.findViewById(R.id.hd_map).performClick();
		// The route screen starts after asynchronous work, so the test waits until something has
		// been started.
		waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
		NavigationActivity route = open(details, NavigationActivity.class);
		// The route is read from every TextView under the decor view, so it does not depend on
		// which view shows it.
		String shown = shown(route.getWindow().getDecorView());
		assertTrue(shown, shown.contains("终点：北京市东城区东单北大街1号"));
		assertTrue(shown, shown.contains("直线距离：1.6公里"));
	}

	private static boolean loading(Activity screen) {
		// Reads the screen's field named "progress" by reflection; the field must hold the Dialog.
		return ReflectionHelpers.<Dialog>getField(screen, "progress").isShowing();
	}

	@Test
	public void theWayFromAPhoneThatKnowsNoPlaceLeavesNoLoadingDialogUp() throws Exception {
		loggedIn("13800000026");
		user().select_city = "北京";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Hot_DetailsActivity details = details(shopIntent("1", "101", "中国石化", 3));
		details.findViewById(R.id.hd_map).performClick();
		assertFalse(loading(details));

		details.findViewById(R.id.btn_hotd_affirm).performClick();
		AlwaysStoresActivity brand = open(details, AlwaysStoresActivity.class);
		ListView stores = (ListView) brand.findViewById(R.id.os_lv);
		waitFor(() -> stores.getAdapter() != null && stores.getAdapter().getCount() == 3);
		row(brand, R.id.os_lv, 0).findViewById(R.id.oil_navigation_layout).performClick();
		assertFalse(loading(brand));

		details.findViewById(R.id.hot_gd).performClick();
		StoreActivity list = open(details, StoreActivity.class);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.sh_xqlv)).getRefreshableView();
		// Above 2 so that at least one store row lies past the header and footer rows.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2);
		// Position 1 is taken as the first store past the list's header.
		rows.performItemClick(null, 1, 1);
		assertFalse(loading(list));
	}

	@Test
	public void nearbyShopsAreListedByTypeAndOpenTheirDetails() {
		standAt(39.91, 116.40);
		DataActivity shops = open(tapOnHome("附近商户"), DataActivity.class);
		ListView list = (ListView) shops.findViewById(R.id.data_lv);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("物美超市", text(list.getAdapter().getView(0, null, list), R.id.hot_name));
		assertEquals("中国石化", text(list.getAdapter().getView(1, null, list), R.id.hot_name));
		AdapterView<?> types = (AdapterView<?>) shops.findViewById(R.id.data_type_listview);
		// Four shop types are offered.
		assertEquals(4, types.getAdapter().getCount());

		types.performItemClick(null, 2, 2);
		// Type 2 lists two shops, the second being "中国石油".
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("中国石油", text(list.getAdapter().getView(1, null, list), R.id.hot_name));
		types.performItemClick(null, 1, 1);
		// Type 1 has no shops, so the empty view shows.
		waitFor(() -> shops.findViewById(R.id.data_data).getVisibility() == View.VISIBLE);

		types.performItemClick(null, 3, 3);
		waitFor(() -> shops.findViewById(R.id.pull_to_refresh).getVisibility() == View.VISIBLE);
		list.performItemClick(null, 0, 0);
		Intent shop = started(shops, Hot_DetailsActivity.class);
		// The details intent carries sid and did as strings and type as the int 4.
		assertEquals("5", shop.getStringExtra("sid"));
		assertEquals("502", shop.getStringExtra("did"));
		assertEquals(4, shop.getIntExtra("type", 0));
	}
}
