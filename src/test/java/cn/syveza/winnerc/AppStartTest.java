/*
 * Robolectric tests of the start screen's two paths. With no saved user, it shows a three-page
 * guide whose button appears only on the last page, opens the city choice and stores code 12. With
 * code 12 and a city saved, it shows the version text and opens the main screen after a pause of
 * more than 1400 and at most 1600 ms.
 */
package cn.syveza.winnerc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.syveza.winnerc.entity.UserInfo;
import cn.syveza.winnerc.entity.UserInfoReset;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private Context context;

	@Before
	public void fresh() {
		// Runs before each test so that user data saved by an earlier test, such as code 12,
		// cannot decide which path the start screen takes.
		UserInfoReset.clear();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void newVersionShowsThreeGuidePagesThenCityChoiceAndIsRemembered() {
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		assertEquals(View.VISIBLE, start.findViewById(R.id.viewpager_layout).getVisibility());
		ViewPager pages = (ViewPager) start.findViewById(R.id.app_first_start);
		View button = start.findViewById(R.id.introduce_btn);
		assertEquals(3, pages.getAdapter().getCount());
		assertEquals(View.GONE, button.getVisibility());

		// Jumping to index 2 of 3 without animation and then idling the looper lets the
		// page-change handling run before the button is read.
		pages.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();

		assertEquals(CityActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		// The city choice is remembered as code 12 in the private "user" preferences, which is the
		// value the splash test saves in order to skip the guide.
		assertEquals(12, context.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("code", 0));
	}

	@Test
	public void splashShowsVersionAndOpensMainScreenAfterItsPause() {
		UserInfo user = UserInfo.getInstance(context);
		user.code = 12;
		user.select_city = "北京";
		user.save();

		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		assertEquals(View.VISIBLE, start.findViewById(R.id.app_layout).getVisibility());
		assertEquals("For android v2.1.0", ((TextView) start.findViewById(R.id.bv)).getText().toString());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertNull(shadowOf(start).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(NewMainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}
}
