/*
 * Shows a phone-and-password login form, checks the input on the device and sends the phone number
 * plus an MD5 digest of the password through a Login request, with this activity as its
 * RequestCallback. The integer extra "jump", read at creation, decides every way out. When it is
 * 1, leaving by the return button, the back key or finished opens NewMainActivity first. Otherwise
 * the screen just finishes, and finished also broadcasts "UpdateInterface". Leaving uses the
 * right-slide animation, while moving on to register or reset the password uses the left-slide
 * one.
 */
package cn.syveza.winnerc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.syveza.http.Login;
import cn.syveza.http.RequestCallback;
import cn.syveza.tools.MD5;
import cn.syveza.utils.CustomToast;
import cn.syveza.utils.SystemUtil;
import cn.syveza.winnerc.entity.UserInfo;

import com.umeng.analytics.MobclickAgent;

/**
 * 登录界面
 */
public class LoginActivity extends Activity implements RequestCallback {

	private Context context;

	private EditText etFid;

	private EditText etPwd;

	private Button btnEnter;

	private TextView registerText;

	private RequestCallback requestCallback;

	private TextView forgetPasswordText;

	// 判断页面跳转
	private int jump = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The anonymous click listener cannot refer to the activity as this, so the activity and
		// its callback role are kept in fields for it.
		requestCallback = this;
		setContentView(R.layout.activity_login);
		// Defaults to 0 when the caller sets no extra, which selects the plain finish path
		// everywhere.
		jump = getIntent().getIntExtra("jump", 0);
		etFid = (EditText) findViewById(R.id.et_fid);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		registerText = (TextView) findViewById(R.id.lg_zc);
		registerText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		registerText.getPaint().setAntiAlias(true);// 抗锯齿
		forgetPasswordText = (TextView) findViewById(R.id.lg_wjmm);
		forgetPasswordText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		forgetPasswordText.getPaint().setAntiAlias(true);// 抗锯齿
		forgetPasswordText.setOnClickListener(listener);

		// Prefills the phone field with the stored user name when one exists, so only the password
		// has to be typed.
		if (!TextUtils.isEmpty(UserInfo.getInstance(context).name))
			etFid.setText(UserInfo.getInstance(context).name);

		btnEnter = (Button) findViewById(R.id.btn_enter);
		btnEnter.setOnClickListener(listener);
		registerText.setOnClickListener(listener);

		findViewById(R.id.login_return).setOnClickListener(listener);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i;
			switch (v.getId()) {
			case R.id.login_return:
				SystemUtil.ConcealKeyboard(context, etFid);
				if (jump == 1) {
					i = new Intent(context, NewMainActivity.class);
					startActivity(i);
					finish();
					// 跳出封装的动画
					overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_right_out);
				} else {
					finish();
					// 跳出封装的动画
					overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_right_out);
				}
				break;
			// Checks run in the order empty phone, phone format, empty password; the first failure
			// shows a toast and returns before any request is sent.
			case R.id.btn_enter:
				String fid = etFid.getText().toString();
				if (TextUtils.isEmpty(fid)) {
					CustomToast.showToast(context, "手机号不能为空");
					return;
				} else if (!SystemUtil.isMobileNum(fid)) {
					CustomToast.showToast(context, "手机号格式不正确");
					return;
				}
				String pwd = etPwd.getText().toString();
				if (TextUtils.isEmpty(pwd)) {
					CustomToast.showToast(context, "密码不能为空");
					return;
				}
				// Only the MD5 digest of the password is passed on, and the reply is directed to
				// this activity's RequestCallback methods.
				new Login().request(context, requestCallback, fid,
						MD5.Md5(pwd), true);
				break;
			// Register and forgot-password both finish this screen after starting the next one, so
			// going back from there does not land on the login form.
			case R.id.lg_zc:
				i = new Intent(context, RegisterActivity.class);
				startActivity(i);
				finish();
				// 跳出封装的动画
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
				break;
			case R.id.lg_wjmm:
				i = new Intent(context, ForgetPassWordActivity.class);
				startActivity(i);
				finish();
				// 跳出封装的动画
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void identifying(int identifying) {
	}

	@Override
	public void finished(Object... obj) {
		// Hides the keyboard tied to the phone field before leaving, as the return button does.
		SystemUtil.ConcealKeyboard(context, etFid);
		if (jump == 1) {
			Intent i = new Intent(context, NewMainActivity.class);
			startActivity(i);

			finish();
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
		} else {
			// Only this path sends the "UpdateInterface" broadcast; the jump == 1 path starts
			// NewMainActivity instead.
			sendBroadcast(new Intent("UpdateInterface"));
			finish();
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
		}
	}

	@Override
	public void finished1(Object... obj) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back repeats the return button's routing without hiding the keyboard and returns true so
		// default back handling does not also run; other keys fall through to the default.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (jump == 1) {
				Intent i = new Intent(context, NewMainActivity.class);
				startActivity(i);
				finish();
				// 跳出封装的动画
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			} else {
				finish();
				// 跳出封装的动画
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
