/*
 * Checks the city picker and the three tabs of the main screen against the test backend, with
 * TestGeocoder shadowing the geocoder for every test in the class. The tests cover city choice
 * from a located fix, tab switching and the leave prompt, the home grids and notice, and the
 * discover list through a pull, a city change and a backend failure. They also cover the My tab
 * with and without a login.
 */
package cn.syveza.winnerc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.User;
import cn.syveza.view.NoScrollViewPager;

@Config(shadows = TestGeocoder.class)
public class MainScreensTest extends BackendTest {

	@Test
	public void cityChoiceOffersTheLocatedCityAndSavesThePickedOne() {
		// A GPS fix at 39.91, 116.40 becomes the last known location; the picker shows 北京 for it
		// and stores the latitude on the app user as the string 39.91.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.91);
		fix.setLongitude(116.40);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		CityActivity city = Robolectric.buildActivity(CityActivity.class).setup().get();
		ListView cities = (ListView) city.findViewById(R.id.city_lv);
		waitFor(() -> cities.getAdapter().getCount() == 9);
		TextView located = (TextView) city.findViewById(R.id.positioning_city);
		waitFor(() -> located.getText().toString().equals("北京"));
		assertEquals("39.91", user().latitude);

		// Row 5 of the nine is 上海: picking it sets the app user's city, saves it under select_city
		// in the user preferences and starts the main screen.
		cities.performItemClick(null, 5, 0);
		assertEquals("上海", user().select_city);
		assertEquals("上海", city.getSharedPreferences("user", Context.MODE_PRIVATE).getString("select_city", ""));
		started(city, NewMainActivity.class);
	}

