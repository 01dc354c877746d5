// Stand-in for the Baidu navigation SDK, which no registry serves. init reports initStart and
// initSuccess on the main thread (there is no key to check, so onAuthResult is never called);
// route planning accepts two or more points on the globe once initialised and hands over to the
// listener's onJumpToNavigator, where the app opens its own navigation screen; otherwise it
// reports onRoutePlanFailed.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BaiduNaviManager {

	public interface NaviInitListener {
		void onAuthResult(int status, String msg);

		void initStart();

		void initSuccess();

		void initFailed();
	}

	public interface RoutePlanListener {
		void onJumpToNavigator();

		void onRoutePlanFailed();
	}

	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();
	private static boolean naviInited;

	private String nativeLibraryPath;

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	public static boolean isNaviInited() {
		return naviInited;
	}

	/** Where the native libraries would be; the stand-in loads none. */
	public void setNativeLibraryPath(String path) {
		nativeLibraryPath = path;
	}

	/** ttsCallback is the voice output hook; the stand-in speaks nothing and ignores it. */
	public void init(Activity activity, String sdcardPath, String appFolderName,
			final NaviInitListener listener, Object ttsCallback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.initStart();
				naviInited = true;
				listener.initSuccess();
			}
		});
	}

	public void launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference,
			boolean gpsNavi, final RoutePlanListener listener) {
		final List<BNRoutePlanNode> route = new ArrayList<BNRoutePlanNode>(nodes);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				boolean plannable = naviInited && route.size() >= 2;
				for (BNRoutePlanNode node : route) {
					plannable &= node != null && node.isOnEarth();
				}
				if (plannable) {
					listener.onJumpToNavigator();
				} else {
					listener.onRoutePlanFailed();
				}
			}
		});
	}
}
