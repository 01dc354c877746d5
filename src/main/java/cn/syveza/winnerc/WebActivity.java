package cn.syveza.winnerc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import cn.syveza.winnerc.entity.UserInfo;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.json.JSONObject;

/**
 * 网页: extras "url" and "title". With "from"="kfc" a share button shares "prompt" (text),
 * "share_title" and "shareurl"; a successful share is reported as "shareSuccess?..&id=" + "id".
 */
public class WebActivity extends Activity {

	private Context context;
	private WebView webView;
	private String id;
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private static final SHARE_MEDIA[] MEDIA = { SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN,
			SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_web);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.back_panel).setOnClickListener(clickListener);
		View share = findViewById(R.id.share_btn);
		if ("kfc".equals(getIntent().getStringExtra("from"))) {
			id = getIntent().getStringExtra("id");
			initShare(getIntent().getStringExtra("prompt"), getIntent().getStringExtra("share_title"),
					getIntent().getStringExtra("shareurl"));
			share.setVisibility(View.VISIBLE);
			share.setOnClickListener(clickListener);
		} else {
			share.setVisibility(View.GONE);
		}
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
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
	 * 友盟分享内容
	 */
	private void initShare(String message, String title, String shareurl) {
		mController.setShareContent(message);
		mController.setShareMedia(new UMImage(this, R.drawable.app_icon));
		new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY").addToSocialSDK();
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(message);
		qqShareContent.setTitle(title);
		qqShareContent.setShareImage(new UMImage(this, R.drawable.share_image));
		qqShareContent.setTargetUrl(shareurl);
		mController.setShareMedia(qqShareContent);

		new QZoneSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY").addToSocialSDK();
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(message);
		qzone.setTargetUrl(shareurl);
		qzone.setTitle(title);
		qzone.setShareImage(new UMImage(this, R.drawable.share_image));
		mController.setShareMedia(qzone);

		String appID = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		new UMWXHandler(this, appID, appSecret).addToSocialSDK();
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(message);
		weixinContent.setTitle(title);
		weixinContent.setTargetUrl(shareurl);
		weixinContent.setShareImage(new UMImage(this, R.drawable.app_icon));
		mController.setShareMedia(weixinContent);

		UMWXHandler wxCircleHandler = new UMWXHandler(this, appID, appSecret);
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(message);
		circleMedia.setTitle(title);
		circleMedia.setShareImage(new UMImage(getApplicationContext(), R.drawable.app_icon));
		circleMedia.setTargetUrl(shareurl);
		mController.setShareMedia(circleMedia);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	/**
	 * 选择分享平台，分享成功后上报
	 */
	private void share() {
		String[] items = { getString(R.string.share_circle_friends), getString(R.string.share_wechat),
				getString(R.string.share_qq_space), getString(R.string.share_qq) };
		new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mController.postShare(context, MEDIA[which], new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
						if (eCode == 200) {
							String url = "shareSuccess?uid=" + UserInfo.getInstance(context).uid
									+ "&token=" + UserInfo.getInstance(context).token + "&id=" + id;
							new Thread(new HttpRunnable(url, new HandlerShare(context, true), context)).start();
						} else {
							CustomToast.showToast(context, "分享失败");
						}
					}
				});
			}
		}).show();
	}

	private class HandlerShare extends HandlerEx {
		public HandlerShare(Context context, boolean isShowLoadding) {
			super(context, isShowLoadding, 1, 1);
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 2:
				String result = (String) msg.obj;
				if (TextUtils.isEmpty(result)) {
					CustomToast.showToast(context, "分享未生效,请重新分享");
					return;
				}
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
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
