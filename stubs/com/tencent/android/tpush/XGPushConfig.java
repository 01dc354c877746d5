// Stand-in for the Tencent XG push SDK, which no registry serves: gives out the push token that
// XGPushManager.registerPush stored.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {

	static final String PREFS = "tpush";
	static final String KEY_TOKEN = "token";

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The token of this installation, or null before registerPush. */
	public static String getToken(Context context) {
		return prefs(context).getString(KEY_TOKEN, null);
	}
}
