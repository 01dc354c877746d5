package cn.syveza.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.syveza.http.HttpRunnable;
import cn.syveza.winnerc.CaptureActivity;
import cn.syveza.winnerc.CircleDepositActivity;
import cn.syveza.winnerc.CouponActivity;
import cn.syveza.winnerc.DataActivity;
import cn.syveza.winnerc.FilmHotActivity;
import cn.syveza.winnerc.FlowActivity;
import cn.syveza.winnerc.IndentActivity;
import cn.syveza.winnerc.IntegralActivity;
import cn.syveza.winnerc.KBPromptActivity;
import cn.syveza.winnerc.KFCStoresActivity;
import cn.syveza.winnerc.LinkWalletActivity;
import cn.syveza.winnerc.LoginActivity;
import cn.syveza.winnerc.MessageActivity;
import cn.syveza.winnerc.OilStoresActivity;
import cn.syveza.winnerc.PaymentCodeActivity;
import cn.syveza.winnerc.PhoneFeeMainActivity;
import cn.syveza.winnerc.R;
import cn.syveza.winnerc.WebActivity;
import cn.syveza.winnerc.entity.MainAllFragmentEntity;
import cn.syveza.winnerc.entity.UserInfo;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Static helpers shared by the screens: version, login state, URL coding, dialog windows, list
 * heights, keyboard, barcode and the jump of home/discover entries.
 */
