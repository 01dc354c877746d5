/*
 * Drives film ticketing on Robolectric against BackendTest's backend: from Home's film button to
 * the film list, a film's cinemas, a cinema's showings, the seat map and the payment screen. The
 * helpers give a user a card and optionally a coupon, turn row and column into a grid position,
 * and open the seat map and payment screen once loaded. The tests cover a coupon-assisted UnionPay
 * purchase whose seats then show as sold, and a seat another buyer takes while the form is open
 * and that is freed when that buyer cancels. They also cover the redirect to card binding and an
 * order fully covered by a coupon that skips UnionPay.
 */
package cn.syveza.winnerc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.unionpay.uppay.PayActivity;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.User;
import cn.syveza.winnerc.adapter.FilmCourteardAdapter;
import cn.syveza.winnerc.entity.FilmEntity;

/**
 * TestGeocoder is installed as a Robolectric shadow for these tests as well.
 */
@Config(shadows = TestGeocoder.class)
public class FilmTest extends BackendTest {

	/** A user with a card and, when money is over 0, a coupon of that many yuan. */
	private User buyer(String phone, int coupon) throws Exception {
		User u = loggedIn(phone);
		// The card's cid is 7, the same number the second test sends as cnoe when another buyer
		// orders directly.
		u.add("cards", new JSONObject().put("cid", 7).put("cno", "6222 **** 1234").put("number", "6222020000001234")
				.put("bankName", "工商银行").put("bankLogo", "").put("picBg", "").put("cardName", "借记卡")
				.put("platinum", 0).put("isDefault", 1).put("m", 0));
		if (coupon > 0) {
			// A coupon starts with status 0; the tests expect 1 once an order has used it.
			u.add("coupons", new JSONObject().put("couponId", "film" + coupon).put("status", 0).put("money", coupon)
					.put("name", "观影券").put("intro", "购票立减").put("time", "2026-12-31").put("color", "")
					.put("code", "").put("codeTip", "").put("m", coupon));
		}
		return u;
	}

	private static int seat(int row, int col) {
		// Converts 1-based row and column to a position in the 8-wide grid. For example, seat(3,
		// 6) = 2 × 8 + 5 = 21.
		return (row - 1) * 8 + col - 1;
	}

	/** The seat map of a showing in the 8-seat-wide 1号厅, loaded. */
	private static FilmSelectSeatActivity seats(Intent intent) {
		FilmSelectSeatActivity seats = Robolectric.buildActivity(FilmSelectSeatActivity.class, intent).setup().get();
		GridView map = (GridView) seats.findViewById(R.id.fss_gridView);
		// 48 cells is six rows of eight.
		waitFor(() -> map.getAdapter().getCount() == 48);
		return seats;
	}

	private static int seatPicture(FilmSelectSeatActivity seats, int position) {
		GridView map = (GridView) seats.findViewById(R.id.fss_gridView);
		ImageView picture = (ImageView) map.getAdapter().getView(position, null, map).findViewById(R.id.fss_item_seat);
		// Reports which drawable resource the seat shows. The tests read fss_no as sold,
		// fss_selected as picked and fss_no_selected as free.
		return shadowOf(picture.getDrawable()).getCreatedFromResId();
	}

	private static FilmPaymentActivity payment(FilmSelectSeatActivity seats) {
		seats.findViewById(R.id.btn_fss).performClick();
		FilmPaymentActivity pay = open(seats, FilmPaymentActivity.class);
		// Returns only once the confirm button has been made visible.
		waitFor(() -> pay.findViewById(R.id.btn_affirm).getVisibility() == View.VISIBLE);
		return pay;
	}

