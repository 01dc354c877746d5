/*
 * Lets the user change the login password. Pressing confirm checks the three fields in order: old
 * password present, both new fields present, new password not only digits, not only letters, and
 * both new entries equal. Only after all checks pass does it send the MD5 hashes of the old and
 * new passwords, with uid and token, on a background thread. HandlerMain reads the reply, stores
 * the new hash and token, and closes the screen. Back, by button or key, closes with a slide-right
 * animation.
 */
package cn.syveza.winnerc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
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

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity {
	private LinearLayout back;
	// 确认
	private Button affirm;
	private Context context;
	private EditText oldPasswordEdit, newPasswordEdit, newPasswordAgainEdit;
	/**
	 * Set from the fields on each confirm press. The handler later reads newPassword to store its
	 * hash, so this field must still hold the submitted value when the reply arrives.
	 */
	private String oldPassword, newPassword, newPasswordAgain;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		setContentView(R.layout.change_password);
		back = (LinearLayout) findViewById(R.id.cp_back);
		back.setOnClickListener(listener);
		// 旧密码
		oldPasswordEdit = (EditText) findViewById(R.id.cp_jmm);
		// 新密码 第一次
		newPasswordEdit = (EditText) findViewById(R.id.cp_xmm);
		// 第2次新密码
		newPasswordAgainEdit = (EditText) findViewById(R.id.cp_zxmm);

		affirm = (Button) findViewById(R.id.cp_qr);
		affirm.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cp_back:
				// Hides the soft keyboard before closing; the back key path does not do this.
				SystemUtil.ConcealKeyboard(context, newPasswordEdit);
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
				break;
			// 确定
			case R.id.cp_qr:
				// Values are trimmed, so leading and trailing spaces are neither checked nor
				// hashed.
				oldPassword = oldPasswordEdit.getText().toString().trim();
				newPassword = newPasswordEdit.getText().toString().trim();
				newPasswordAgain = newPasswordAgainEdit.getText().toString().trim();

				if (TextUtils.isEmpty(oldPassword)) {
					CustomToast.showToast(context, "旧密码不能为空");
				} else if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(newPasswordAgain)) {
					CustomToast.showToast(context, "新密码不能为空");
				} else {
					// Emptiness was ruled out above, so "[0-9]*" matches only all-digit input.
					// Example: "123456" is rejected, "abc123" passes.
					Pattern pattern = Pattern.compile("[0-9]*");
					Matcher m = pattern.matcher(newPassword);
					if (m.matches()) {
						CustomToast.showToast(context, "不能只输入数字");
						return;
					}
					// Example: "abcdef" is rejected here; "abc123" and "abc!" pass because they
					// contain non-letters.
					Pattern pattern1 = Pattern.compile("[a-zA-Z]*");
					Matcher m1 = pattern1.matcher(newPassword);
					if (m1.matches()) {
						CustomToast.showToast(context, "不能只输入字母");
						return;
					}

					if (!newPassword.equals(newPasswordAgain)) {
						CustomToast.showToast(context, "两次输入密码不一致");
					} else {
						// Only MD5 hashes go in the query, never the plain passwords.
						String url = "pwd.php?" + "uid="
								+ UserInfo.getInstance(context).uid + "&token="
								+ UserInfo.getInstance(context).token
								+ "&opwd=" + MD5.Md5(oldPassword) + "&npwd="
								+ MD5.Md5(newPassword);
						new Thread(new HttpRunnable(url, new HandlerMain(context,
								true), context)).start();
					}
				}
				break;
			}
		}
	};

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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.change_password, menu);
		return true;
	}

	/**
	 * 消息机制
	 */
	@SuppressLint("HandlerLeak")
	private class HandlerMain extends HandlerEx {

		public HandlerMain(Context context, boolean isShowLoadding) {
			super(context, isShowLoadding);
		}

		/**
		 * After HandlerEx handles the message, only a successful download is processed. A ret of 0
		 * or -1 keeps the screen open; any other value counts as success. A JSON parse failure is
		 * printed and the screen stays open.
		 */
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			// 成功
			case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
				String result = (String) msg.obj;
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						int ret = json.optInt("ret");
						if (ret == 0) {
						} else if (ret != -1) {
							// The stored password hash and token are updated before the screen
							// closes.
							UserInfo.getInstance(context).pwd = MD5.Md5(newPassword);
							UserInfo.getInstance(context).token = json.optString("token");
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
}
