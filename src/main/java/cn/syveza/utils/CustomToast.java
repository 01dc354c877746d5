/*
 * Reuses one static toast so rapid calls replace its text instead of stacking, and cancels it 2000
 * ms after the latest call.
 */
package cn.syveza.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class CustomToast {
	private static Toast mToast;
	private static Handler mhandler = new Handler();
	private static Runnable cancelToast = new Runnable() {
		public void run() {
			mToast.cancel();
		}
	};

	public static void showToast(Context mContext, String text) {

		// Dropping the pending cancel restarts the 2 s window, so an older timer cannot cut a new
		// message short.
		mhandler.removeCallbacks(cancelToast);
		if (mToast != null)
			mToast.setText(text);
		else
			mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		mhandler.postDelayed(cancelToast, 2000);
		mToast.show();
	}
}
