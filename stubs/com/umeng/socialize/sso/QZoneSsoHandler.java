// Stand-in for the Umeng share SDK, which no registry serves: the QZone platform, set up like QQ.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMQQSsoHandler {

	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super(activity, appId, appKey);
	}
}
