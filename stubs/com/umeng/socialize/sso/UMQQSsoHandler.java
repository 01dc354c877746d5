// Stand-in for the Umeng share SDK, which no registry serves: the QQ platform set up with the
// app's QQ id and key; addToSocialSDK marks it added. Nothing is ever signed in or shared.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler {

	final Activity activity;
	final String appId;
	final String appKey;
	boolean added;

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		this.activity = activity;
		this.appId = appId;
		this.appKey = appKey;
	}

	public void addToSocialSDK() {
		added = true;
	}
}
