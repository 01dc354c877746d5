/*
 * Robolectric tests that drive the account screens as a user would, against the backend the tests
 * set up. They cover registration, login, session expiry, resetting and changing the password,
 * logout, feedback, the settings rows, the gesture password, the update check and the external
 * apps. Helpers type into fields, click and wait for a toast, confirm dialogs and draw gestures
 * with touch events. Results are checked on both sides: the user() state and preferences of the
 * app, and the backend's maps (smsCodes, usersByPhone, each User's pwd, token and data).
 */
package cn.syveza.winnerc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.User;
import cn.syveza.tools.MD5;
import cn.syveza.winnerc.entity.UserInfoReset;

import com.syveza.pattern.CreateGesturePasswordActivity;
import com.syveza.pattern.LockPatternView;
import com.syveza.pattern.UnlockGesturePasswordActivity;

/**
 * Every test runs with TestGeocoder registered as a Robolectric shadow.
 */
@Config(shadows = TestGeocoder.class)
public class AccountTest extends BackendTest {

	/**
	 * Sets user().code before opening the main screen through the base helper with a city name.
	 */
	private NewMainActivity mainScreen() {
		user().code = 12;
		return mainScreen("北京");
	}

	/** Settings, opened from the My tab. */
	private SettingActivity settings() {
		// Settings is reached the way a user reaches it, through the setting row of the My tab.
		NewMainActivity main = mainScreen();
		main.findViewById(R.id.my_setting_layout).performClick();
		return open(main, SettingActivity.class);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks and waits for the toast that the click leads to. */
	private static void clickForToast(View view, String toast) {
		// Reset first, so a toast left over from an earlier step cannot end the wait.
		ShadowToast.reset();
		view.performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void confirm(String question) {
		// Clicks payment_right in the dialog that shows the given question.
		dialog(question).findViewById(R.id.payment_right).performClick();
	}

	/** Draws a gesture through the dots (numbered 0-8, row by row) with one finger. */
	private static void draw(Activity activity, int id, int... dots) {
		// Runs pending main-looper work first, so the view is laid out and its width and height
		// are not zero.
		shadowOf(Looper.getMainLooper()).idle();
		LockPatternView view = (LockPatternView) activity.findViewById(id);
		float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
		long t = SystemClock.uptimeMillis();
		// Sends dots.length + 1 events, so at least one dot is needed: DOWN on the first dot, a
		// MOVE to each following dot, and UP at the last dot again. For example, dots 0, 1, 2 give
		// DOWN 0, MOVE 1, MOVE 2, UP 2.
		for (int i = 0; i <= dots.length; i++) {
			int dot = dots[Math.min(i, dots.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Dot n lies at column n % 3 and row n / 3; dot 5 is row 1, column 2, at (2.5w, 1.5h).
			// Event times are 30 ms apart.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, action, (dot % 3 + 0.5f) * w, (dot / 3 + 0.5f) * h, 0));
		}
	}

	/**
	 * Registration from the login screen. The code the backend issued is typed in, and afterwards
	 * the backend must store the MD5 of the password while the app holds the same uid and token.
	 */
	@Test
	public void aNewUserRegistersWithTheSmsCodeAndIsLoggedIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.lg_zc).performClick();
		RegisterActivity register = open(login, RegisterActivity.class);
		register.findViewById(R.id.user_agreement_tv).performClick();
		assertEquals("http://api.agreement.example/protocol.html?a=3", started(register, WebActivity.class).getStringExtra("url"));

		type(register, R.id.r_sjh, "13900000001");
		clickForToast(register.findViewById(R.id.r_sjyzm), "验证码已发送");
		// One second of looper time moves the resend countdown on by one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("请等待(59)", text(register, R.id.r_sjyzm));
		type(register, R.id.r_yzm, backend.smsCodes.get("13900000001"));
		type(register, R.id.r_dlmm, "abc123");
		type(register, R.id.r_zfmm, "abc123");
		register.findViewById(R.id.r_zc).performClick();
		waitFor(register::isFinishing);
		open(register, NewMainActivity.class);

		User known = backend.usersByPhone.get("13900000001");
		assertEquals(MD5.Md5("abc123"), known.pwd);
		assertEquals(known.uid, user().uid);
		assertEquals(known.token, user().token);
		UserInfoReset.clear(); // the next start reads the saved login
		assertTrue(user().isLogin);
	}

	/**
	 * Each step fills in the field behind the last failure, so only the next rule can fail. At the
	 * end nothing may be registered and the screen must still be open.
	 */
	@Test
	public void registerKeepsToThePasswordRulesTheAgreementAndTheCode() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		View code = register.findViewById(R.id.r_sjyzm), done = register.findViewById(R.id.r_zc);
		type(register, R.id.r_sjh, "1390000");
		clickForToast(code, "手机号格式不正确");
		backend.addUser("13900000002", MD5.Md5("abc123"));
		type(register, R.id.r_sjh, "13900000002");
		clickForToast(code, "该手机号已注册，请直接登录");
		// A number that is refused must not be given a code.
		assertNull(backend.smsCodes.get("13900000002"));

		type(register, R.id.r_sjh, "13900000003");
		type(register, R.id.r_yzm, "000000");
		// The password and its repeat match in each case, so only the length or character rule
		// paired with it can fail.
		String[][] cases = { { "abc12", "密码长度6-16位" }, { "123456", "不能只输入数字" }, { "abcdef", "不能只输入字母" } };
		for (String[] c : cases) {
			type(register, R.id.r_dlmm, c[0]);
			type(register, R.id.r_zfmm, c[0]);
			clickForToast(done, c[1]);
		}
		type(register, R.id.r_zfmm, "abc124");
		clickForToast(done, "两次输入密码不一致");
		type(register, R.id.r_zfmm, "abcdef");
		type(register, R.id.r_dlmm, "abc123");
		type(register, R.id.r_zfmm, "abc123");
		// The agreement row toggles: this click withdraws agreement and the next one gives it
		// again.
		register.findViewById(R.id.user_agreement_layout).performClick();
		clickForToast(done, "须同意用户协议才可完成注册");
		register.findViewById(R.id.user_agreement_layout).performClick();
		// A code now exists for the number, so the typed 000000 is checked against it and refused.
		backend.sendCode("13900000003");
		clickForToast(done, "验证码错误");
		assertFalse(backend.usersByPhone.containsKey("13900000003"));
		assertFalse(register.isFinishing());
	}

	/**
	 * The login checks run in order, then a good login follows; My must show the backend fee with
	 * two decimals, 5.5 as 5.50.
	 */
	@Test
	public void loginChecksThePasswordAndRefreshesMy() throws Exception {
		User known = backend.addUser("13900000004", MD5.Md5("abc123"));
		known.data.put("pfee", 5.5);
		user().select_city = "北京";
		ActivityController<NewMainActivity> screen = Robolectric.buildActivity(NewMainActivity.class).setup();
		NewMainActivity main = screen.get();
		main.findViewById(R.id.my_no_login_area).performClick();
		LoginActivity login = open(main, LoginActivity.class);
		View enter = login.findViewById(R.id.btn_enter);
		clickForToast(enter, "手机号不能为空");
		type(login, R.id.et_fid, "139000");
		clickForToast(enter, "手机号格式不正确");
		type(login, R.id.et_fid, "13900000005");
		clickForToast(enter, "密码不能为空");
		type(login, R.id.et_pwd, "abc123");
		clickForToast(enter, "该手机号尚未注册");
		type(login, R.id.et_fid, "13900000004");
		type(login, R.id.et_pwd, "abc124");
		clickForToast(enter, "密码错误");
		assertFalse(login.isFinishing());
		assertEquals("", user().uid);

		type(login, R.id.et_pwd, "abc123");
		enter.performClick();
		waitFor(login::isFinishing);
		assertEquals(known.uid, user().uid);
		assertEquals(known.token, user().token);
		TextView fee = (TextView) main.findViewById(R.id.my_phone_fee_number);
		waitFor(() -> fee.getText().toString().equals("5.50"));
		// Pausing and resuming lets the main screen switch to the logged-in layout and phone
		// number.
		screen.pause().resume();
		assertEquals(View.VISIBLE, main.findViewById(R.id.yes_login_layout).getVisibility());
		assertEquals("13900000004", ((TextView) main.findViewById(R.id.my_user_name)).getText().toString());
	}

	/**
	 * After the token changes on the backend, feedback and password change must each show the
	 * expiry toast, open LoginActivity exactly once and leave the backend as it was.
	 */
	@Test
	public void anExpiredSessionOpensTheLoginScreenOnce() throws Exception {
		User known = loggedIn("13900000006");
		SettingActivity settings = settings();
		// the main screen's own requests are answered before the session ends
		waitFor(() -> !known.data.optString("ptoken").isEmpty() && user().codeUser.endsWith(known.uid));
		known.token = backend.newToken(); // logged in on another phone
		settings.findViewById(R.id.setting_feedback_layout).performClick();
		FeedBackActivity feedback = open(settings, FeedBackActivity.class);
		type(feedback, R.id.fb_fknr, "好用");
		clickForToast(feedback.findViewById(R.id.btn_feed), "登录已过期，请重新登录");
		assertTrue(feedback.isFinishing());
		started(feedback, LoginActivity.class);
		assertNull(shadowOf(feedback).getNextStartedActivity());
		assertEquals(0, known.list("comments").length());

		settings.findViewById(R.id.my_modify_password_layout).performClick();
		ChangePasswordActivity change = open(settings, ChangePasswordActivity.class);
		type(change, R.id.cp_jmm, "abc123");
		type(change, R.id.cp_xmm, "xyz789");
		type(change, R.id.cp_zxmm, "xyz789");
		clickForToast(change.findViewById(R.id.cp_qr), "登录已过期，请重新登录");
		started(change, LoginActivity.class);
		assertNull(shadowOf(change).getNextStartedActivity());
		assertEquals(MD5.Md5("abc123"), known.pwd);
	}

	/**
	 * The session is already dead when the main screen opens, yet the My figures stored in user()
	 * must stay on screen.
	 */
	@Test
	public void aSessionEndedElsewhereOpensOneLoginScreenAndMyKeepsItsFigures() throws Exception {
		User known = loggedIn("13900000015");
		known.token = backend.newToken();
		user().phone_fee = "5.50";
		user().integral_number = 30;
		user().select_city = "北京";
		ActivityController<NewMainActivity> screen = Robolectric.buildActivity(NewMainActivity.class).setup();
		NewMainActivity main = screen.get();
		// ptoken/update and userMain/1 each open the login screen, which takes both as one
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		started(main, LoginActivity.class);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		started(main, LoginActivity.class);
		// LoginActivity is declared singleTop, and that is what lets the two starts land on one
		// screen.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, main.getPackageManager()
				.getActivityInfo(new ComponentName(main, LoginActivity.class), 0).launchMode);
		screen.pause().resume();
		main.MyClick(null);
		assertEquals("5.50", text(main, R.id.my_phone_fee_number));
		assertEquals("30", text(main, R.id.my_indent_number));
	}

