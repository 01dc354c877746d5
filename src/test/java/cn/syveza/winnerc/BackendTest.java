package cn.syveza.winnerc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.User;
import cn.syveza.tools.MD5;
import cn.syveza.winnerc.entity.UserInfo;
import cn.syveza.winnerc.entity.UserInfoReset;

/** Runs the app's screens against a fresh backend replacement, which the app reaches as its HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		UserInfoReset.clear();
		backend = new Backend().start(0).useAsProxy();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	protected UserInfo user() {
		return UserInfo.getInstance(RuntimeEnvironment.getApplication());
	}

	/** A user that the backend knows, logged in on the phone. */
	protected User loggedIn(String phone) throws Exception {
		User user = backend.addUser(phone, MD5.Md5("abc123"));
		user().uid = user.uid;
		user().token = user.token;
		user().name = phone;
		user().save();
		return user;
	}

	/** Lets the main looper run until the condition holds: replies come from other threads. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Drags a finger down the view (up when dy is negative), as a pull to refresh or to load more. */
	protected static void pull(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		int from = dy > 0 ? 40 : 440;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int step = 1; step <= 10; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, 100, from + dy * step / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, from + dy, 0));
	}

	/** The screen that the activity started, which must be the one expected. */
	protected static Intent started(Activity from, Class<? extends Activity> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
		return intent;
	}

	/** Opens the screen that the activity started, which must be the one expected. */
	protected static <T extends Activity> T open(Activity from, Class<T> expected) {
		return Robolectric.buildActivity(expected, started(from, expected)).setup().get();
	}
}
