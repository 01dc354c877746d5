// Stand-in for the UnionPay payment plugin, which no registry serves: starts the given payment
// activity for a result with the order's transaction number (tn) and mode. The stand-in
// PayActivity never pays; see there.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	public static final String EXTRA_TN = "tn";
	public static final String EXTRA_MODE = "mode";
	public static final int REQUEST_PAY = 10;

	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId,
			String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra(EXTRA_TN, tn);
		intent.putExtra(EXTRA_MODE, mode);
		activity.startActivityForResult(intent, REQUEST_PAY);
	}
}
