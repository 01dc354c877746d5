/*
 * Shows a web page from the intent's extras and keeps every link inside the same WebView. When
 * "from" is "kfc", onCreate fills the share content into mController, and the share button opens
 * the platform chooser. A result code of 200 then starts a background "shareSuccess" request, and
 * its reply arrives at HandlerShare. Both the on-screen back panel and the hardware back key go
 * through back(), which steps through the page history before it closes the screen with a
 * slide-out animation.
 */
package cn.syveza.winnerc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HttpRunnable;
import cn.syveza.utils.CustomToast;
import cn.syveza.utils.UmengShare;
import cn.syveza.winnerc.entity.UserInfo;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import org.json.JSONObject;

/**
 * 网页: extras "url" and "title". With "from"="kfc" a share button shares "prompt" (text),
 * "share_title" and "shareurl"; a successful share is reported as "shareSuccess?..&id=" + "id".
 */
public class WebActivity extends Activity {

	private Context context;
	private WebView webView;
	private String id;
	/**
	 * onCreate fills the share content into this instance and share() opens the chooser with it,
	 * so both must use the same instance.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_web);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.back_panel).setOnClickListener(clickListener);
		View share = findViewById(R.id.share_btn);
		// The share button is shown only for this source. id is read only here, so for other
		// sources it stays null, but the button is then gone and cannot be tapped.
		if ("kfc".equals(getIntent().getStringExtra("from"))) {
			id = getIntent().getStringExtra("id");
			UmengShare.setContent(this, mController, getIntent().getStringExtra("prompt"), getIntent().getStringExtra("share_title"),
					getIntent().getStringExtra("shareurl"));
			share.setVisibility(View.VISIBLE);
			share.setOnClickListener(clickListener);
		} else {
			share.setVisibility(View.GONE);
		}
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		// The client loads each link in this view and returns true, so navigation never leaves the
		// screen. This also builds the history that back() walks.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 链接在本页内打开
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * 选择分享平台，分享成功后上报
	 */
	private void share() {
		UmengShare.choose(this, mController, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// Only code 200 sends the report; any other code shows a failure toast and sends
				// nothing.
				if (eCode == 200) {
					// The report is a relative path with the current user's uid and token and the
					// shared item's id.
					String url = "shareSuccess?uid=" + UserInfo.getInstance(context).uid
							+ "&token=" + UserInfo.getInstance(context).token + "&id=" + id;
					// The request runs on a new thread and hands its result to HandlerShare; true
					// is the handler's isShowLoadding flag.
					new Thread(new HttpRunnable(url, new HandlerShare(context, true), context)).start();
				} else {
					CustomToast.showToast(context, "分享失败");
				}
			}
		});
	}

	private class HandlerShare extends HandlerEx {
		public HandlerShare(Context context, boolean isShowLoadding) {
			super(context, isShowLoadding, 1, 1);
		}

		@Override
		public void dispatchMessage(Message msg) {
			// super gets every message first, and only FINISH_DOWNLOAD_MESSAGE is handled further
			// here.
			super.dispatchMessage(msg);
			switch (msg.what) {
			case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
				String result = (String) msg.obj;
				// An empty reply means the report did not take effect, so the user is asked to
				// share again.
				if (TextUtils.isEmpty(result)) {
					CustomToast.showToast(context, "分享未生效,请重新分享");
					return;
				}
				// A reply that is not JSON or has no "ret" is only logged, and no toast is shown.
				try {
					if (new JSONObject(result).getInt("ret") != 0) {
						CustomToast.showToast(context, "分享成功");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			}
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_panel:
				back();
				break;
			case R.id.share_btn:
				share();
				break;
			default:
				break;
			}
		}
	};

	/** 网页能后退先后退，否则关闭 */
	private void back() {
		// Back steps through the page history first, so the screen closes only from the first
		// page.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key takes the same path as the on-screen back panel, and the event is
		// consumed so the activity does not finish on its own.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
