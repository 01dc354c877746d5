/*
 * Drives phone-number registration: validates the form, requests an SMS code, submits the account
 * and logs the user in on success. Field clicks go through one shared listener that sends
 * background HttpRunnable requests. Each request gets its own HandlerEx subclass, which parses the
 * JSON reply. A reply asking for a code wait starts a self-reposting countdown on the activity's
 * Handler, driven by the rtime and isRecording fields. The values read at click time (phone, pwd)
 * are kept in fields, so the success handler can copy them into UserInfo later.
 */
package cn.syveza.winnerc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HttpRunnable;
import cn.syveza.tools.MD5;
import cn.syveza.utils.CustomToast;
import cn.syveza.utils.SystemUtil;
import cn.syveza.winnerc.entity.UserInfo;

import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	private Button registerText;
	private Button verification;
	private EditText phoneEdit;
	private EditText password;
	private EditText passwordAgain;
	private EditText verificationNr;
	private LinearLayout back;

	private Context context;

	/**
	 * Reassigned from the inputs on every click of any listened view, so they hold the text as it
	 * stood at the latest click.
	 */
	private String phone;
	private String pwd;
	/**
	 * Seconds left on the code button; reset to 60 before each code request and counted down by
	 * runnable.
	 */
	private int rtime = 60;
	/**
	 * True while the countdown runs; blocks new code requests and keeps runnable rescheduling
	 * itself.
	 */
	private boolean isRecording = false;
	private Handler handler = new Handler();

	private ImageView user_agreement_iv;
	private TextView user_agreement_tv;
	/**
	 * Starts true, so registration is allowed until the agreement row is tapped; each tap flips
	 * it.
	 */
	private boolean agreed = true;
	/**
	 * 监听
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			phone = phoneEdit.getText().toString().trim();
			pwd = password.getText().toString().trim();
			String pwdAgain = passwordAgain.getText().toString().trim();
			String code = verificationNr.getText().toString().trim();

			switch (v.getId()) {
			case R.id.r_sjyzm:
				// A click during a running countdown does nothing, so only one code request and
				// one countdown chain exist at a time.
				if (isRecording) {

				} else {

					rtime = 60;
					if (SystemUtil.isNull(phone)) {

						CustomToast.showToast(context, "手机号不能为空");
					} else if (!SystemUtil.isMobileNum(phone)) {
						CustomToast.showToast(context, "手机号格式不正确");
					} else {
						// The code request runs off the UI thread; HandlerRegister decides from
						// the reply whether to start the countdown.
						new Thread(new HttpRunnable("code.php?name=" + phone,
								new HandlerRegister(context, true), context))
								.start();
					}

				}
				break;
			case R.id.r_zc:
				// Checks run in a fixed order and only the first failure is shown, e.g. empty
				// phone is reported before a password mismatch.
				if (agreed) {
					// 判断手机号是否为空
					if (SystemUtil.isNull(phone)) {
						CustomToast.showToast(context, "手机号不能为空");
					}
					// 判断密码是否为空
					else if (SystemUtil.isNull(pwd)
							|| SystemUtil.isNull(pwdAgain)) {
						CustomToast.showToast(context, "密码不能为空");
					}
					// 判断密码输入是否一致
					else if (!pwd.equals(pwdAgain)) {
						CustomToast.showToast(context, "两次输入密码不一致");
					}
					// 验证码不能为空
					else if (SystemUtil.isNull(code)) {
						CustomToast.showToast(context, "验证码不能为空");
					}
					// 密码长度限制
					else if (pwd.length() < 6 || pwd.length() > 16) {

						CustomToast.showToast(context, "密码长度6-16位");
					} else {
						// "[0-9]*" would also match an empty string, but empty passwords were
						// already rejected above. "123456" is refused here; "abcdef" is refused by
						// the letters-only check; "abc123" passes both.
						Pattern pattern = Pattern.compile("[0-9]*");
						Matcher onlyDigits = pattern.matcher(pwd);
						if (onlyDigits.matches()) {
							CustomToast.showToast(context, "不能只输入数字");
						} else {
							Pattern patternB = Pattern.compile("[a-zA-Z]*");
							Matcher onlyLetters = patternB.matcher(pwd);
							if (onlyLetters.matches()) {
								CustomToast.showToast(context, "不能只输入字母");
							} else {
								// The password is sent as its MD5.Md5 hash, and the channel comes
								// from the UMENG_CHANNEL meta-data entry.
								new Thread(new HttpRunnable("reg.php?name="
										+ phone + "&code=" + code
										+ "&pwd=" + MD5.Md5(pwd)
										+ "&channel="
										+ SystemUtil.getAppMetaData(context,"UMENG_CHANNEL"),
										new HandlerRegisterZCCG(context, true),
										context)).start();
							}
						}
					}
				} else {
					CustomToast.showToast(context,"须同意用户协议才可完成注册");
				}
				break;

			case R.id.registe_back:
				// 隐藏键盘
				SystemUtil.ConcealKeyboard(context, password);
				// Same exit path as the hardware back key in onKeyDown: open login, finish this
				// screen, slide right.
				Intent intent = new Intent(
						RegisterActivity.this,
						LoginActivity.class);
				startActivity(intent);
				RegisterActivity.this.finish();
				RegisterActivity.this.overridePendingTransition(
						R.anim.slide_right_in, R.anim.slide_right_out);
				break;
			case R.id.user_agreement_tv:
	            Intent i = new Intent(context, WebActivity.class);
	            i.putExtra("url", "http://api.agreement.example/protocol.html?a=3");
	            i.putExtra("title", "用户协议");
	            startActivity(i);
	            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				break;
			case R.id.user_agreement_layout:
				// Only the flag and the check image change here; the flag is read when the
				// register button is pressed.
				if (agreed) {
					agreed = false;
					user_agreement_iv
							.setBackgroundResource((R.drawable.user_agreement_no));
				} else {
					agreed = true;
					user_agreement_iv
							.setBackgroundResource((R.drawable.user_agreement_yes));
				}
				break;
			default:
				break;

			}

		}
	};

	/**
	 * 验证码按钮的倒计时
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {

			// Stops the chain: once isRecording is false, this run neither updates the button nor
			// reposts itself.
			if (isRecording) {

				// Decrements before displaying, so the first tick after a 60 reset shows 59.
				rtime--;

				if (rtime > 0) {
					// Pads single digits, e.g. rtime 7 shows "(07)" while rtime 12 shows "(12)".
					if (rtime >= 10) {
						verification.setText("请等待" + "(" + rtime + ")");
					} else {
						verification.setText("请等待" + "(0" + rtime + ")");
					}

					{
						verification.setClickable(false);
					}

				} else {

					// At zero the button is restored and isRecording cleared; the repost below
					// then runs once more and ends the chain.
					verification.setText("获取验证码");

					verification.setClickable(true);
					isRecording = false;
				}
				// Reposting from inside run gives one tick per second without a timer thread.
				handler.postDelayed(this, 1000);

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		setContentView(R.layout.activity_register);

		registerText = (Button) findViewById(R.id.r_zc);
		verification = (Button) findViewById(R.id.r_sjyzm);
		phoneEdit = (EditText) findViewById(R.id.r_sjh);
		verificationNr = (EditText) findViewById(R.id.r_yzm);
		password = (EditText) findViewById(R.id.r_dlmm);
		passwordAgain = (EditText) findViewById(R.id.r_zfmm);
		back = (LinearLayout) findViewById(R.id.registe_back);

		registerText.setOnClickListener(clickListener);
		verification.setOnClickListener(clickListener);
		back.setOnClickListener(clickListener);

		user_agreement_tv = (TextView)findViewById(R.id.user_agreement_tv);
		user_agreement_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		user_agreement_tv.getPaint().setAntiAlias(true);
		user_agreement_tv.setOnClickListener(clickListener);

		findViewById(R.id.user_agreement_layout).setOnClickListener(clickListener);
		user_agreement_iv = (ImageView)findViewById(R.id.user_agreement_iv);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(
					context,
					LoginActivity.class);
			startActivity(intent);
			RegisterActivity.this.finish();
			RegisterActivity.this.overridePendingTransition(
					R.anim.slide_right_in, R.anim.slide_right_out);
			return true;

		} else {

			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending ticks so runnable never touches the button after the activity is gone.
		handler.removeCallbacks(runnable);
	}

	/**
	 * Handles the code-request reply; a missing "ret" reads as 0 through optInt, and a parse
	 * failure is only logged.
	 */
	private class HandlerRegister extends HandlerEx {
		public HandlerRegister(Context instance, boolean isShow) {
			super(instance, isShow);
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
				String result = (String) msg.obj;
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						int ret = json.optInt("ret");
						if (0 == ret) {

						} else {
							// 可以计时了哦
							handler.postDelayed(runnable, 1000);
							// Set after posting; both run on the main thread, so the first tick
							// still sees true.
							isRecording = true;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				break;
			}
		}
	}

	/**
	 * Handles the registration reply and, when "ret" is nonzero, logs the user in and moves to the
	 * main screen.
	 */
	private class HandlerRegisterZCCG extends HandlerEx {

		public HandlerRegisterZCCG(Context context, boolean isShowLoadding) {
			super(context, isShowLoadding);
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
				String result = (String) msg.obj;
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						// Unlike optInt, getInt throws when "ret" is absent; the catch below then
						// leaves the screen unchanged.
						int ret = json.getInt("ret");
						if (0 == ret) {

						} else {

							// Stores the phone and hashed password from the click fields, plus
							// uid, token and the "int" value from the reply, on the shared
							// UserInfo instance.
							UserInfo.getInstance(context).name = phone;
							UserInfo.getInstance(context).pwd =
									MD5.Md5(pwd);
							UserInfo.getInstance(context).uid =
									json.optString("uid");
							UserInfo.getInstance(context).token =
									json.optString("token");
							UserInfo.getInstance(context).isLogin = true;
							UserInfo.getInstance(context).integral =
									json.optString("int");
							// 隐藏键盘
							SystemUtil.ConcealKeyboard(context, password);
							Intent intent = new Intent(context,
									NewMainActivity.class);
							startActivity(intent);
							RegisterActivity.this.finish();
							RegisterActivity.this.overridePendingTransition(
									R.anim.slide_right_in,
									R.anim.slide_right_out);

						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so the analytics session covers this screen
		// while it is in front.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

}
