// Stand-in for the Umeng share SDK, which no registry serves. It keeps the text and media it is
// given, but postShare never shares (no share client is reachable): it calls onStart, then
// onComplete on the main thread with SHARE_FAILED.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {

	/** Status code of a share that did not happen. */
	public static final int SHARE_FAILED = 40000;

	private final SocializeEntity entity;
	private String shareContent;
	/** The latest media of each kind (image, QQ, QZone, WeChat, Moments content). */
	private final Map<Class<?>, Object> shareMedia = new HashMap<Class<?>, Object>();

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setShareMedia(Object media) {
		shareMedia.put(media.getClass(), media);
	}

	public void postShare(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, SHARE_FAILED, entity);
			}
		});
	}
}
