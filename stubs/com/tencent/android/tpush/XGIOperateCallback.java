// Stand-in for the Tencent XG push SDK, which no registry serves: the callback that
// XGPushManager.registerPush reports the registration result to, on the main thread.
package com.tencent.android.tpush;

public interface XGIOperateCallback {

	/** Registration succeeded; data is the push token. */
	void onSuccess(Object data, int flag);

	/** Registration failed with errCode and msg. */
	void onFail(Object data, int errCode, String msg);
}