	@Test
	public void logOutTakesTheMessageDotAway() throws Exception {
		loggedIn("13900000016");
		user().select_city = "北京";
		ActivityController<NewMainActivity> screen = Robolectric.buildActivity(NewMainActivity.class).setup();
		NewMainActivity main = screen.get();
		main.MyClick(null);
		View dot = main.findViewById(R.id.my_message_new);
		// Waiting until the dot is visible first means that its GONE state after logout shows a
		// real change.
		waitFor(() -> dot.getVisibility() == View.VISIBLE);
		main.findViewById(R.id.my_setting_layout).performClick();
		SettingActivity settings = open(main, SettingActivity.class);
		settings.findViewById(R.id.setting_exit).performClick();
		confirm("您确定退出登录？");
		screen.pause().resume();
		assertEquals(View.GONE, dot.getVisibility());
	}

	/**
	 * An unknown number is refused, and a wrong code keeps the old hash. The right code stores the
	 * new hash, opens the main screen and logs the user in.
	 */
	@Test
	public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception {
		User known = backend.addUser("13900000007", MD5.Md5("abc123"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.lg_wjmm).performClick();
		ForgetPassWordActivity forget = open(login, ForgetPassWordActivity.class);
		View code = forget.findViewById(R.id.r_sjyzm), done = forget.findViewById(R.id.r_zc);
		type(forget, R.id.r_sjh, "13900000008");
		clickForToast(code, "该手机号尚未注册");
		type(forget, R.id.r_sjh, "13900000007");
		clickForToast(code, "验证码已发送");
		type(forget, R.id.r_dlmm, "new456");
		type(forget, R.id.r_zfmm, "new456");
		type(forget, R.id.r_yzm, "x");
		clickForToast(done, "验证码错误");
		assertEquals(MD5.Md5("abc123"), known.pwd);

		type(forget, R.id.r_yzm, backend.smsCodes.get("13900000007"));
		done.performClick();
		waitFor(forget::isFinishing);
		started(forget, NewMainActivity.class);
		assertEquals(MD5.Md5("new456"), known.pwd);
		assertEquals(known.uid, user().uid);
		assertEquals(known.token, user().token);
	}

	/**
	 * The checks run in order, and a wrong old password changes nothing. The right one stores the
	 * new hash and issues a new token, which must reach both user() and the "user" preferences.
	 */
	@Test
	public void thePasswordIsChangedWhenTheOldOneIsRight() throws Exception {
		User known = loggedIn("13900000009");
		String oldToken = known.token;
		SettingActivity settings = settings();
		settings.findViewById(R.id.my_modify_password_layout).performClick();
		ChangePasswordActivity change = open(settings, ChangePasswordActivity.class);
		View done = change.findViewById(R.id.cp_qr);
		clickForToast(done, "旧密码不能为空");
		type(change, R.id.cp_jmm, "abc124");
		type(change, R.id.cp_xmm, "123456");
		type(change, R.id.cp_zxmm, "123456");
		clickForToast(done, "不能只输入数字");
		type(change, R.id.cp_xmm, "xyz789");
		clickForToast(done, "两次输入密码不一致");
		type(change, R.id.cp_zxmm, "xyz789");
		clickForToast(done, "原密码错误");
		assertEquals(MD5.Md5("abc123"), known.pwd);
		assertFalse(change.isFinishing());

		type(change, R.id.cp_jmm, "abc123");
		clickForToast(done, "密码修改成功");
		assertTrue(change.isFinishing());
		assertEquals(MD5.Md5("xyz789"), known.pwd);
		assertFalse(oldToken.equals(known.token));
		assertEquals(known.token, user().token);
		assertEquals(known.token, settings.getSharedPreferences("user", Context.MODE_PRIVATE).getString("token", ""));
	}

	@Test
	public void logOutClearsTheUserAndOpensTheLoginScreen() throws Exception {
		loggedIn("13900000010");
		SettingActivity settings = settings();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.quit_login_layout).getVisibility());
		settings.findViewById(R.id.setting_exit).performClick();
		confirm("您确定退出登录？");
		started(settings, LoginActivity.class);
		assertTrue(settings.isFinishing());
		assertEquals("", user().uid);
		// The default "x" lets this pass only when the token key is stored as an empty string, not
		// when it is missing.
		assertEquals("", settings.getSharedPreferences("user", Context.MODE_PRIVATE).getString("token", "x"));

