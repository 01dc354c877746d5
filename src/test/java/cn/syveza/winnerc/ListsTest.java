/*
 * Drives the message, coupon, points and share screens against the test backend. Each test logs a
 * user in and edits that user's backend record, its data map and named lists. It then opens the
 * screen from the My tab or directly, waits for the list to fill, and checks both what the screen
 * shows and what the backend record and the app's in-memory user now hold. SharingService replaces
 * the share client only in the test that declares it; in the invite test a share ends in the
 * failure toast.
 */
package cn.syveza.winnerc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.User;
import cn.syveza.utils.CodeDialog;
import cn.syveza.view.StickyListView.StickyListHeadersListView;

public class ListsTest extends BackendTest {

	/** A share client that shares: the tests' only way to a successful share. */
	@Implements(UMSocialService.class)
	public static class SharingService {
		/**
		 * Calls the listener's start and then its completion with status 200 at once, so the app's
		 * completion handling sees a success without any network.
		 */
		@Implementation
		protected void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
			listener.onStart();
			listener.onComplete(platform, 200, null);
		}
	}

	/**
	 * Builds one unread backend message numbered n whose url ends in m<n>.html, which the page
	 * check for message 12 below relies on.
	 */
	private static JSONObject message(int n) throws Exception {
		return new JSONObject().put("title", "消息" + n).put("time", "2026-12-02 10:00").put("img", "")
				.put("url", "http://api.backend.example/page/m" + n + ".html").put("content", "内容" + n).put("read", false);
	}

	@Test
	public void messagesComePagedOpenTheirPageAndAreReadOnceSent() throws Exception {
		// Nine messages, numbered 4 to 12, join what the backend already holds; the later count of
		// 12 shows it held three.
		User known = loggedIn("13800000011");
		for (int n = 4; n <= 12; n++) {
			known.add("messages", message(n));
		}
		NewMainActivity main = myTab();
		main.findViewById(R.id.my_message_layout).performClick();
		MessageActivity messages = open(main, MessageActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.message_lv);
		// The first page holds 10 rows, opening the list clears the app's new-message count, and
		// the last message added comes first.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		assertEquals(0, user().newMessage);
		assertEquals("消息12", title(list, 0));
		// Entry i of the backend list must be read exactly when i is below 10, so a page marks
		// only the messages it sends.
		for (int i = 0; i < known.list("messages").length(); i++) {
			assertEquals(i < 10, known.list("messages").getJSONObject(i).getBoolean("read"));
		}

		// Scrolling to the last row and pulling with a negative distance asks for the next page,
		// which brings the remaining two; the last row is one of the backend's own messages, now
		// read as well.
		list.setSelection(9);
		idle();
		pull(messages.findViewById(R.id.pull_to_refresh), -400);
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("积分怎么赚", title(list, 11));
		assertTrue(known.list("messages").getJSONObject(11).getBoolean("read"));

		// Tapping the first row opens its page with the user's uid and token appended as query
		// parameters, shows the message title and hides the share button.
		list.performItemClick(null, 0, 0);
		WebActivity web = open(messages, WebActivity.class);
		String page = "http://api.backend.example/page/m12.html?uid=" + known.uid + "&token=" + known.token;
		assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
		assertEquals("消息12", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.GONE, web.findViewById(R.id.share_btn).getVisibility());

		// A new phone-fee balance showing as 7.00 in a freshly opened My tab proves it reloaded;
		// the new-message marker stays hidden since all 12 messages were sent and marked read.
		known.data.put("pfee", 7.0);
		NewMainActivity restarted = myTab();
		waitFor(() -> text(restarted, R.id.my_phone_fee_number).equals("7.00"));
		assertEquals(View.GONE, restarted.findViewById(R.id.my_message_new).getVisibility());
	}

	/**
	 * Builds a fresh row view from the adapter instead of reading a child of the list, so rows off
	 * screen can be checked too.
	 */
	private static String title(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.message_item_title)).getText().toString();
	}

	@Test
	public void anEmptyMessageListShowsItsText() throws Exception {
		User known = loggedIn("13800000012");
		while (known.list("messages").length() > 0) {
			known.list("messages").remove(0);
		}
		NewMainActivity main = myTab();
		main.findViewById(R.id.my_message_layout).performClick();
		MessageActivity messages = open(main, MessageActivity.class);
		TextView empty = (TextView) messages.findViewById(R.id.message_text);
		// With no messages the empty text shows and the pull-to-refresh container is hidden.
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, messages.findViewById(R.id.pull_to_refresh).getVisibility());
	}

	@Test
	public void couponsListTheValidOnesAndACodeShowsItsBarcode() throws Exception {
		User known = loggedIn("13800000013");
		NewMainActivity main = myTab();
		main.findViewById(R.id.my_coupon_layout).performClick();
		CouponActivity coupons = open(main, CouponActivity.class);
		ListView list = (ListView) coupons.findViewById(R.id.coupon_lv);
		// The user's three valid coupons fill the list and set the app's coupon count; row 1 is
		// worth 20.00 and shows its use marker.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals(3, user().coupon_number);
		View cinema = list.getAdapter().getView(1, null, list);
		assertEquals("20.00", ((TextView) cinema.findViewById(R.id.coupon_item_money)).getText().toString());
		assertEquals(View.VISIBLE, cinema.findViewById(R.id.coupon_item_use).getVisibility());

		// a coupon without a code does nothing; one with a code shows the code's barcode, the screen brightened
		Dialog before = ShadowDialog.getLatestDialog();
		// Row 0 has no code, so the latest dialog is still the one seen before the tap.
		list.performItemClick(null, 0, 0);
		assertEquals(before, ShadowDialog.getLatestDialog());
		list.performItemClick(null, 1, 1);
		Dialog code = ShadowDialog.getLatestDialog();
		assertTrue(code instanceof CodeDialog && code.isShowing());
		// Showing the code sets the window brightness to full, 1f.
		assertEquals(1f, coupons.getWindow().getAttributes().screenBrightness, 0);
		assertEquals("券号:880012345678", ((TextView) code.findViewById(R.id.code_number)).getText().toString());
		assertEquals("请在影院前台出示券码", ((TextView) code.findViewById(R.id.code_message)).getText().toString());
		// The barcode bitmap's pixels go to ZXing, whose reader must recover the same coupon
		// number the text shows.
		Bitmap barcode = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.code_img)).getDrawable()).getBitmap();
		int[] pixels = new int[barcode.getWidth() * barcode.getHeight()];
		barcode.getPixels(pixels, 0, barcode.getWidth(), 0, 0, barcode.getWidth(), barcode.getHeight());
		BinaryBitmap read = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(barcode.getWidth(), barcode.getHeight(), pixels)));
		assertEquals("880012345678", new MultiFormatReader().decode(read).getText());

		// a coupon spent on a payment leaves the list at the next pull
		known.list("coupons").getJSONObject(0).put("status", 1);
		// Coupon 0 now has status 1 on the backend; a positive pull reloads the list, which drops
		// it, and the app's coupon count falls to 2 with it.
		pull(coupons.findViewById(R.id.pull_to_refresh), 400);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(2, user().coupon_number);
	}

	@Test
	public void pointsShowUnderMonthHeadersAndLoadMoreByTheFooter() throws Exception {
		User known = loggedIn("13800000014");
		// Nineteen January records of +5 raise the balance by 95; the shown 245 means it started
		// at 150, and the two records already held sort after the new ones.
		for (int day = 1; day <= 19; day++) {
			known.add("points", new JSONObject().put("time", String.format("2027-01-%02d", day)).put("remark", "消费奖励").put("number", "+5"));
			known.data.put("point", known.data.getInt("point") + 5);
		}
		NewMainActivity main = myTab();
		// The points page address comes with the user data the My tab loads, so the test waits for
		// it before opening the screen.
		waitFor(() -> user().integral_url != null && !user().integral_url.isEmpty());
		main.findViewById(R.id.my_integral_layout).performClick();
		IntegralActivity points = open(main, IntegralActivity.class);
		StickyListHeadersListView list = (StickyListHeadersListView) points.findViewById(R.id.integral_lv);
		// The first page is 20 rows: 19 January ones under one header and one December record
		// under another, hence the differing header ids at rows 18 and 19.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
		assertEquals("245", ((TextView) points.findViewById(R.id.integral_number)).getText().toString());
		assertEquals(245, user().integral_number);
		assertEquals("2027-01", header(list, 0));
		assertEquals("2026-12", header(list, 19));
		assertTrue(list.getAdapter().getHeaderId(18) != list.getAdapter().getHeaderId(19));

		// The footer is the wrapped list's last row, outside the sticky adapter; its load-more
		// area fetches the next page, here the one remaining November record.
		ListAdapter rows = list.getWrappedList().getAdapter();
		View footer = rows.getView(rows.getCount() - 1, null, list.getWrappedList());
		footer.findViewById(R.id.moredata_layout_big).performClick();
		waitFor(() -> list.getAdapter().getCount() == 21);
		assertEquals("2026-11", header(list, 20));
		assertEquals("注册奖励", ((TextView) list.getAdapter().getView(20, null, list).findViewById(R.id.integral_item_explain)).getText().toString());

		// Both buttons start WebActivity: the exchange page carries uid and token, and the
		// explanation page is checked by its title.
		points.findViewById(R.id.integral_exchange_btn).performClick();
		assertEquals("http://api.backend.example/page/point.html?uid=" + known.uid + "&token=" + known.token,
				started(points, WebActivity.class).getStringExtra("url"));
		points.findViewById(R.id.integral_explain_iv_btn).performClick();
		assertEquals("积分说明", started(points, WebActivity.class).getStringExtra("title"));
	}

	@Test
	public void anEmptyNextPageOfPointsKeepsOneFooter() throws Exception {
		// Eighteen new records plus the two held fill exactly one page of 20, so the wrapped list
		// has 21 rows with the footer at index 20.
		User known = loggedIn("13800000017");
		for (int day = 1; day <= 18; day++) {
			known.add("points", new JSONObject().put("time", "2027-01-01").put("remark", "消费奖励").put("number", "+5"));
		}
		IntegralActivity points = Robolectric.buildActivity(IntegralActivity.class).setup().get();
		ListView rows = ((StickyListHeadersListView) points.findViewById(R.id.integral_lv)).getWrappedList();
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 21);
		View footer = rows.getAdapter().getView(20, null, rows);
		// The next page is empty: the footer returns to its idle label and no second footer is
		// added, so the count stays 21.
		footer.findViewById(R.id.moredata_layout_big).performClick();
		waitFor(() -> text(footer, R.id.loadmore_foot_text).equals("点击加载更多"));
		assertEquals(21, rows.getAdapter().getCount());
	}

	/**
	 * Builds the header view for the row's section and reads its label, the month that row sorts
	 * under.
	 */
	private static String header(StickyListHeadersListView list, int position) {
		View head = list.getAdapter().getHeaderView(position, null, list);
		return ((TextView) head.findViewById(R.id.integral_listview_head_tv)).getText().toString();
	}

	@Test
	public void shareShowsTheInviteCodeAndGoesThroughTheShareClient() throws Exception {
		User known = loggedIn("13800000015");
		NewMainActivity main = myTab();
		waitFor(() -> ("identifyingCode" + known.uid).equals(user().codeUser));
		main.findViewById(R.id.my_share_layout).performClick();
		shareActivity share = open(main, shareActivity.class);
		// The invite page is loaded from a string rather than a URL, and that string must carry
		// the uid as its heading.
		String page = shadowOf((WebView) share.findViewById(R.id.share_webView_local)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("<h1>" + known.uid + "</h1>"));

		// The share button offers four platforms; without the SharingService shadow, sharing to
		// the second one ends in the failure toast.
		share.findViewById(R.id.share_btn).performClick();
		AlertDialog platforms = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(4, platforms.getListView().getCount());
		shadowOf(platforms).clickOnItem(1);
		idle();
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The umeng controller package must be instrumented for Robolectric to apply the
	 * SharingService shadow to UMSocialService.
	 */
	@Test
	@Config(shadows = SharingService.class, instrumentedPackages = "com.umeng.socialize.controller")
	public void aSharedOfferEarnsPointsOnlyTheFirstTime() throws Exception {
		User known = loggedIn("13800000016");
		Intent offer = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("from", "kfc")
				.putExtra("id", "oil-7").putExtra("prompt", "加油立减").putExtra("share_title", "加油")
				.putExtra("shareurl", "http://api.backend.example/page/oil.html").putExtra("title", "去加油")
				.putExtra("url", "http://api.backend.example/page/oil.html");
		WebActivity web = Robolectric.buildActivity(WebActivity.class, offer).setup().get();
		assertEquals("http://api.backend.example/page/oil.html", shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
		// shares copies the loop counter for the lambda, and the toast count must equal it, so
		// each pass waits for its own success toast rather than the previous one.
		for (int time = 1; time <= 2; time++) {
			web.findViewById(R.id.share_btn).performClick();
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
			int shares = time;
			waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()) && ShadowToast.shownToastCount() == shares);
		}
		// Only the first share pays: 150 plus one reward of 10 gives 160, and the records grow
		// from two to three with the share reward on top.
		assertEquals(160, known.data.getInt("point"));
		JSONArray records = known.list("points");
		assertEquals("分享奖励", records.getJSONObject(0).getString("remark"));
		assertEquals("+10", records.getJSONObject(0).getString("number"));
		assertEquals(3, records.length());
	}
}