public class SystemUtil {
	/** Prefix of the relative image paths the server sends. */
	public static final String host = HttpRunnable.host;
	/** Pictures of the shop shown last by Hot_DetailsActivity, read by ViewPagerActivity. */
	public static List<Map<String, Object>> PicList = new ArrayList<Map<String, Object>>();

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Value of a meta-data entry of the application, for example UMENG_CHANNEL. */
	public static String getAppMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(key) != null) {
				return info.metaData.get(key).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/** Empty, blank, or the text "null" that optString gives for a JSON null. */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0 || "null".equals(str);
	}

	public static boolean isLogin(Context context) {
		UserInfo userInfo = UserInfo.getInstance(context);
		return !isNull(userInfo.uid) && !isNull(userInfo.token);
	}

	/** Mainland mobile number: 11 digits starting with 1. */
	public static boolean isMobileNum(String mobiles) {
		return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
	}

	/** URL-encodes in UTF-8; null gives "". */
	public static String encode(String str) {
		if (str == null) {
			return "";
		}
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return str;
		}
	}

	/** URL-decodes in UTF-8; text that is not URL-encoded comes back unchanged. */
	public static String decode(String str) {
		if (str == null) {
			return "";
		}
		try {
			return URLDecoder.decode(str, "UTF-8");
		} catch (Exception e) {
			return str;
		}
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** Hides the soft keyboard opened for editText; a view that is not there is ignored. */
	public static void ConcealKeyboard(Context context, EditText editText) {
		if (editText == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/** Window brightness of the activity, 0-255. */
	public static void setBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = brightness / 255f;
		activity.getWindow().setAttributes(lp);
	}

	/** Colours the status bar with status_bar_bg; call before setContentView. */
	public static void initSystemBar(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return;
		}
		Window window = activity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		Resources res = activity.getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		int height = id > 0 ? res.getDimensionPixelSize(id) : 0;
		ViewGroup decor = (ViewGroup) window.getDecorView();
		View bar = new View(activity);
		bar.setBackgroundResource(R.drawable.status_bar_bg);
		decor.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
		decor.findViewById(android.R.id.content).setPadding(0, height, 0, 0);
	}

	/** Texts of the pull-down (refresh) and pull-up (more) indicators of a list. */
	public static void initIndicator(PullToRefreshListView listView) {
		Context context = listView.getContext();
		ILoadingLayout start = listView.getLoadingLayoutProxy(true, false);
		start.setPullLabel(context.getString(R.string.pull_to_refresh_pull_label));
		start.setRefreshingLabel(context.getString(R.string.pull_to_refresh_refreshing_label));
		start.setReleaseLabel(context.getString(R.string.pull_to_refresh_release_label));
		ILoadingLayout end = listView.getLoadingLayoutProxy(false, true);
		end.setPullLabel(context.getString(R.string.pull_to_refresh_footer_pull_label));
		end.setRefreshingLabel(context.getString(R.string.pull_to_refresh_footer_refreshing_label));
		end.setReleaseLabel(context.getString(R.string.pull_to_refresh_footer_release_label));
	}

	/** Dialog at 80% of the screen width that the back key does not close. Call after show(). */
	public static void setDialog(Dialog dialog, Activity activity) {
		setDialogWidth(dialog, activity);
		dialog.setCancelable(false);
	}

	/** Dialog at 80% of the screen width that the back key closes. Call after show(). */
	public static void setDialogDisappear(Dialog dialog, Activity activity) {
		setDialogWidth(dialog, activity);
		dialog.setCancelable(true);
	}

	/** List dialog at 80% of the screen width that only its own button closes. Call after show(). */
	public static void setDialogNoDisappear(Dialog dialog) {
		setDialogWidth(dialog, dialog.getContext());
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}

	private static void setDialogWidth(Dialog dialog, Context context) {
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) (getScreenWidth(context) * 0.8);
		window.setAttributes(lp);
	}

	/** Makes a ListView inside a ScrollView as tall as all its rows. */
	public static void setHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	/**
	 * Like setHeightBasedOnChildren, but rows are measured at the list's width (so wrapped text
	 * counts) and the list's paddings are added.
	 */
	public static void setHeightBasedOnChildren1(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int width = listView.getWidth() > 0 ? listView.getWidth() : getScreenWidth(listView.getContext());
		int widthSpec = View.MeasureSpec.makeMeasureSpec(width - listView.getPaddingLeft() - listView.getPaddingRight(), View.MeasureSpec.AT_MOST);
		int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	/** Makes a GridView inside a ScrollView as tall as all its rows. */
	public static void setListViewHeightBasedOnChildren(GridView gridView) {
		if (gridView.getAdapter() == null) {
			return;
		}
		int width = gridView.getWidth() > 0 ? gridView.getWidth() : getScreenWidth(gridView.getContext());
		gridView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = gridView.getMeasuredHeight();
		gridView.setLayoutParams(params);
	}

	/** Whether the app with this package name is installed. */
	public static boolean checkAPP(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Starts the launcher screen of an installed app. */
	public static void openCLD(String packageName, Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** Drops the web pages' cache (on log out). */
	public static void clearWebViewCache(Context context) {
		WebView webView = new WebView(context);
		webView.clearCache(true);
		webView.destroy();
		context.deleteDatabase("webview.db");
		context.deleteDatabase("webviewCache.db");
	}

	/** One-dimensional (CODE_128) barcode of code, black bars on white. */
	public static Bitmap CreateOneDCode(String code) throws WriterException {
		BitMatrix matrix = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, 600, 200);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * Opens what a home/discover entry points at. An entry with isNeedLogin 1 opens LoginActivity
	 * while nobody is logged in. eType 1 is a web page: WebActivity with extras url and title. Any
	 * other eType is a screen of the app, chosen by appId:
	 *  1 OilStoresActivity      6 CaptureActivity        11 IntegralActivity
	 *  2 KFCStoresActivity      7 PhoneFeeMainActivity   12 IndentActivity
	 *    (extra sname = title)  8 FlowActivity           13 MessageActivity
	 *  3 FilmHotActivity        9 KBPromptActivity       14 PaymentCodeActivity
	 *  4 DataActivity          10 CouponActivity         15 LinkWalletActivity
	 *  5 CircleDepositActivity
	 * An unknown appId does nothing.
	 */
	public static void judgeJump(MainAllFragmentEntity entity, Context context, Activity activity, String title) {
		Intent intent;
		if (entity.getIsNeedLogin() == 1 && !isLogin(context)) {
			intent = new Intent(context, LoginActivity.class);
		} else if (entity.geteType() == 1) {
			intent = new Intent(context, WebActivity.class);
			intent.putExtra("url", entity.getUrl());
			intent.putExtra("title", title);
		} else {
			Class<?> screen;
			switch (entity.getAppId()) {
			case 1: screen = OilStoresActivity.class; break;
			case 2: screen = KFCStoresActivity.class; break;
			case 3: screen = FilmHotActivity.class; break;
			case 4: screen = DataActivity.class; break;
			case 5: screen = CircleDepositActivity.class; break;
			case 6: screen = CaptureActivity.class; break;
			case 7: screen = PhoneFeeMainActivity.class; break;
			case 8: screen = FlowActivity.class; break;
			case 9: screen = KBPromptActivity.class; break;
			case 10: screen = CouponActivity.class; break;
			case 11: screen = IntegralActivity.class; break;
			case 12: screen = IndentActivity.class; break;
			case 13: screen = MessageActivity.class; break;
			case 14: screen = PaymentCodeActivity.class; break;
			case 15: screen = LinkWalletActivity.class; break;
			default: return;
			}
			intent = new Intent(context, screen);
			if (screen == KFCStoresActivity.class) {
				intent.putExtra("sname", title);
			}
		}
		context.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
}
