/*
 * setContent registers the QQ, Qzone, WeChat and WeChat Moments handlers with the social SDK. It
 * also gives mController a message, title, image and target link for each platform. choose then
 * lets the user pick a platform from a list and posts to it through the same controller.
 * setContent has to run on a controller before choose, so that the chosen platform finds its
 * content and handler.
 */
package cn.syveza.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.syveza.winnerc.R;

import com.umeng.socialize.bean.SHARE_MEDIA;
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

/**
 * 友盟分享: the content for the four platforms, and the platform list that posts it. Used by the
 * web page and the invitation screens.
 */
public class UmengShare {
	/**
	 * The order matches the labels built in choose, because the tapped index selects the platform:
	 * tapping the third label, index 2, posts to QZONE. Both arrays have to change together.
	 */
	private static final SHARE_MEDIA[] MEDIA = { SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN,
			SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ };

	/** 设置各平台的分享内容 */
	public static void setContent(Activity activity, UMSocialService mController, String message, String title,
			String shareurl) {
		mController.setShareContent(message);
		// A plain message and the app icon are set on the controller itself, before the
		// per-platform contents that follow.
		mController.setShareMedia(new UMImage(activity, R.drawable.app_icon));
		new UMQQSsoHandler(activity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY").addToSocialSDK();
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(message);
		qqShareContent.setTitle(title);
		// QQ and Qzone carry share_image, while the WeChat contents carry app_icon.
		qqShareContent.setShareImage(new UMImage(activity, R.drawable.share_image));
		qqShareContent.setTargetUrl(shareurl);
		mController.setShareMedia(qqShareContent);

		new QZoneSsoHandler(activity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY").addToSocialSDK();
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(message);
		qzone.setTargetUrl(shareurl);
		qzone.setTitle(title);
		qzone.setShareImage(new UMImage(activity, R.drawable.share_image));
		mController.setShareMedia(qzone);

		String appID = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		new UMWXHandler(activity, appID, appSecret).addToSocialSDK();
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(message);
		weixinContent.setTitle(title);
		weixinContent.setTargetUrl(shareurl);
		weixinContent.setShareImage(new UMImage(activity, R.drawable.app_icon));
		mController.setShareMedia(weixinContent);

		// This is a second WeChat handler with the same credentials. setToCircle runs before
		// addToSocialSDK so that this one is registered as the Moments handler.
		UMWXHandler wxCircleHandler = new UMWXHandler(activity, appID, appSecret);
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(message);
		circleMedia.setTitle(title);
		circleMedia.setShareImage(new UMImage(activity.getApplicationContext(), R.drawable.app_icon));
		circleMedia.setTargetUrl(shareurl);
		mController.setShareMedia(circleMedia);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	/** 选择分享平台，结果交给 listener */
	public static void choose(final Activity activity, final UMSocialService mController,
			final SocializeListeners.SnsPostListener listener) {
		String[] items = { activity.getString(R.string.share_circle_friends), activity.getString(R.string.share_wechat),
				activity.getString(R.string.share_qq_space), activity.getString(R.string.share_qq) };
		new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mController.postShare(activity, MEDIA[which], listener);
			}
		}).show();
	}
}
