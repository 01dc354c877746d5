/*
 * Password-reset screen. The user enters a phone number and requests a code from codeforget.php.
 * They then submit the phone, the code and a new password, which is MD5-hashed, to forget.php. A
 * successful code request starts a 60-second countdown on the code button, driven by a Runnable
 * that reposts itself every second while isRecording is true. A successful reset stores the login
 * data in UserInfo and opens NewMainActivity, while ret -1 returns to the login screen. The click
 * listener and the response handlers share the phone and pwd fields.
 */
package cn.syveza.winnerc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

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

public class ForgetPassWordActivity extends BaseActivity {

	private Button submit;
	private Button verification;
	private EditText phoneEdit,password,passwordAgain,verificationNr;
	Context context;
	private LinearLayout back;
	/**
	 * Seconds left in the countdown; it is reset to 60 on each code-button press.
	 */
	private int rtime = 60;
	/**
	 * True while the countdown runs. While it is true, code requests are ignored and the Runnable
	 * keeps reposting itself.
	 */
	boolean isRecording = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_forget);
		submit = (Button) findViewById(R.id.r_zc);
		verification= (Button) findViewById(R.id.r_sjyzm);
		phoneEdit = (EditText) findViewById(R.id.r_sjh);
		verificationNr = (EditText) findViewById(R.id.r_yzm);
		password = (EditText) findViewById(R.id.r_dlmm);
		passwordAgain = (EditText) findViewById(R.id.r_zfmm);
		back = (LinearLayout) findViewById(R.id.forget_back);
		back.setOnClickListener(clickListener);
		submit.setOnClickListener(clickListener);
		verification.setOnClickListener(clickListener);
	}
	
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(ForgetPassWordActivity.this, LoginActivity.class));
			finish();
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
		
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every click reads the inputs, the back button included. phone and pwd are stored in
			// fields so HandlerRegisterZCCG can save them once the reply arrives.
			phone = phoneEdit.getText().toString().trim();
			pwd = password.getText().toString().trim();
			String pwdAgain = passwordAgain.getText().toString().trim();
			String code = verificationNr.getText().toString().trim();
			switch (v.getId()) {
			case R.id.r_zc:
				// Checks run in this order: phone, both passwords, match, code, length 6 to 16,
				// not only digits, not only letters. The first failure shows a toast and stops.
				// For example, "abc123" passes, "123456" fails the digit check and "abcdef" fails
				// the letter check.
				if (!"".equals(phone) && phone != null) {
					if (!"".equals(pwd) && pwd != null && !"".equals(pwdAgain) && pwdAgain != null) {
						if (pwd.equals(pwdAgain)) {
							if (!"".equals(code) && code != null) {
								if (pwd.length() >= 6 && pwd.length() <= 16) {
									Pattern pattern = Pattern.compile("[0-9]*"); 
									Matcher m = pattern.matcher(pwd);
									if (m.matches()) {
										CustomToast.showToast(context, "不能只输入数字");
										break;
									}
									Pattern pattern1 = Pattern.compile("[a-zA-Z]*"); 
									Matcher m1 = pattern1.matcher(pwd);
									if (m1.matches()) {
										CustomToast.showToast(context, "不能只输入字母");
										break;
									}
									// Only the password is hashed; the phone and code are sent as
									// typed.
									new Thread(new HttpRunnable("forget.php" + "?name="
											+ phone + "&code="
											+ code + "&pwd=" + MD5.Md5(pwd),
											new HandlerRegisterZCCG(context, true),context)).start();
								}else {
									CustomToast.showToast(context, "密码长度6-16位");
								}
							}else {
								CustomToast.showToast(context, "验证码不能为空");
							}
						}else {
							CustomToast.showToast(context, "两次输入密码不一致");
						}
					}else {
						CustomToast.showToast(context, "密码不能为空");
					}
				}else {
					CustomToast.showToast(context, "手机号不能为空");
				}
				break;
			case R.id.r_sjyzm:
				// Presses during a countdown are ignored. The countdown itself starts only when
				// the server replies with success, in HandlerRegister.
				if (!isRecording) {
					rtime = 60;
					if (!"".equals(phone) && phone != null) {
						// The phone format is checked only here; the reset submit checks only that
						// the phone is not empty.
						if (SystemUtil.isMobileNum(phone)) {
							new Thread(new HttpRunnable("codeforget.php" + "?name="
									+ phone,
									new HandlerRegister(context, true),context)).start();
						}else {
							CustomToast.showToast(context, "手机号格式不正确");
						}
					}else {
						CustomToast.showToast(context, "手机号不能为空");
					}
				}
				break;
			case R.id.forget_back:
				SystemUtil.ConcealKeyboard(context, password);
				startActivity(new Intent(ForgetPassWordActivity.this, LoginActivity.class));
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
				break;
			}
		}
	};
	private String phone,pwd;
	private class HandlerRegisterZCCG extends HandlerEx {
		public HandlerRegisterZCCG(Context context, boolean isShowLoadding) {
			super(context, isShowLoadding);
		}

		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
				String result = (String) msg.obj;
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						int ret = json.getInt("ret");
						// ret 0 does nothing and shows no message, ret -1 goes back to login, and
						// any other value is treated as a successful reset.
						if (ret == 0) {
						}else {
							if (ret == -1) {
								startActivity(new Intent(context, LoginActivity.class));
								finish();
								overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
								return;
							}
							UserInfo.getInstance(context).name = phone;
							// Stores the hash of the pwd captured at the last click, the same
							// value sent to the server.
							UserInfo.getInstance(context).pwd = MD5.Md5(pwd);
							UserInfo.getInstance(context).uid = json.optString("uid");
							UserInfo.getInstance(context).token = json.optString("token");
							UserInfo.getInstance(context).isLogin = true;
							UserInfo.getInstance(context).integral = json.optString("int");
							SystemUtil.ConcealKeyboard(context, password);
							Intent i = new Intent(context,
									NewMainActivity.class);
							startActivity(i);
							finish();
							overridePendingTransition(R.anim.slide_right_in,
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
	
	Handler handler = new Handler();

	/**
	 * Each tick decrements rtime and shows it with two digits, so 9 shows as "(09)". When rtime
	 * reaches 0, the button text and clickability are restored and isRecording is cleared. The
	 * repost after that finds isRecording false and stops the loop.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (isRecording) {
				rtime--;
				if (rtime > 0) {
					if (rtime>=10) {
						verification.setText("请等待("+rtime+")");
					}else {
						verification.setText("请等待(0"+rtime+")");
					}
					verification.setClickable(false);
				}else {
					verification.setText("获取验证码");
					verification.setClickable(true);
					isRecording = false;
				}
				handler.postDelayed(this, 1000);
			}
		}
	};
	
	private class HandlerRegister extends HandlerEx {
		public HandlerRegister(Context context, boolean isShowLoadding) {
			super(context, isShowLoadding);
		}

		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
				String result = (String) msg.obj;
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						int ret = json.optInt("ret");
						if (ret == 0) {
						} else {
							// The first tick runs one second later and shows 59, so the button
							// unlocks 60 seconds after the reply. Both lines run on the main
							// thread, so the tick always sees isRecording as true.
							handler.postDelayed(runnable, 1000);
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
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any pending tick so the Runnable does not update the button after the activity
		// is destroyed.
		handler.removeCallbacks(runnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	

}
