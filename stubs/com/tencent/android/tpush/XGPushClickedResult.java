// Stand-in for the Tencent XG push SDK, which no registry serves: what XGPushManager.onActivityStarted
// hands back when the activity was opened by tapping a push notification.
package com.tencent.android.tpush;

public class XGPushClickedResult {

	private final String customContent;

	XGPushClickedResult(String customContent) {
		this.customContent = customContent;
	}

	/** The custom content (JSON text) the tapped notification carried. */
	public String getCustomContent() {
		return customContent;
	}
}