	@Test
	public void mainScreenSwitchesTabsAndAsksBeforeLeaving() throws Exception {
		User known = loggedIn("13800000001");
		NewMainActivity main = mainScreen("北京");
		// The main screen sends its push token to the backend, which keeps it as ptoken.
		waitFor(() -> !known.data.optString("ptoken").isEmpty());
		assertEquals(user().XGToken, known.data.optString("ptoken"));

		NoScrollViewPager pager = (NoScrollViewPager) main.findViewById(R.id.new_viewpager);
		// RushClick moves the pager to page 1, and back returns to page 0 instead of leaving; a
		// second back on page 0 opens the leave dialog, whose payment_right button finishes the
		// activity.
		main.RushClick(null);
		assertEquals(1, pager.getCurrentItem());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, pager.getCurrentItem());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog leave = ShadowDialog.getLatestDialog();
		assertTrue(leave.isShowing());
		leave.findViewById(R.id.payment_right).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeShowsTheBackendsEntriesAndEachOpensItsScreen() {
		// With isShowDialog set, the home screen shows its notice dialog and clears the flag to 0.
		user().isShowDialog = 1;
		NewMainActivity main = mainScreen("北京");
		AdapterView<?> buttons = (AdapterView<?>) main.findViewById(R.id.btn_gridView);
		waitFor(() -> buttons.getAdapter() != null && buttons.getAdapter().getCount() == 8);
		assertEquals("北京", ((TextView) main.findViewById(R.id.main_city)).getText().toString());
		shadowOf(android.os.Looper.getMainLooper()).idle();

		tap(buttons, "加油");
		started(main, OilStoresActivity.class);
		// No user is logged in here, so the scan entry opens the login screen.
		tap(buttons, "扫一扫");
		started(main, LoginActivity.class);
		AdapterView<?> events = (AdapterView<?>) main.findViewById(R.id.event_gridView);
		tap(events, "新人礼包");
		Intent web = started(main, WebActivity.class);
		assertEquals("http://api.backend.example/page/newcomer.html", web.getStringExtra("url"));
		assertTrue(user().appMain.contains("newcomer"));
		TextView notice = null;
		// findViewById gives null for dialogs without hp_text, so the loop keeps the first dialog
		// that has it.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			notice = notice != null ? notice : (TextView) dialog.findViewById(R.id.hp_text);
		}
		assertEquals("沃闪付上线啦，绑定银行卡即可扫码付款", notice.getText().toString());
		assertEquals(0, user().isShowDialog);
	}

	@Test
	public void discoverListsTheChosenCitysEntriesAndFollowsAPullAndACityChange() throws Exception {
		NewMainActivity main = mainScreen("北京");
		main.RushClick(null);
		ListView entries = (ListView) main.findViewById(R.id.discover_list_view);
		waitFor(() -> entries.getAdapter() != null && entries.getAdapter().getCount() == 3);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// each row's picture comes from the backend (64 pixels wide, the placeholder 320)
		for (int i = 0; i < 3; i++) {
			ImageView picture = (ImageView) entries.getChildAt(i).findViewById(R.id.discover_item__iv);
			waitFor(() -> picture.getDrawable().getIntrinsicWidth() == 64);
		}
		// The third row opens the stores screen.
		entries.getChildAt(2).findViewById(R.id.discover_item_layout).performClick();
		started(main, OilStoresActivity.class);

		// A new 北京 entry on the backend appears after a pull on the list's parent, taking the
		// count from 3 to 4.
		backend.catalogue.getJSONArray("find").put(new JSONObject().put("city", "北京").put("name", "<b>新店</b>").put("imgFull", ""));
		pull((View) entries.getParent(), 400);
		waitFor(() -> entries.getAdapter().getCount() == 4);

		// Changing the app user's city and sending UpdateDiscover reloads the entries for 上海.
		user().select_city = "上海";
		main.sendBroadcast(new Intent("UpdateDiscover"));
		waitFor(() -> user().discoverData.contains("上海观影节"));

		// the backend fails: its error reply (ret 0) has no list, and the shown one stays
		int shown = entries.getAdapter().getCount();
		// An empty find value makes the backend answer with its error; the reply is stored as the
		// discover data, yet the adapter keeps its rows.
		backend.catalogue.put("find", "");
		main.sendBroadcast(new Intent("UpdateDiscover"));
		waitFor(() -> user().discoverData.contains("请求有误"));
		assertEquals(shown, entries.getAdapter().getCount());
	}

	@Test
	public void discoverStopsAskingWhenTheNetworkIsDown() {
		// With the backend stopped, two waits of 1.5 s each count the shown dialogs; equal counts
		// mean the failing requests add no dialog in the second window.
		backend.stop();
		mainScreen("北京").RushClick(null);
		int[] shown = new int[2];
		for (int i = 0; i < 2; i++) {
			long end = System.currentTimeMillis() + 1500;
			// The condition turns true by the clock alone, so waitFor serves as a pause here.
			waitFor(() -> System.currentTimeMillis() > end);
			shown[i] = ShadowDialog.getShownDialogs().size();
		}
		assertEquals(shown[0], shown[1]);
	}

	@Test
	public void myShowsTheLoginPromptOrTheUsersFiguresFromTheBackend() throws Exception {
		NewMainActivity main = mainScreen("北京");
		assertEquals(View.VISIBLE, main.findViewById(R.id.my_no_login_layout).getVisibility());
		main.findViewById(R.id.my_no_login_area).performClick();
		started(main, LoginActivity.class);

		User known = loggedIn("13800000002");
		// The values are set before the screen is built so that it loads them; pfee 5.5 shows with
		// two decimals as 5.50.
		known.data.put("point", 30).put("pfee", 5.5).put("flow", "200");
		main = mainScreen("北京");
		TextView fee = (TextView) main.findViewById(R.id.my_phone_fee_number);
		waitFor(() -> fee.getText().toString().equals("5.50"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.yes_login_layout).getVisibility());
		assertEquals("200", ((TextView) main.findViewById(R.id.my_flow_number)).getText().toString());
		assertEquals("13800000002", ((TextView) main.findViewById(R.id.my_user_name)).getText().toString());
		main.findViewById(R.id.my_kb_layout).performClick();
		started(main, KBPromptActivity.class);
	}
}