	@Test
	public void aFilmsSeatsArePickedPaidWithACouponAndThenShowAsSold() throws Exception {
		User u = buyer("13800000031", 20);
		user().select_city = "北京";
		// The city is chosen and saved before the main screen is built directly, skipping the city
		// screen.
		user().save();
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		GridView buttons = (GridView) main.findViewById(R.id.btn_gridView);
		waitFor(() -> buttons.getAdapter() != null && buttons.getAdapter().getCount() == 8);
		// Home has eight buttons, and the one at position 2 opens the film list.
		buttons.getAdapter().getView(2, null, buttons).findViewById(R.id.fhbg_layout).performClick();

		FilmHotActivity hot = open(main, FilmHotActivity.class);
		ListView films = ((PullToRefreshListView) hot.findViewById(R.id.fh_listview)).getRefreshableView();
		waitFor(() -> films.getAdapter() != null);
		// Item 1 of the pull-to-refresh list's adapter is the film, and the click uses that same
		// position.
		assertEquals("星际归途", ((FilmEntity) films.getAdapter().getItem(1)).getName());
		films.performItemClick(null, 1, 0);

		FilmCourtyardActivity film = open(hot, FilmCourtyardActivity.class);
		ListView cinemas = ((PullToRefreshListView) film.findViewById(R.id.fc_listview)).getRefreshableView();
		waitFor(() -> cinemas.getAdapter() != null);
		assertEquals("IMAX 3D", text(film, R.id.filmcourtyard_title_category));
		// Unwrapping the header adapter gives the cinema adapter, whose positions start at 0.
		FilmCourteardAdapter doors = (FilmCourteardAdapter) ((HeaderViewListAdapter) cinemas.getAdapter()).getWrappedAdapter();
		// nearest first from the centre of Beijing; the cinema whose only showing stopped selling has none left today
		assertEquals(3, doors.getCount());
		assertEquals("沃影城(王府井店)", doors.getItem(0).getName());
		assertEquals("长安影城(国贸店)", doors.getItem(1).getName());
		assertEquals("14:30 19:30", doors.getItem(0).getRecentScenes());
		View last = doors.getView(2, null, cinemas);
		assertEquals("近期场次：今天已无播放场次", ((TextView) last.findViewById(R.id.filmcourtyard_item_introduce)).getText().toString());
		// The list's positions count its header rows, so position 2 opens the first cinema, as the
		// next screen's name shows.
		cinemas.performItemClick(null, 2, 0);

		FilmHouseActivity cinema = open(film, FilmHouseActivity.class);
		ListView showings = (ListView) cinema.findViewById(R.id.fih_listview);
		waitFor(() -> showings.getAdapter() != null);
		assertEquals("沃影城(王府井店)", text(cinema, R.id.fih_name));
		assertEquals("星际归途 (IMAX 3D)", text(cinema, R.id.fih_film_name));
		assertEquals(2, showings.getAdapter().getCount());
		showings.getAdapter().getView(0, null, showings).findViewById(R.id.btn_filmhouse_item).performClick();

		// The intent is kept so the seat map can be opened again after the purchase.
		Intent toSeats = started(cinema, FilmSelectSeatActivity.class);
		FilmSelectSeatActivity seats = seats(toSeats);
		GridView map = (GridView) seats.findViewById(R.id.fss_gridView);
		// Seat 3排4座 is sold before this test starts.
		assertEquals(R.drawable.fss_no, seatPicture(seats, seat(3, 4)));
		map.performItemClick(null, seat(3, 6), 0);
		map.performItemClick(null, seat(3, 7), 0);
		assertEquals("已选2个座位(最多5个)", text(seats, R.id.tv_fss));
		assertEquals(R.drawable.fss_selected, seatPicture(seats, seat(3, 6)));
		assertEquals(R.drawable.fss_no_selected, seatPicture(seats, seat(3, 8)));

		// two tickets at 45 (80 before the cinema's discount), the coupon of 20 chosen first
		FilmPaymentActivity pay = payment(seats);
		assertEquals("(3排6座,3排7座)", text(pay, R.id.filmpayment_seats));
		assertEquals("工商银行 6222 **** 1234", text(pay, R.id.card_number));
		// Two tickets at 80 make 160.00. The cinema's price of 45 each gives 90.00, less the 20
		// coupon leaves 70.00, and 160.00 − 70.00 = 90.00 is the deduction.
		assertEquals("应收(元)：160.00", text(pay, R.id.payment_money_all));
		assertEquals("抵扣(元)：90.00", text(pay, R.id.payment_money_deduction));
		assertEquals("支付(元)：70.00", text(pay, R.id.payment_money_discount));
		pay.findViewById(R.id.btn_affirm).performClick();
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Intent payIntent = started(pay, PayActivity.class);
		JSONObject order = u.list("transactions").getJSONObject(0);
		assertEquals(order.getString("tn"), payIntent.getStringExtra("tn"));
		// The order already exists, unpaid, carrying the tn handed to UnionPay.
		assertEquals("unpaid", order.getString("status"));

		answerUnionPay(pay, payIntent, true);
		waitFor(() -> !text(pay, R.id.kfc_payment_CDkey).isEmpty());
		assertEquals(View.VISIBLE, pay.findViewById(R.id.film_payment_layout).getVisibility());
		assertEquals(order.getString("exCode"), text(pay, R.id.kfc_payment_CDkey));
		assertEquals("沃影城(王府井店)", text(pay, R.id.film_payment_shopname));
		assertEquals("3排6座", text(pay, R.id.film_payment_seat1));
		assertEquals("3排7座", text(pay, R.id.film_payment_seat2));
		// Only two seat slots are filled; the third is GONE.
		assertEquals(View.GONE, pay.findViewById(R.id.film_payment_seat3).getVisibility());
		assertEquals("70.00", text(pay, R.id.kfc_pay_money));
		assertEquals("paid", order.getString("status"));
		assertEquals(1, u.list("coupons").getJSONObject(0).getInt("status"));
		// A successful payment finishes the seat, cinema and film screens.
		waitFor(() -> seats.isFinishing() && cinema.isFinishing() && film.isFinishing());

		pay.findViewById(R.id.film_btn_share).performClick();
		assertEquals("http://api.backend.example/page/film.html", started(pay, WebActivity.class).getStringExtra("url"));

		FilmSelectSeatActivity again = seats(toSeats);
		// Reopening the same showing now draws the bought seats as sold.
		assertEquals(R.drawable.fss_no, seatPicture(again, seat(3, 6)));
		assertEquals(R.drawable.fss_no, seatPicture(again, seat(3, 7)));
		JSONObject orders = get("transaction?uid=" + u.uid + "&token=" + u.token + "&cpage=1&size=10");
		assertEquals(order.getString("id"), orders.getJSONArray("data").getJSONObject(0).getString("id"));
		assertEquals("沃影城(王府井店)", order.getString("name"));
	}

