/*
 * Shows the launch screen and decides where the app goes next. If the installed version code is
 * higher than the one stored in UserInfo, a three-page guide is shown and its button moves on.
 * Otherwise the stored start image is shown and the app moves on after 1500 ms. Both paths route
 * the same way: with a network and no stored city to CityActivity; with a city to the gesture
 * unlock screen or NewMainActivity, chosen by the gesture switch; and with no network straight to
 * NewMainActivity. The pending delayed route is cleared in onDestroy.
 */
package cn.syveza.winnerc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.syveza.utils.SystemUtil;
import cn.syveza.winnerc.entity.UserInfo;

import com.syveza.pattern.UnlockGesturePasswordActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

//启动页
public class AppStart extends Activity {
	/**
	 * Read once in onCreate. Both routing paths use this snapshot, so connectivity at launch
	 * decides, not connectivity at the 1.5 s delay or at the button press.
	 */
	private NetworkInfo info;
	private Context context;
	private ImageView app_start_iv;
	private TextView tv;
	private ViewPager app_first_start;

	/**
	 * Each page the adapter inflates is appended here.
	 */
	private List<View> views = new ArrayList<View>();
	/**
	 * Indicator dots in page order; index i is matched against pager position i in onPageSelected.
	 */
	private List<ImageView> list_iv = new ArrayList<ImageView>();
	// 版本号
	private int code = 0;
	// 第一版本启动页的三张图
	private List<Integer> list = new ArrayList<Integer>();
	/**
	 * Created and attached only on the first-launch-of-version path.
	 */
	private FirstViewpage adapter;
	private Button btn;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Posts the delayed routing in appStart; onDestroy removes whatever is still queued.
	 */
	private Handler handler = new Handler();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;

		setContentView(R.layout.start);
		// 初始化组件
		app_start_iv = (ImageView) findViewById(R.id.app_start_iv);
		// 判断是否连接了网络
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// May be null when there is no active network, which is why both routing checks test for
		// null before calling isAvailable.
		info = connectivityManager.getActiveNetworkInfo();

		// 获取版本号
		code = SystemUtil.getVersionCode(context);

		// These two UserInfo values are reset and saved on every launch, before the version check,
		// so both branches start from the same stored state.
		UserInfo.getInstance(context).isShowDialog = 1;
		// 手机流量
		UserInfo.getInstance(context).PhoneFeeFlow = 0;
		UserInfo.getInstance(context).save();


