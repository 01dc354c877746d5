/*
 * Shows a paged list of stores for one `sid`, fetched from `doorList/go` and opened from either
 * the first load, a pull-down reload or a pull-up page. Each reply reaches `HandlerMain`, which
 * parses the doors into `OilEntity` items in the shared `list` and redraws them through
 * `AlwaysOilStoresAdapter`. The `index` field is shared state: a pull-down sets it to 1, a pull-up
 * raises it before the request, and the handler lowers it again when a later page fails. The
 * adapter calls back through `OilCallback`. A tap either opens the next screen chosen by `type` or
 * plans a Baidu route. Route planning happens only if the navigation SDK reported starting;
 * otherwise the tap opens a map. An "Alwaysfinish" broadcast closes the screen.
 */
package cn.syveza.winnerc;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HttpRunnable;
import cn.syveza.http.OilCallback;
import cn.syveza.utils.CustomProgressDialog;
import cn.syveza.utils.CustomToast;
import cn.syveza.utils.SystemUtil;
import cn.syveza.view.PaymentDialog;
import cn.syveza.view.PaymentDialogListener;
import cn.syveza.view.PullToRefreshView.PullToRefreshView;
import cn.syveza.winnerc.adapter.AlwaysOilStoresAdapter;
import cn.syveza.winnerc.entity.OilEntity;
import cn.syveza.winnerc.entity.UserInfo;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlwaysStoresActivity extends BaseActivity implements OilCallback {
	private AlwaysOilStoresAdapter adapter;
	private ListView os_lv;
	/**
	 * The adapter is built with this same list object, so the handler fills it in place and only
	 * has to call notifyDataSetChanged.
	 */
	private List<OilEntity> list = new ArrayList<OilEntity>();
	/**
	 * index is the 1-based page number sent to the server; size is both the page size requested
	 * and the threshold for showing the footer.
	 */
	private int index = 1, size = 10;
	private double lat = 0, lng = 0;
	private Context context;
	private OilCallback callback;
	public String addrStr;
	private TextView os_tv_title;
	private CustomProgressDialog progress;
	private String mSDCardPath = null;
	/**
	 * Set by the navigation init listener and read in oilNavigationLayout to choose between route
	 * planning and the map screen.
	 */
	private boolean IsSucceed = false;
	/**
	 * Folder created under external storage and handed to the navigation SDK init as its working
	 * folder.
	 */
	private static final String APP_FOLDER_NAME = "BNSDKDemo";
	/**
	 * Bundle key under which the end node is passed to NavigationActivity.
	 */
	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	private String OILACTION_NAME = "oilfinish";
	private String KFCACTION_NAME = "kfcstoresfinish";
	private String ALWAYSCTION_NAME ="Alwaysfinish";
	public static final String TAG = "NaviSDkDemo";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		callback = this;
		setContentView(R.layout.activity_oil_always_stores);
		// This client is never started; oilNavigationLayout uses it only for coordinate
		// conversion.
		mLocClient = new LocationClient(context);
		// Shown when route planning begins and dismissed by routePlanListener or by the branches
		// that cannot plan.
		progress = CustomProgressDialog.createDialog(context);
		os_tv_title = (TextView) findViewById(R.id.os_tv_title);
		findViewById(R.id.os_back_panel).setOnClickListener(backClickListener);
		os_lv = (ListView) findViewById(R.id.os_lv);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
		// The footer stays off until the first page proves there may be more than one page.
		mPullToRefreshView.setFooter(false);
		mPullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						currentTimeStamp = System.currentTimeMillis();
						// Reloads are throttled: timeStamp starts at 0, so the first pull always
						// loads, but a pull within 15000 ms of the last accepted reload only
						// closes the header after 1 second.
						if (currentTimeStamp - timeStamp < 15 * 1000) {
							view.postDelayed(new Runnable() {

								@Override
								public void run() {
									mPullToRefreshView.onHeaderRefreshComplete();
								}
							}, 1000);

						} else {
							// Tells the handler which refresh indicator to close when the reply
							// arrives.
							loadingMethod = 1;
							timeStamp = currentTimeStamp;
							// Resetting to page 1 makes the handler replace the list instead of
							// appending to it.
							index = 1;
							String url = "doorList/go?uid="
									+ UserInfo.getInstance(context).uid
									+ "&token="
									+ UserInfo.getInstance(context).token
									+ "&index=" + index + "&size=" + size
									+ "&sid=" + sid;
							new Thread(new HttpRunnable(url, new HandlerMain(
									context, false), context)).start();
						}
					}
				});
		mPullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// The page is raised before the request is sent; the handler lowers it
						// again on an empty, zero-ret or unparsable reply, so a failed pull-up can
						// be retried for the same page.
						loadingMethod = 2;
						String url = "doorList/go?uid="
								+ UserInfo.getInstance(context).uid + "&token="
								+ UserInfo.getInstance(context).token
								+ "&index=" + (++index) + "&size=" + size
								+ "&sid=" + sid;
						new Thread(new HttpRunnable(url, new HandlerMain(
								context, false), context)).start();
					}
				});
		os_tv_title.setText(getIntent().getStringExtra("name") + "门店");
		// Navigation is initialised only if external storage is mounted and the folder is in
		// place; otherwise IsSucceed stays false and navigation taps open the map.
		if (initDirs()) {
			initNavi();
		}
		// sid and type are read before the first URL is built. A missing type defaults to 0, which
		// matches no branch in jump.
		sid = getIntent().getIntExtra("sid", 0);
		type = getIntent().getIntExtra("type", 0);
		String url = "doorList/go?uid=" + UserInfo.getInstance(context).uid
				+ "&token=" + UserInfo.getInstance(context).token + "&index="
				+ index + "&size=" + size + "&sid=" + sid;
		// Only this first load passes true to HandlerMain, so only it asks for the handler's
		// loading display.
		new Thread(new HttpRunnable(url, new HandlerMain(context, true),
				context)).start();
		registerBoradcastReceiver();
	}
	/**
	 * 注册广播
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();

		myIntentFilter.addAction(ALWAYSCTION_NAME);

		// The receiver is registered here and unregistered in onDestroy.
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * 广播接收者
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (action.equals(ALWAYSCTION_NAME)) {
				// Lets another screen close this one by broadcasting the registered action.
				AlwaysStoresActivity.this.finish();				
			}
		}
		
	};
	/**
	 * 返回按钮事件监听
	 */
	android.view.View.OnClickListener backClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.os_back_panel:

				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
				break;
			default:
				break;
			}

		}
	};
	/****************************************************
	 * 百度导航
	 ***************************************************/

   private BDLocation location1=new BDLocation();
	private LocationClient mLocClient = null;

	/**
	 * 定位当前位置并发起导航
	 */
	public void myLocation(final Context context) {
		// This local client shadows the field and is stopped inside its own listener once a fix
		// arrives.
		final LocationClient mLocClient = new LocationClient(context);
		mLocClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null) {
					CustomToast.showToast(context, "定位失败");
				} else {
					StringBuffer sb = new StringBuffer(256);

					sb.append(location.getLatitude());

					sb.append(",");
					sb.append(location.getLongitude());
					sb.append(",");
					if (location.getLocType() == BDLocation.TypeGpsLocation) {
						sb.append(location.getAddrStr());
					} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
						sb.append(location.getAddrStr());
					}
					// The fix is kept in fields. The start node uses it directly because the
					// client is asked for gcj02 coordinates.
					lat = location.getLatitude();
					lng = location.getLongitude();
					addrStr = location.getAddrStr();
					if (BaiduNaviManager.isNaviInited()) {
						// 设置起点节点，当传入到导航页面后不允许修改
						BNRoutePlanNode sNode = new BNRoutePlanNode(lng,
								lat, addrStr, null,
								BNRoutePlanNode.CoordinateType.GCJ02);
						// Store coordinates are bd09ll, so they are converted with "bd09ll2gcj" to
						// match the GCJ02 start node.
						location1.setLongitude(list.get(naviPosition).getLng());
						location1.setLatitude(list.get(naviPosition).getLat());
						location1.setCoorType("bd09ll");
						BDLocation endLocation = LocationClient.getBDLocationInCoorType(
								location1, "bd09ll2gcj");
						BNRoutePlanNode eNode = new BNRoutePlanNode(endLocation
								.getLongitude(), endLocation.getLatitude(),
								list.get(naviPosition).getAddress(), null,
								BNRoutePlanNode.CoordinateType.GCJ02);

						if ((sNode != null) && (eNode != null)) {
							List<BNRoutePlanNode> nodes = new ArrayList<BNRoutePlanNode>();
							nodes.add(sNode);
							nodes.add(eNode);
							// The node order is start then end; the listener keeps the end node
							// for NavigationActivity.
							BaiduNaviManager.getInstance().launchNavigator(
									AlwaysStoresActivity.this, nodes, 1, true,
									new routePlanListener(eNode));
						}
					}
					// The client is stopped only after a non-null fix; a null fix leaves it
					// running.
					mLocClient.stop();
				}
			}
		});
		// Location starts only if both permissions are granted to this package; otherwise a dialog
		// offers to open the system settings.
		if (AlwaysStoresActivity.this.getPackageManager().checkPermission(
				Manifest.permission.ACCESS_FINE_LOCATION, "cn.syveza.winnerc") == PackageManager.PERMISSION_GRANTED
				&& AlwaysStoresActivity.this.getPackageManager().checkPermission(
						Manifest.permission.CHANGE_WIFI_STATE, "cn.syveza.winnerc") == PackageManager.PERMISSION_GRANTED) {
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setCoorType("gcj02");
			// A scan span of 0 asks for a single fix rather than periodic updates, which suits the
			// stop call in the listener.
			option.setScanSpan(0);
			option.setIsNeedAddress(true);
			option.setOpenGps(true);
			option.setLocationNotify(true);
			option.setIsNeedLocationDescribe(true);
			option.setIsNeedLocationPoiList(true);
			option.setIgnoreKillProcess(false);
			option.SetIgnoreCacheException(false);
			option.setEnableSimulateGps(false);
			mLocClient.setLocOption(option);
			mLocClient.start();
		} else {
			// The left button does nothing, and the right button opens the general settings
			// screen.
			PaymentDialog dialog = new PaymentDialog(context,
					"请进入设置界面打开定位权限",
					new PaymentDialogListener() {

						@Override
						public void onListClickLeft(View paramView) {

						}

						@Override
						public void onListClickRight(View paramView) {
							Intent intent = new Intent(
									"android.settings.SETTINGS");
							startActivity(intent);
						}
					});
			dialog.setS_left("取消");
			dialog.setS_right("确认");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			SystemUtil.setDialogDisappear(dialog, AlwaysStoresActivity.this);
		}
	}

	/**
	 * Carries the end node into the navigation screen. Both success and failure dismiss the
	 * progress dialog shown by oilNavigationLayout.
	 */
	public class routePlanListener implements BaiduNaviManager.RoutePlanListener {
		private BNRoutePlanNode mBNRoutePlanNode = null;
		routePlanListener(BNRoutePlanNode node) { mBNRoutePlanNode = node; }

		@Override
		public void onJumpToNavigator() {
			Intent intent = new Intent(context, NavigationActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(ROUTE_PLAN_NODE,
					mBNRoutePlanNode);
			intent.putExtras(bundle);
			startActivity(intent);
			AlwaysStoresActivity.this.overridePendingTransition(
					R.anim.slide_left_in, R.anim.slide_left_out);
			progress.dismiss();
		}

		@Override
		public void onRoutePlanFailed() {
			CustomToast.showToast(context, "路线规划失败,请重新规划");
			progress.dismiss();
		}

	}

	/**
	 * Holds the text of the navigation key check result written by onAuthResult.
	 */
	String authinfo = "";

	/**
	 * Returns false when storage is not mounted or mkdir throws; otherwise it returns true, even
	 * when the folder already existed.
	 */
	private boolean initDirs() {
		mSDCardPath = getSdcardDir();
		if (mSDCardPath == null) {
			return false;
		}
		File f = new File(mSDCardPath, APP_FOLDER_NAME);
		if (!f.exists()) {
			try {
				f.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * The native library path is set before init. The listener drives IsSucceed: initStart already
	 * sets it true, before initSuccess, and initFailed clears it.
	 */
	private void initNavi() {
		BaiduNaviManager.getInstance().setNativeLibraryPath(
				getFilesDir().getAbsolutePath() + "/BaiduNaviSDK_SO");
		BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME,
				new BaiduNaviManager.NaviInitListener() {
					@Override
					public void onAuthResult(int status, String msg) {
						if (0 == status) {
							authinfo = "key校验成功!";
						} else {
							authinfo = "key校验失败, " + msg;
						}
						AlwaysStoresActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
							}
						});
					}

					@Override
					public void initSuccess() {
						IsSucceed = true;
					}

					@Override
					public void initStart() {
						IsSucceed = true;
					}

					@Override
					public void initFailed() {
						IsSucceed = false;
					}

					
				}, null);
	}

	/**
	 * Returns the external storage root path, or null unless the state is mounted.
	 */
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/**
	 * 返回键监听器
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The hardware back key closes the screen with the same slide animation as the back panel.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * 友盟 管理应用程序的统计时间
	 */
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
		// The receiver is unregistered before the superclass tears the activity down.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public void oilLayout(int identifying) {
		// List taps on a store are routed to jump with the tapped row position.
		jump(identifying);
	}

	@Override
	public void oilNavigationLayout(int identifying) {
		if(IsSucceed){
			// The tapped position is stored for use in building the end node.
			naviPosition = identifying;
			progress.setCanceledOnTouchOutside(false);
			progress.show();
			// Navigation starts only when both stored coordinates differ from the string "0";
			// otherwise the dialog is closed again.
			if (!"0".equals(UserInfo.getInstance(context).longitude)
					&& !"0".equals(UserInfo.getInstance(context).latitude)) {
				if (BaiduNaviManager.isNaviInited()) {
					// The start point comes from the saved user coordinates, which are strings in
					// bd09ll, and is converted to gcj02 like the end point.
					location1.setLongitude(Double.parseDouble(UserInfo
							.getInstance(context).longitude));
					location1.setLatitude(Double.parseDouble(UserInfo
							.getInstance(context).latitude));
					location1.setCoorType("bd09ll");
					BDLocation startLocation = mLocClient.getBDLocationInCoorType(location1,
							"bd09ll2gcj");
					// 设置起点节点，当传入到导航页面后不允许修改
					BNRoutePlanNode sNode = new BNRoutePlanNode(startLocation.getLongitude(),startLocation.getLatitude(),UserInfo.getInstance(context).address, null,
									BNRoutePlanNode.CoordinateType.GCJ02);
					location1.setLongitude(list.get(naviPosition).getLng());
					location1.setLatitude(list.get(naviPosition).getLat());
					location1.setCoorType("bd09ll");
					BDLocation endLocation = mLocClient.getBDLocationInCoorType(location1,
							"bd09ll2gcj");
					BNRoutePlanNode eNode = new BNRoutePlanNode(endLocation.getLongitude(),endLocation.getLatitude(),list.get(naviPosition).getAddress(), null,
									BNRoutePlanNode.CoordinateType.GCJ02);

					if ((sNode != null) && (eNode != null)) {
						List<BNRoutePlanNode> nodes = new ArrayList<BNRoutePlanNode>();
						nodes.add(sNode);
						nodes.add(eNode);
						BaiduNaviManager.getInstance().launchNavigator(this,
								nodes, 1, true, new routePlanListener(eNode));
					}

				} else {
					progress.dismiss();
				}
			} else {
				progress.dismiss();
			}
		}
		else {
			// Without the navigation SDK, the store's coordinates are passed to MapActivity as
			// strings.
			Intent map = new Intent(context, MapActivity.class);
			map.putExtra("lng", list.get(identifying).getLng() + "");
			map.putExtra("lat", list.get(identifying).getLat() + "");
			startActivity(map);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}
	}

	/**
	 * Opens the next screen by type. For example, a store whose paymentType held [1,2] has sweep 1
	 * and arrival 2. With type 1, that store broadcasts the "kfcstoresfinish" action and opens
	 * KFCMainActivity. With type 2 or 4, only stores with sweep 1 open the scanner and others do
	 * nothing.
	 */
	public void jump(int identifying) {
		if (type == 1) {
			// 发广播，跳转到主界面
			Intent mIntent = new Intent(KFCACTION_NAME);
			sendBroadcast(mIntent);
			if (list.get(identifying).getArrival() == 2) {
				Intent i = new Intent(context, KFCMainActivity.class);
				i.putExtra("id", list.get(identifying).getId());
				i.putExtra("sname", "去点餐");
				startActivity(i);
			} else {
				// 扫码路面
				Intent sw = new Intent(context, CaptureActivity.class);
				startActivity(sw);
			}
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		} else if (type == 2) {
			// 扫码路程
			if (list.get(identifying).getSweep() == 1) {
				Intent sw = new Intent(context, CaptureActivity.class);
				startActivity(sw);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		} else if (type == 3) {
			// Type 3 closes the screen listening for the "oilfinish" action, then opens
			// OilMainActivity with the store id as "did" for arrival 2, or the scanner otherwise.
			Intent mIntent = new Intent(OILACTION_NAME);
			sendBroadcast(mIntent);
			if (list.get(identifying).getArrival() == 2) {
				Intent i = new Intent(context, OilMainActivity.class);
				i.putExtra("did", list.get(identifying).getId());
				startActivity(i);
			} else {
				Intent sw = new Intent(context, CaptureActivity.class);
				startActivity(sw);
			}
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		} else if (type == 4) {
			if (list.get(identifying).getSweep() == 1) {
				Intent sw = new Intent(context, CaptureActivity.class);
				startActivity(sw);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		}

	}

	/**
	 * Handles only what == 2, whose obj is the reply text; the superclass dispatch runs first for
	 * every message.
	 */
	private class HandlerMain extends HandlerEx {
		public HandlerMain(Context context, boolean isShowLoadding) {
			super(context, isShowLoadding);
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 2:
				String result = (String) msg.obj;
				if (loadingMethod == 1) {
					mPullToRefreshView.onHeaderRefreshComplete();
				} else if (loadingMethod == 2) {
					mPullToRefreshView.onFooterRefreshComplete();
				}
				// Reset so a later reply cannot close an indicator that is no longer refreshing.
				loadingMethod = 0;
				// An empty reply undoes a pull-up's page increment; index never drops below 1.
				if (TextUtils.isEmpty(result)) {
					if (index > 1) {
						index--;
					}
				} else {
					try {
						Log.i("", "==========总门店=========" + result);
						JSONObject json = new JSONObject(result);
						// Only a nonzero ret is processed. For ret 0 the list and the views are
						// left as they were, and the footer's page is undone.
						int ret = json.getInt("ret");
						if (ret != 0) {

							// Page 1 replaces the list and later pages append to it.
							if (index == 1) {
								list.clear();
							}
							// A token in the reply replaces the stored one, so the next request's
							// URL uses it.
							String token = json.optString("token");
							if (!TextUtils.isEmpty(token)) {
								UserInfo.getInstance(context).token = json
										.optString("token");
							}
							JSONArray array = json.optJSONArray("doors");
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.optJSONObject(i);
								OilEntity entity = new OilEntity();
								entity.setId(object.optInt("did"));
								entity.setName(object.optString("name"));
								entity.setAddress(object.optString("add"));
								entity.setLat(object.optDouble("lat"));
								entity.setLng(object.optDouble("lng"));
								entity.setDistance(object.optString("dist"));
								JSONArray jsonArray = object
										.getJSONArray("paymentType");
								if (jsonArray.length() > 0) {
									// Each payment code sets one flag: 1 sets sweep to 1 and 2
									// sets arrival to 2. Other codes are ignored, and repeats have
									// no further effect.
									for (int q = 0; q < jsonArray.length(); q++) {
										if (jsonArray.optInt(q) == 1) {
											entity.setSweep(1);
										} else if (jsonArray.optInt(q) == 2) {
											entity.setArrival(2);
										}
									}
								}
								list.add(entity);
							}
							if (list.size() > 0) {
								Log.i("", "====getLat======" + list.get(0).getLat());
							}
							// An empty result hides the list and shows the no-data view instead.
							if (list.size() == 0) {
								mPullToRefreshView.setVisibility(View.GONE);
								findViewById(R.id.os_data).setVisibility(
										View.VISIBLE);
							} else {
								// Only page 1 decides the footer. For example, 7 stores against a
								// size of 10 turn it off, while 10 turn it on; later pages never
								// switch it off.
								if (index == 1) {
									if (list.size() < size) {
										mPullToRefreshView.setFooter(false);
									} else {
										mPullToRefreshView.setFooter(true);
									}
								}
								// The adapter is created once; after that, the same list is only
								// redrawn.
								if (adapter == null) {
									adapter = new AlwaysOilStoresAdapter(
											context, list, callback, type);
									os_lv.setAdapter(adapter);
								}
								adapter.notifyDataSetChanged();
							}
						} else if (index > 1) {
							index--;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						// A reply that fails to parse undoes the footer's page too, and the list,
						// which may already be changed, is redrawn.
						if (index > 1) {
							index--;
						}
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}

				break;

			default:
				break;
			}

		}
	}

	/**
	 * sid selects the store group for every request, and type selects the branch in jump and is
	 * also passed to the adapter.
	 */
	private int sid;
	private int type;
	/**
	 * loadingMethod is 0 when idle, 1 for a header reload and 2 for a footer page.
	 */
	private int loadingMethod;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * timeStamp holds the time of the last accepted header reload, used for the 15-second
	 * throttle.
	 */
	private long timeStamp, currentTimeStamp;
	/**
	 * naviPosition is the list row used to build the end node for navigation.
	 */
	private int naviPosition;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_oil_stores, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