	@Test
	public void aSoldSeatCannotBeChosenNorOrdered() throws Exception {
		User other = buyer("13800000032", 0);
		User u = buyer("13800000033", 20);
		Intent intent = new Intent().putExtra("name", "星际归途 (IMAX 3D)").putExtra("time", "今天20:10英语")
				.putExtra("sceneId", "104").putExtra("tag", "IMAX 3D");
		FilmSelectSeatActivity seats = seats(intent);
		GridView map = (GridView) seats.findViewById(R.id.fss_gridView);
		map.performItemClick(null, seat(1, 1), 0);
		// Tapping the sold seat 1排1座 selects nothing, and the counter stays at 0.
		assertEquals("已选0个座位(最多5个)", text(seats, R.id.tv_fss));
		map.performItemClick(null, seat(1, 2), 0);
		FilmPaymentActivity pay = payment(seats);

		// someone else buys 1排2座 while the form is open
		JSONObject bought = get("movie/order?uid=" + other.uid + "&token=" + other.token + "&sceneId=104&seats="
				+ URLEncoder.encode("1排2座", "UTF-8") + "&cnoe=7&couponId=");
		assertEquals(1, bought.getInt("ret"));
		pay.findViewById(R.id.btn_affirm).performClick();
		// The backend refuses the now-sold seat. A toast asks for a new choice, no UnionPay
		// starts, no order is made and the coupon stays unused.
		waitFor(() -> "1排2座已售出，请重新选座".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(pay).peekNextStartedActivity());
		assertEquals(View.GONE, pay.findViewById(R.id.film_payment_layout).getVisibility());
		assertEquals(0, u.list("transactions").length());
		assertEquals(0, u.list("coupons").getJSONObject(0).getInt("status"));

		// the other buyer cancels at UnionPay: the seat is free again
		get("cardBA/result?uid=" + other.uid + "&token=" + other.token + "&tn=" + bought.getString("tn") + "&resCode=3");
		FilmSelectSeatActivity again = seats(intent);
		assertEquals(R.drawable.fss_no_selected, seatPicture(again, seat(1, 2)));
		assertEquals(R.drawable.fss_no, seatPicture(again, seat(1, 1)));
	}

	@Test
	public void withoutACardTheUserBindsOneAndCouponsCoveringThePricePayWithoutUnionPay() throws Exception {
		loggedIn("13800000034");
		Intent intent = new Intent().putExtra("name", "熊猫快递 (3D)").putExtra("time", "今天11:20国语")
				.putExtra("sceneId", "301").putExtra("tag", "3D").putExtra("seats", "2排3座");
		FilmPaymentActivity noCard = Robolectric.buildActivity(FilmPaymentActivity.class, intent).setup().get();
		// Without a card the payment screen finishes itself and sends the user to bind one, with
		// key Payment.
		waitFor(noCard::isFinishing);
		assertEquals("Payment", started(noCard, AddCarkActivity.class).getStringExtra("key"));

		User u = buyer("13800000035", 50);
		// The same intent again, now for a user with a card and a coupon of 50 for the single
		// seat.
		FilmPaymentActivity pay = Robolectric.buildActivity(FilmPaymentActivity.class, intent).setup().get();
		waitFor(() -> pay.findViewById(R.id.btn_affirm).getVisibility() == View.VISIBLE);
		assertEquals("支付(元)：0", text(pay, R.id.payment_money_discount));
		pay.findViewById(R.id.btn_affirm).performClick();
		waitFor(() -> pay.findViewById(R.id.film_payment_layout).getVisibility() == View.VISIBLE);
		assertNull(shadowOf(pay).peekNextStartedActivity());
		assertEquals("0.00", text(pay, R.id.kfc_pay_money));
		assertEquals("2排3座", text(pay, R.id.film_payment_seat1));
		// The showing time joins the transaction's time with the 11:20 from the intent's time
		// text.
		assertEquals(u.list("transactions").getJSONObject(0).getString("time") + " 11:20", text(pay, R.id.film_payment_time));
		assertEquals("paid", u.list("transactions").getJSONObject(0).getString("status"));
		assertFalse(text(pay, R.id.kfc_payment_CDkey).isEmpty());
		assertEquals(1, u.list("coupons").getJSONObject(0).getInt("status"));
	}
}