		// 判断是否是第一次版本更新
		if (code > UserInfo.getInstance(context).code) {
			findViewById(R.id.viewpager_layout).setVisibility(View.VISIBLE);
			viewPagerFirst();

		} else {
			findViewById(R.id.app_layout).setVisibility(View.VISIBLE);
			// Loads the start image URL kept in UserInfo into the splash ImageView, using the
			// app-wide start image options.
			imageLoader.displayImage(UserInfo.getInstance(context).app_start_iv,
					app_start_iv, UILApplication.optionsAPPStart);
			appStart();
		}
	}

	/**
	 * 启动页面
	 */
	private void appStart() {
		// 版本号
		tv = (TextView) findViewById(R.id.bv);
		tv.setText("For android v" + SystemUtil.getVersionName(context));
		// Routing waits 1500 ms so the splash stays visible. If the activity is destroyed first,
		// onDestroy drops this runnable.
		handler.postDelayed(new Runnable() {
			public void run() {
				// 存在这个网络
				if (info != null && info.isAvailable()) {
					// With a network but no stored city, the user must pick a city before anything
					// else.
					if (SystemUtil.isNull(UserInfo.getInstance(context).select_city)) {
						// 选者城市
						Intent i = new Intent(context, CityActivity.class);
						startActivity(i);
						finish();
						overridePendingTransition(R.anim.slide_left_in,
								R.anim.slide_left_out);
					} else {
						Intent i = null;
						// When the gesture switch is on, the unlock screen comes first and gets
						// the "is" extra set to true; otherwise the main screen opens directly.
						if (UserInfo.getInstance(context).isGesturesSwitch) {
							i = new Intent(context,
									UnlockGesturePasswordActivity.class);
							i.putExtra("is", true);

						} else {
							i = new Intent(context, NewMainActivity.class);
						}
						startActivity(i);
						overridePendingTransition(R.anim.slide_left_in,
								R.anim.slide_left_out);
						finish();

					}

				} else {
					// Without a network, the city and gesture checks are skipped and the main
					// screen opens.
					startActivity(new Intent(context, NewMainActivity.class));
					finish();
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_left_out);
				}

			}
		}, 1500);
	}

	/**
	 * 第一次进入新版本时显示的引导页
	 */
	private void viewPagerFirst() {
		btn = (Button) findViewById(R.id.introduce_btn);
		app_first_start = (ViewPager) findViewById(R.id.app_first_start);
		adapter = new FirstViewpage();
		// The three images are added before setAdapter below, so the adapter reports three pages
		// the first time the pager asks.
		list.add(R.drawable.introduce01);
		list.add(R.drawable.introduce02);
		list.add(R.drawable.introduce04);

		app_first_start.setAdapter(adapter);

		// 点的选中状态
		list_iv.add((ImageView) findViewById(R.id.point_iv01));
		list_iv.add((ImageView) findViewById(R.id.point_iv03));
		list_iv.add((ImageView) findViewById(R.id.point_iv04));
		
		// The button is shown only on the last page (see onPageSelected), so this runs after the
		// guide has been viewed through.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current version is stored only here. If the guide is left any other way, the
				// stored code stays lower and the guide appears again on the next launch.
				UserInfo.getInstance(context).code = code;
				UserInfo.getInstance(context).save();

				// 存在这个网络
				if (info != null && info.isAvailable()) {
					if (SystemUtil.isNull(UserInfo.getInstance(context).select_city)) {
						// 选者城市
						Intent i = new Intent(context, CityActivity.class);
						startActivity(i);
						finish();
						overridePendingTransition(R.anim.slide_left_in,
								R.anim.slide_left_out);
					} else {
						Intent i = null;
						if (UserInfo.getInstance(context).isGesturesSwitch) {
							i = new Intent(context,
									UnlockGesturePasswordActivity.class);
							i.putExtra("is", true);

						} else {

							i = new Intent(context, NewMainActivity.class);
						}

						startActivity(i);
						overridePendingTransition(R.anim.slide_left_in,
								R.anim.slide_left_out);
						finish();
					}

				} else {
					startActivity(new Intent(context, NewMainActivity.class));
					finish();
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_left_out);
				}

			}
		});

		app_first_start.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			public void onPageSelected(int position) {
				// Position 2 is the last of the three pages. Example: swiping to page 1 hides the
				// button, gives dot 1 point_no and gives dots 0 and 2 point_ps.
				if (position == 2) {
					btn.setVisibility(View.VISIBLE);
				} else {
					btn.setVisibility(View.GONE);
				}
				for (int i = 0; i < list_iv.size(); i++) {
					if (i == position) {
						list_iv.get(i).setBackgroundResource(R.drawable.point_no);
					} else {
						list_iv.get(i).setBackgroundResource(R.drawable.point_ps);
					}
				}
			}

			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * 第一次显示的ViewPager适配器
	 */
	class FirstViewpage extends PagerAdapter {

		public void destroyItem(View container, int position, Object object) {
			((ViewGroup) container).removeView((View) object);
		}

		public int getCount() {

			// Three after viewPagerFirst fills the list.
			return list == null ? 0 : list.size();
		}

		/**
		 * Inflates one page without a parent, sets the page image as the ImageView background,
		 * adds the page to the pager and returns the view itself as the page key.
		 */
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.start_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.start_item_iv);
			imageView.setBackgroundResource(list.get(position));
			views.add(view);
			container.addView(view);
			return view;
		}

		public boolean isViewFromObject(View view, Object object) {
			// The page key is the view itself, so identity is enough here; destroyItem relies on
			// the same rule when it casts the key to View.
			return view == object;
		}

		public void finishUpdate(View container) {

		}

		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		public Parcelable saveState() {
			// No adapter state is kept across state saves.
			return null;
		}

		public void startUpdate(View container) {

		}

	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending 1500 ms route, so it cannot start another activity or finish after
		// this one is gone.
		handler.removeCallbacksAndMessages(null);
	}

}
