// Stand-in for the Tencent XG push SDK, which no registry serves. Registration always succeeds
// with a token of its own (a SHA-1 of the package name and ANDROID_ID, kept in SharedPreferences);
// no push ever arrives, so a push click is seen only when an activity's intent carries
// EXTRA_CUSTOM_CONTENT, as the notification tap would put it there.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.security.MessageDigest;

public class XGPushManager {

	/** Intent extra holding the custom content of the tapped notification. */
	public static final String EXTRA_CUSTOM_CONTENT = "tpush_custom_content";

	/** Registers this installation and stores its token. */
	public static void registerPush(Context context) {
		register(context);
	}

	/** Registers this installation and reports the token to callback on the main thread. */
	public static void registerPush(Context context, final XGIOperateCallback callback) {
		final String token = register(context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(token, 0);
			}
		});
	}

	private static String register(Context context) {
		String token = XGPushConfig.getToken(context);
		if (token == null) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			token = sha1(context.getPackageName() + ":" + androidId);
			XGPushConfig.prefs(context).edit().putString(XGPushConfig.KEY_TOKEN, token).commit();
		}
		return token;
	}

	private static String sha1(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The push click that opened activity, or null when it was not opened from a notification.
	 * The click stays reported until onActivityStoped.
	 */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		Intent intent = activity.getIntent();
		if (intent == null || !intent.hasExtra(EXTRA_CUSTOM_CONTENT)) {
			return null;
		}
		return new XGPushClickedResult(intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
	}

	/** The activity left the front: the click it was opened with has been handled. */
	public static void onActivityStoped(Activity activity) {
		Intent intent = activity.getIntent();
		if (intent != null) {
			intent.removeExtra(EXTRA_CUSTOM_CONTENT);
		}
	}
}
