package cn.syveza.winnerc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.unionpay.uppay.PayActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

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

	/** Lets the main looper run what is due now. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The main screen, the city chosen. */
	protected NewMainActivity mainScreen(String city) {
		user().select_city = city;
		user().save();
		return Robolectric.buildActivity(NewMainActivity.class).setup().get();
	}

	/** The main screen in 北京 with its My tab open. */
	protected NewMainActivity myTab() {
		NewMainActivity main = mainScreen("北京");
		main.MyClick(null);
		return main;
	}

	/** The text of the TextView with the id inside the view. */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of the TextView with the id on the screen. */
	protected static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** Taps what shows the text inside the view: the nearest view with a click listener around it. */
	protected static void tap(View root, String text) {
		View view = find(root, text);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The newest dialog on the screen whose payment_text shows the text, once there is one. */
	protected static Dialog dialog(String text) {
		Dialog[] found = new Dialog[1];
		waitFor(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				TextView view = dialog.isShowing() ? (TextView) dialog.findViewById(R.id.payment_text) : null;
				if (view != null && view.getText().toString().equals(text)) {
					found[0] = dialog;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Answers UnionPay's PayActivity that the screen started: "success" when told so, else the stand-in's answer (unpaid). */
	protected static void answerUnionPay(Activity from, Intent payIntent, boolean success) {
		if (success) {
			shadowOf(from).receiveResult(payIntent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
		} else {
			PayActivity standIn = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
			shadowOf(from).receiveResult(payIntent, shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
		}
	}

	/** A camera preview frame (NV21, 320x240) that shows a QR code of the text, or nothing. */
	private static byte[] frame(String text) throws Exception {
		byte[] nv21 = new byte[320 * 240 * 3 / 2];
		Arrays.fill(nv21, (byte) 255);
		if (text != null) {
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
			for (int y = 0; y < 200; y++) {
				for (int x = 0; x < 200; x++) {
					nv21[(y + 20) * 320 + x + 60] = code.get(x, y) ? 0 : (byte) 255;
				}
			}
		}
		return nv21;
	}

	/** Shows the scanner the code and returns the payment screen it opens, loaded. */
	protected PaymentActivity scanned(CaptureActivity capture, String code) throws Exception {
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(320, 240);
		camera.setParameters(parameters);
		shadowOf(camera).invokePreviewCallback(frame(null));
		assertNull(shadowOf(capture).peekNextStartedActivity());
		shadowOf(camera).invokePreviewCallback(frame(code));
		assertEquals(code, user().qrcode);
		assertTrue(capture.isFinishing());
		PaymentActivity pay = open(capture, PaymentActivity.class);
		waitFor(() -> pay.isFinishing() || pay.findViewById(R.id.btn_affirm).getVisibility() == View.VISIBLE);
		return pay;
	}

	/** The backend's answer to a request for the path. */
	protected static JSONObject get(String path) throws Exception {
		try (InputStream in = new URL("http://api.backend.example/" + path).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
