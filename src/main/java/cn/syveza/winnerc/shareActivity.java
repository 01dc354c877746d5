/*
 * Screen that builds a small HTML page around the user's invitation code and shares a message and
 * link through Umeng. onCreate reads the code once from UserInfo into a field that both the page
 * and the share button use, so the two always show the same code. Back, whether by button or key,
 * finishes with the same slide-out animation. onResume and onPause report the session to Umeng
 * analytics.
 */
package cn.syveza.winnerc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import cn.syveza.http.HttpRunnable;
import cn.syveza.http.ShareCallback;
import cn.syveza.utils.CustomToast;
import cn.syveza.utils.UmengShare;
import cn.syveza.winnerc.entity.UserInfo;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * 分享: shows the user's invitation code in a local page and shares it through Umeng.
 */
public class shareActivity extends Activity implements ShareCallback {

	private Context context;
	private String code;
	/**
	 * Created with the activity and reused for every share, so content set by setContent applies
	 * to the next choose call.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_share);
		findViewById(R.id.share_back).setOnClickListener(clickListener);
		findViewById(R.id.share_btn).setOnClickListener(clickListener);
		// MyFragment stores the code as "identifyingCode" + code
		code = UserInfo.getInstance(context).codeUser.replaceFirst("^identifyingCode", "");
		// The code is HTML-escaped before it goes into the page, so characters such as < or & show
		// as text. For example, a stored identifyingCodeAB12 appears here as AB12.
		String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head>"
				+ "<body style=\"text-align:center\"><h3>" + getString(R.string.app_name) + "</h3>"
				+ "<p>我的邀请码</p><h1>" + TextUtils.htmlEncode(code) + "</h1><p>邀请好友一起使用</p></body></html>";
		WebView webView = (WebView) findViewById(R.id.share_webView_local);
		// No base URL is given, so the page has no relative links or resources to resolve; the
		// viewport tag fits it to the screen width.
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.share_back:
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				break;
			case R.id.share_btn:
				// The message and the link both carry the same code that onCreate read.
				Share("我在用" + getString(R.string.app_name) + "，我的邀请码：" + code,
						getString(R.string.app_name), HttpRunnable.host + "share.html?code=" + code);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 设置友盟分享内容，再选择平台分享
	 */
	@Override
	public void Share(String message, String title, String shareurl) {
		UmengShare.setContent(this, mController, message, title, shareurl);
		UmengShare.choose(this, mController, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// Only eCode 200 counts as success; any other code shows the failure toast.
				CustomToast.showToast(context, eCode == 200 ? "分享成功" : "分享失败");
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handled here so the hardware back key uses the same finish and slide animation as the
		// back button; returning true stops the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so that Umeng can time each visit to this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
