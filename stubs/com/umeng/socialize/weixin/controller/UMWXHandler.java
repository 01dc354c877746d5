// Stand-in for the Umeng share SDK, which no registry serves: the WeChat platform (friends, or
// Moments after setToCircle(true)) set up with the app's WeChat id and secret; addToSocialSDK
// marks it added. Nothing is ever signed in or shared.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

	final Context context;
	final String appId;
	final String appSecret;
	boolean toCircle;
	boolean added;

	public UMWXHandler(Context context, String appId, String appSecret) {
		this.context = context;
		this.appId = appId;
		this.appSecret = appSecret;
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	public void addToSocialSDK() {
		added = true;
	}
}