		// A fresh settings screen while logged out hides both rows, and its feedback row leads to
		// login.
		SettingActivity loggedOut = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.GONE, loggedOut.findViewById(R.id.setting_no_login_layout).getVisibility());
		assertEquals(View.GONE, loggedOut.findViewById(R.id.quit_login_layout).getVisibility());
		loggedOut.findViewById(R.id.setting_feedback_layout).performClick();
		started(loggedOut, LoginActivity.class);
	}

	@Test
	public void feedbackIsStoredForTheUser() throws Exception {
		User known = loggedIn("13900000011");
		SettingActivity settings = settings();
		settings.findViewById(R.id.setting_feedback_layout).performClick();
		FeedBackActivity feedback = open(settings, FeedBackActivity.class);
		// Whitespace alone counts as empty, and the stored comment has its outer spaces trimmed.
		type(feedback, R.id.fb_fknr, "   ");
		clickForToast(feedback.findViewById(R.id.btn_feed), "反馈内容不能为空");
		type(feedback, R.id.fb_fknr, " 希望增加夜间模式 ");
		clickForToast(feedback.findViewById(R.id.btn_feed), "感谢您的反馈");
		assertTrue(feedback.isFinishing());
		assertEquals("希望增加夜间模式", known.list("comments").getJSONObject(0).getString("comment"));
	}

	/**
	 * The push row sets pStatus to 0 and then back to 1 and swaps the icon. Customer service
	 * starts an ACTION_CALL after confirmation. The agreement and about rows open WebActivity, and
	 * the about page loads its url with sharing hidden.
	 */
	@Test
	public void settingsSwitchPushesCallServiceAndOpenTheAgreementAndAboutPages() throws Exception {
		User known = loggedIn("13900000012");
		SettingActivity settings = settings();
		assertEquals("v2.1.0", text(settings, R.id.setting_app_versions));
		View icon = settings.findViewById(R.id.setting_gesture_message_icon);
		assertEquals(R.drawable.new_switch_yes, shadowOf(icon.getBackground()).getCreatedFromResId());
		clickForToast(settings.findViewById(R.id.setting_message_layout), "消息推送已关闭");
		assertFalse(user()._SwitchXX);
		assertEquals(0, known.data.getInt("pStatus"));
		assertEquals(R.drawable.new_switch_no, shadowOf(icon.getBackground()).getCreatedFromResId());
		clickForToast(settings.findViewById(R.id.setting_message_layout), "消息推送已开启");
		assertEquals(1, known.data.getInt("pStatus"));

		settings.findViewById(R.id.setting_customer_service_layout).performClick();
		confirm("是否拨打客服电话");
		Intent call = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel://4000000000", call.getDataString());

		settings.findViewById(R.id.setting_user_agreement_layout).performClick();
		assertTrue(started(settings, WebActivity.class).getStringExtra("url").contains("protocol.html?uid=" + known.uid));
		settings.findViewById(R.id.setting_about_app_layout).performClick();
		Intent about = started(settings, WebActivity.class);
		WebActivity page = Robolectric.buildActivity(WebActivity.class, about).setup().get();
		assertEquals("关于沃·佰付美", text(page, R.id.tv_title));
		assertEquals(about.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
		assertEquals(View.GONE, page.findViewById(R.id.share_btn).getVisibility());
	}

	/**
	 * Three dots are too few. Four dots lead to a request for a repeat, a different repeat is
	 * refused and a matching one saves the pattern. After a fresh start, a wrong pattern costs one
	 * try and the right one opens the main screen.
	 */
	@Test
	public void aGesturePasswordIsDrawnTwiceAndAskedForAtTheNextStart() throws Exception {
		loggedIn("13900000013");
		SettingActivity settings = settings();
		assertEquals(View.GONE, settings.findViewById(R.id.setting_gesture_modify_layout).getVisibility());
		settings.findViewById(R.id.my_gesture_switch_layout).performClick();
		confirm("是否设置手势密码？");
		CreateGesturePasswordActivity create = open(settings, CreateGesturePasswordActivity.class);
		draw(create, R.id.gesturepwd_create_lockview, 0, 1, 2);
		assertEquals("至少连接4个点，请重新绘制", text(create, R.id.gesturepwd_create_text));
		draw(create, R.id.gesturepwd_create_lockview, 0, 1, 2, 5);
		assertEquals("请再次绘制手势密码", text(create, R.id.gesturepwd_create_text));
		draw(create, R.id.gesturepwd_create_lockview, 0, 1, 2, 4);
		assertEquals("与上次绘制不一致，请重新绘制", text(create, R.id.gesturepwd_create_text));
		draw(create, R.id.gesturepwd_create_lockview, 0, 1, 2, 5);
		assertTrue(create.isFinishing());
		assertTrue(user().isGesturesSwitch);

		// Drops the in-memory user so that AppStart works only from the saved state.
		UserInfoReset.clear();
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		// Lets AppStart's delayed work run, so that it has started the unlock screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		UnlockGesturePasswordActivity unlock = open(start, UnlockGesturePasswordActivity.class);
		draw(unlock, R.id.gesturepwd_unlock_lockview, 0, 3, 6, 7);
		assertEquals(View.VISIBLE, unlock.findViewById(R.id.gesturepwd_unlock_failtip).getVisibility());
		// Five tries are allowed and one has been used, which leaves 4.
		assertEquals("密码错误，还可以再输入4次", text(unlock, R.id.gesturepwd_unlock_failtip));
		assertFalse(unlock.isFinishing());
		draw(unlock, R.id.gesturepwd_unlock_lockview, 0, 1, 2, 5);
		started(unlock, NewMainActivity.class);
	}

	@Test
	public void theGesturePasswordIsChangedAndTurnedOffAfterTheOldOne() throws Exception {
		loggedIn("13900000014");
		SettingActivity settings = settings();
		settings.findViewById(R.id.my_gesture_switch_layout).performClick();
		confirm("是否设置手势密码？");
		CreateGesturePasswordActivity create = open(settings, CreateGesturePasswordActivity.class);
		// Each step goes to a neighbouring dot, so the view adds no dot on the way.
		draw(create, R.id.gesturepwd_create_lockview, 0, 4, 8, 5);
		draw(create, R.id.gesturepwd_create_lockview, 0, 4, 8, 5);
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_gesture_modify_layout).getVisibility());

		settings.findViewById(R.id.setting_gesture_modify_layout).performClick();
		UnlockGesturePasswordActivity unlock = open(settings, UnlockGesturePasswordActivity.class);
		draw(unlock, R.id.gesturepwd_unlock_lockview, 0, 4, 8, 5);
		create = open(unlock, CreateGesturePasswordActivity.class);
		assertEquals("修改手势密码", text(create, R.id.gestures_title));
		// The step from 8 to 2 passes over dot 5, which the view joins by itself, so the saved
		// pattern is 6, 7, 8, 5, 2; the later unlock drawing gives the same list.
		draw(create, R.id.gesturepwd_create_lockview, 6, 7, 8, 2);
		draw(create, R.id.gesturepwd_create_lockview, 6, 7, 8, 2);

		// Through the switch row the old pattern must fail. The new one then turns the switch off,
		// deletes the saved pattern and hides the modify row.
		settings.findViewById(R.id.my_gesture_switch_layout).performClick();
		unlock = open(settings, UnlockGesturePasswordActivity.class);
		draw(unlock, R.id.gesturepwd_unlock_lockview, 0, 4, 8, 5);
		assertFalse(unlock.isFinishing());
		draw(unlock, R.id.gesturepwd_unlock_lockview, 6, 7, 8, 2);
		assertTrue(unlock.isFinishing());
		assertFalse(user().isGesturesSwitch);
		assertFalse(UILApplication.getInstance().getLockPatternUtils().savedPatternExists());
		SettingActivity after = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.GONE, after.findViewById(R.id.setting_gesture_modify_layout).getVisibility());
	}

	/**
	 * The update dialog shows the catalogue's info text, and confirming it downloads the package
	 * and starts the installer for the file.
	 */
	@Test
	public void aNewerVersionIsOfferedDownloadedAndInstalledAndAHandCheckSaysUpToDate() throws Exception {
		backend.catalogue.getJSONObject("versions").getJSONObject("cn.syveza.winnerc").put("ver", "2.2.0").put("info", "修复了已知问题");
		NewMainActivity main = mainScreen();
		confirm("修复了已知问题");
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must hold exactly the text the backend serves for this package and
		// version.
		assertEquals("package cn.syveza.winnerc version 2.2.0\n", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
		assertEquals("100%", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.percentage)).getText().toString());

		// Once the catalogue is back at 2.1.0, the version the settings screen shows, a check by
		// hand reports that the app is up to date.
		backend.catalogue.getJSONObject("versions").getJSONObject("cn.syveza.winnerc").put("ver", "2.1.0");
		main.findViewById(R.id.my_setting_layout).performClick();
		SettingActivity settings = open(main, SettingActivity.class);
		clickForToast(settings.findViewById(R.id.setting_examine_update_layout), "已经是最新版本了");
	}

	/**
	 * Without the wallet app, the screen offers a download behind a confirmation. With the ATM
	 * package installed and given a launcher activity, the deposit screen starts that activity.
	 */
	@Test
	public void theWalletAndMiniAtmOpenWhenInstalledAndAreOfferedOtherwise() throws Exception {
		LinkWalletActivity wallet = Robolectric.buildActivity(LinkWalletActivity.class).setup().get();
		assertEquals("下载联通手机钱包", text(wallet, R.id.link_determine_tv));
		wallet.findViewById(R.id.link_determine).performClick();
		confirm("安装手机钱包，管理您的沃钱包");

		PackageInfo atm = new PackageInfo();
		atm.packageName = "com.handpay.nfcatm";
		ComponentName launcher = new ComponentName("com.handpay.nfcatm", "com.handpay.nfcatm.Main");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(atm);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// The MAIN/LAUNCHER filter lets the package manager resolve the package to its launch
		// activity.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);
		CircleDepositActivity deposit = Robolectric.buildActivity(CircleDepositActivity.class).setup().get();
		assertEquals("  进入迷你ATM", text(deposit, R.id.determine_tv));
		deposit.findViewById(R.id.determine).performClick();
		assertEquals(launcher, shadowOf(deposit).getNextStartedActivity().getComponent());
	}
}
