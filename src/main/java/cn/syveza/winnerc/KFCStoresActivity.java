/*
 * Shows a pull-to-refresh list of stores with a banner header, loaded page by page from
 * "dinner/main2" by an HttpRunnable on a new thread and parsed in HandlerMain. The fields request,
 * index and loadingMethod are shared between the refresh listeners, the broadcast receiver and
 * HandlerMain: request blocks a new load while one is in flight, index is the page sent, and
 * loadingMethod says which indicator to close. onResume always reloads page 1. The adapter gets
 * this activity as its OilCallback, so row taps come back to oilLayout, which opens an ordering or
 * scan screen. They also come back to oilNavigationLayout, which plans a Baidu route when the
 * navigation SDK started or opens the map screen otherwise.
 */
package cn.syveza.winnerc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HttpRunnable;
import cn.syveza.http.OilCallback;
import cn.syveza.utils.CustomProgressDialog;
import cn.syveza.utils.CustomToast;
import cn.syveza.utils.SystemUtil;
import cn.syveza.view.LoopViewPager;
import cn.syveza.view.PaymentDialog;
import cn.syveza.view.PaymentDialogListener;
import cn.syveza.view.PullToRefreshView.PullToRefreshView;
import cn.syveza.winnerc.adapter.KFCStoresAdapet;
import cn.syveza.winnerc.entity.KFCEntity;
import cn.syveza.winnerc.entity.UserInfo;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 肯德基所有门店
 */
public class KFCStoresActivity extends BaseActivity implements OilCallback{
	
	/**
	 * Extras key under which onJumpToNavigator hands the destination node to NavigationActivity.
	 */
	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	public static final String TAG = "NaviSDkDemo";
	/**
	 * Folder that initDirs creates under the external storage root and that initNavi hands to the
	 * navigation SDK as its app folder.
	 */
	private static final String APP_FOLDER_NAME = "BNSDKDemo";
	private Context context;
	/**
	 * This activity seen as OilCallback; it is given to the adapter so store rows can call
	 * oilLayout and oilNavigationLayout.
	 */
	private OilCallback callback;
	private PullToRefreshView mPullToRefreshView;
	private CustomProgressDialog progress;
	
	private ListView kfcs_lv;
	private KFCStoresAdapet adapter;
	/**
	 * 1 for a header refresh, 2 for a footer load, 0 otherwise; HandlerMain uses it to close the
	 * matching indicator and then resets it to 0.
	 */
	private int loadingMethod;
	/**
	 * Time of the last header refresh that was allowed through; it starts at 0, so the first pull
	 * always passes the 15000 ms test.
	 */
	private long timeStamp;
	private long currentTimeStamp;
	/**
	 * List index of the store picked for navigation, set in oilNavigationLayout and read again in
	 * myLocation.
	 */
	private int naviPosition = 0;
	
	private List<KFCEntity> list = new ArrayList<KFCEntity>();
	/**
	 * One-based page number sent as the index parameter; footer loads raise it before sending and
	 * HandlerMain lowers it again when a later page brings nothing.
	 */
	private int index = 1;
	private int size = 10;
	/**
	 * 0 while a list request is outstanding, 1 once HandlerMain has taken a reply; header, footer
	 * and broadcast loads start only when it is 1.
	 */
	private int request;
	private String url;
	private String mSDCardPath = null;
	/**
	 * Written by the navigation SDK init listener; decides whether oilNavigationLayout plans a
	 * route or falls back to MapActivity.
	 */
	private boolean IsSucceed = false;
	private String sname;
	/**
	 * Sent by oilLayout each time a store row is tapped.
	 */
	private String ACTION_NAME = "kfcstoresfinish";//点击门店时发送的广播
	// 经纬度
	private BDLocation location1 = new BDLocation();
	// 定位相关
	private LocationClient mLocClient = null;
	/**
	 * Looping pager shown when more than one banner arrives; kfc_iv shows a single banner instead.
	 */
	private LoopViewPager kfc_viewpager;
	private MyViewPagerAdapter myViewPagerAdapter;
	/**
	 * Filled only while empty, so banners come from the first reply with data and are not reloaded
	 * by later pages or refreshes.
	 */
	private List<KFCEntity> listBanner = new ArrayList<KFCEntity>();
	private ImageView kfc_iv;
	private ImageLoader imLoader = ImageLoader.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		callback = this;
		setContentView(R.layout.activity_kfcstores);
		// PhoneFeeFlow stays 1 while this screen is open; the back panel and the back key set it
		// to 0 and save before finishing.
		UserInfo.getInstance(context).PhoneFeeFlow = 1;
		UserInfo.getInstance(context).save();
		//定位 
		mLocClient = new LocationClient(context);
		// Sent as the sname parameter on every list request and passed on to KFCMainActivity.
		sname = getIntent().getStringExtra("sname");
		progress = CustomProgressDialog.createDialog(context);
		findViewById(R.id.kfcs_back_panel).setOnClickListener(clickListener);
		
		kfcs_lv = (ListView) findViewById(R.id.kfcs_lv);
		// The banner header goes into the list view as a header row, so it scrolls with the
		// stores.
		View layout = LayoutInflater.from(context).inflate(R.layout.kfc_introduce_title_layout, null);
		kfcs_lv.addHeaderView(layout);
		kfc_viewpager = (LoopViewPager) layout.findViewById(R.id.kfc_viewpager);
		kfc_viewpager.setBoundaryCaching(true);
		kfc_viewpager.setNestedParent((ViewGroup) kfc_viewpager.getParent());
		kfc_iv = (ImageView) layout.findViewById(R.id.kfc_iv);
		kfc_iv.setOnClickListener(clickListener);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
		// Footer loading stays off until HandlerMain sees a full first page.
		mPullToRefreshView.setFooter(false);
		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener(){

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Example: a pull 20000 ms after the last allowed one reloads; a pull after 10000
				// ms only closes the indicator a second later.
				currentTimeStamp = System.currentTimeMillis();
				if (currentTimeStamp - timeStamp < 15000) {
					view.postDelayed(new Runnable() {
						@Override
						public void run() {
							mPullToRefreshView.onHeaderRefreshComplete();				
						}
					}, 1000);
				} else if (request == 1) {
					// Cleared before sending so that a second pull, footer load or broadcast waits
					// for this reply.
					request = 0;
					loadingMethod = 1;
					timeStamp = currentTimeStamp;
					index = 1;
					// Same page-1 query as onResume, built from the current user, token, city and
					// saved coordinates.
					url = "dinner/main2?uid="+UserInfo.getInstance(context).uid
							+"&token="+UserInfo.getInstance(context).token
							+"&city="+SystemUtil.encode(UserInfo.getInstance(context).location_city)
							+"&sname="+SystemUtil.encode(sname)
							+"&index="+index+"&size="+size
							+"&lat="+UserInfo.getInstance(context).latitude
							+"&lng="+UserInfo.getInstance(context).longitude
							+"&locCity="+SystemUtil.encode(UserInfo.getInstance(context).location_city);
					// Passes false as isShowLoadding, so a pull shows no loading dialog; onResume
					// and the broadcast pass true.
					new Thread(new HttpRunnable(url,new HandlerMain(context, false),context)).start();
				} else {
					view.postDelayed(new Runnable() {
						@Override
						public void run() {
							mPullToRefreshView.onHeaderRefreshComplete();				
						}
					}, 1000);
				}				
			}		
		});
		mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener(){

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				if (request == 1) {
					request = 0;
					loadingMethod = 2;
					// The pre-increment moves to the next page; if that page returns empty, ret 0
					// or bad data, HandlerMain steps index back, so the next pull asks for the
					// same page. Example: index 1 asks for page 2, and a ret of 0 puts it back to
					// 1.
					url = "dinner/main2?uid="+UserInfo.getInstance(context).uid
							+"&token="+UserInfo.getInstance(context).token
							+"&city="+SystemUtil.encode(UserInfo.getInstance(context).location_city)
							+"&sname="+SystemUtil.encode(sname)
							+"&index="+(++index)+"&size="+size
							+"&lat="+UserInfo.getInstance(context).latitude
							+"&lng="+UserInfo.getInstance(context).longitude
							+"&locCity="+SystemUtil.encode(UserInfo.getInstance(context).location_city);
					new Thread(new HttpRunnable(url,new HandlerMain(context, false),context)).start();
				} else {
					view.postDelayed(new Runnable() {
						@Override
						public void run() {
							mPullToRefreshView.onFooterRefreshComplete();							
						}
					}, 1000);
				}
			}	
		});
		//加载百度地图导航sdk
		if (initDirs()) {
			initNavi();
		}
		// Paired with unregisterReceiver in onDestroy.
		RegisterBoradcastReceiver();
	}
	
	/**
	 * 定位一次
	 */
	public void myLocation(final Context context) {
		// A local client, separate from the mLocClient field; with a scan span of 0 it is started
		// once and stopped after the first non-null fix.
		final LocationClient mLocClient;
		mLocClient = new LocationClient(context);
		mLocClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null fix shows a toast and leaves the client running.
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
					// The start node is the fix itself, already in GCJ02 because setCoorType asks
					// for gcj02 below; only the store's bd09ll coordinates need converting.
					if (BaiduNaviManager.isNaviInited()) {
						BNRoutePlanNode sNode = new BNRoutePlanNode(
								location.getLongitude(), location.getLatitude(),
								location.getAddrStr(), null,
								BNRoutePlanNode.CoordinateType.GCJ02);
						// naviPosition is the store last chosen in oilNavigationLayout, and list must
						// still hold that index.
						location1.setLongitude(list.get(naviPosition).getLng());
						location1.setLatitude(list.get(naviPosition).getLat());
						location1.setCoorType("bd09ll");
						BDLocation  endLocation= LocationClient.getBDLocationInCoorType(location1,"bd09ll2gcj");
						BNRoutePlanNode eNode = new BNRoutePlanNode(
								endLocation.getLongitude(), endLocation.getLatitude(),
								list.get(naviPosition).getAddress(), null,
								BNRoutePlanNode.CoordinateType.GCJ02);
						if (sNode != null && eNode != null) {
							List<BNRoutePlanNode> nodes = new ArrayList<BNRoutePlanNode>();
							nodes.add(sNode);
							nodes.add(eNode);
							BaiduNaviManager.getInstance().launchNavigator(
									KFCStoresActivity.this, nodes, 1, true,
									new routePlanListener(eNode));
						}
					}
					// Stopped only after a non-null fix, whether or not a route was launched.
					mLocClient.stop();
				}

			}

		});
		// 设置定位参数
		if (getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", "cn.syveza.winnerc") == PackageManager.PERMISSION_GRANTED 
				&& getPackageManager().checkPermission("android.permission.CHANGE_WIFI_STATE", "cn.syveza.winnerc") == PackageManager.PERMISSION_GRANTED) 
		{

			// Used only when both location and Wi-Fi state permissions are granted to the app's
			// package; otherwise the dialog below is shown.
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
			option.setCoorType("gcj02");// 返回的定位结果坐标系
			option.setScanSpan(0);// 设置发起定位请求的间隔时间,ms
			option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
			option.setOpenGps(true);// 打开gps
			option.setLocationNotify(true);// 设置是否当GPS有效时按照1S/1次频率输出GPS结果
			option.setIsNeedLocationDescribe(true);// 设置是否需要位置语义化结果
			option.setIsNeedLocationPoiList(true);// 设置是否需要POI结果，可以在BDLocation.getPoi()中获得
			option.setIgnoreKillProcess(false);// 定位SDK内部是一个service，并放到了独立进程。
			
			option.SetIgnoreCacheException(false);// 设置是否收集CRASH信息
			option.setEnableSimulateGps(false);// 设置是否需要过滤gps仿真结果，参数为false表示过滤
			mLocClient.setLocOption(option);
			mLocClient.start();
		} else {
			// The left button just closes the dialog; the right one opens the system settings
			// screen.
			PaymentDialog dialog = new PaymentDialog(context, "请进入设置界面打开定位权限", new PaymentDialogListener() {

				@Override
				public void onListClickLeft(View view) {
				}

				@Override
				public void onListClickRight(View view) {
					Intent intent = new Intent("android.settings.SETTINGS");
					startActivity(intent);
				}
			});
			dialog.setS_left("取消");
			dialog.setS_right("确认");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			SystemUtil.setDialog(dialog, this);
		}
	}
	
	/**
	 * Returns false when storage is not mounted or mkdir throws, and true otherwise, including
	 * when the folder already exists.
	 */
	private boolean initDirs() {
		boolean result = false;
		mSDCardPath = getSdcardDir();
		if (mSDCardPath != null) {
			File f = new File(mSDCardPath, APP_FOLDER_NAME);
			if (!f.exists()) {
				try {
					f.mkdir();
				} catch (Exception e) {
					e.printStackTrace();
					return result;
				}
			}
			result = true;
		}
		return result;
	}
	String authinfo = "";

	private void initNavi() {
		// The SDK loads its native libraries from BaiduNaviSDK_SO in the app's own files folder and
		// keeps its data in APP_FOLDER_NAME under the storage root.
		BaiduNaviManager.getInstance().setNativeLibraryPath(getFilesDir().getAbsolutePath() + "/BaiduNaviSDK_SO");
		// Outcomes arrive through the listener, which updates authinfo and IsSucceed.
		BaiduNaviManager.getInstance().init(KFCStoresActivity.this, mSDCardPath,
				APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {

					@Override
					public void onAuthResult(int status, String msg) {
						// Status 0 is recorded as a successful key check, any other as a failure
						// with the SDK's message.
						if (0 == status) {
							authinfo = "key校验成功!";
						} else {
							authinfo = "key校验失败, " + msg;
						}
						KFCStoresActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
							}
						});
					}

					// initStart and initSuccess both set IsSucceed to true; initFailed sets it
					// back to false.
					public void initSuccess() {
						IsSucceed = true;
					}

					public void initStart() {
						IsSucceed = true;
					}

					public void initFailed() {
						IsSucceed = false;
					}
				}, null);

	}

	/**
	 * Returns the external storage root when mounted, else null, which makes initDirs return
	 * false.
	 */
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}
	@Override
	public void oilLayout(int identifying) {
		Intent mIntent = new Intent(ACTION_NAME);  
        //发送广播  
        sendBroadcast(mIntent);
        // Arrival is set to 2 by HandlerMain when paymentType holds 2. Such stores open
        // KFCMainActivity with their id; any other value opens CaptureActivity. Example:
        // paymentType [1] leads to the scanner.
        if (list.get(identifying).getArrival() == 2) {
        	Intent i = new Intent(context, KFCMainActivity.class);
        	i.putExtra("id", list.get(identifying).getId());
        	i.putExtra("sname", sname);
    		startActivity(i);
        } else {
        	Intent captureIntent = new Intent(context, CaptureActivity.class);
    		startActivity(captureIntent);
        }
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	@Override
	public void oilNavigationLayout(int identifying) {
		if (IsSucceed) {
			naviPosition = identifying;
			// The dialog stays up until routePlanListener reports either a jump or a failure, or
			// until it is clear below that no route is planned.
			progress.setCanceledOnTouchOutside(false);
			progress.show();
			// Saved coordinates are strings; "0" for either one means no position is known, so the
			// dialog is closed and no route is planned.
			if (!"0".equals(UserInfo.getInstance(context).longitude)
					&& !"0".equals(UserInfo.getInstance(context).latitude)) {
				if (BaiduNaviManager.isNaviInited()) {
					// location1 serves as scratch for both conversions, so the start point must be
					// converted before the store coordinates overwrite it.
					location1.setLongitude(Double.parseDouble(UserInfo.getInstance(context).longitude));
					location1.setLatitude(Double.parseDouble(UserInfo.getInstance(context).latitude));
					location1.setCoorType("bd09ll");
					// Both ends are converted from bd09ll to GCJ02 because the nodes are built as
					// GCJ02.
					BDLocation startLocation = LocationClient.getBDLocationInCoorType(location1,"bd09ll2gcj");//当前位置由百度坐标转为gcj02
					BNRoutePlanNode sNode = new BNRoutePlanNode(
							startLocation.getLongitude(), startLocation.getLatitude(),
							UserInfo.getInstance(context).address, null,
							BNRoutePlanNode.CoordinateType.GCJ02);
					location1.setLongitude(list.get(naviPosition).getLng());
					location1.setLatitude(list.get(naviPosition).getLat());
					location1.setCoorType("bd09ll");
					BDLocation endLocation = LocationClient.getBDLocationInCoorType(location1,"bd09ll2gcj");//目的地由百度坐标转为gcj02
					BNRoutePlanNode eNode = new BNRoutePlanNode(
							endLocation.getLongitude(), endLocation.getLatitude(),
							list.get(naviPosition).getAddress(), null,
							BNRoutePlanNode.CoordinateType.GCJ02);
					if (sNode != null && eNode != null) {
						List<BNRoutePlanNode> nodes = new ArrayList<BNRoutePlanNode>();
						nodes.add(sNode);
						nodes.add(eNode);
						// The listener keeps eNode and closes the progress dialog on either
						// outcome.
						BaiduNaviManager.getInstance().launchNavigator(
								KFCStoresActivity.this, nodes, 1, true,
								new routePlanListener(eNode));
					}
				} else {
					progress.dismiss();
				}
			} else {
				progress.dismiss();
			}
		} else {
			// Without a started navigation SDK, the store's coordinates go to MapActivity as
			// strings.
			Intent map = new Intent(context, MapActivity.class);
			map.putExtra("lng", ""+list.get(identifying).getLng());
			map.putExtra("lat", ""+list.get(identifying).getLat());
			startActivity(map);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}
	}
	/**
	 * Gets launchNavigator's outcome; both paths close the progress dialog that
	 * oilNavigationLayout showed.
	 */
	public class routePlanListener implements BaiduNaviManager.RoutePlanListener {

		private BNRoutePlanNode mBNRoutePlanNode = null;
		routePlanListener(BNRoutePlanNode node) { mBNRoutePlanNode = node; }

		@Override
		public void onJumpToNavigator() {
			Intent intent = new Intent(context, NavigationActivity.class);
			Bundle bundle = new Bundle();
			// The destination node is Serializable and travels under ROUTE_PLAN_NODE.
			bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			progress.dismiss();
		}

		@Override
		public void onRoutePlanFailed() {
			CustomToast.showToast(context, "路线规划失败,请重新规划");
			progress.dismiss();
		}

	}
	/**
	 * Shared by the back panel and the single-banner image kfc_iv.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.kfcs_back_panel: //返回
					// Same exit steps as the back key in onKeyDown.
					UserInfo.getInstance(context).PhoneFeeFlow = 0;
					UserInfo.getInstance(context).save();
					finish();
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					break;
				case R.id.kfc_iv: //banner
					Intent intent = new Intent(context, WebActivity.class);
					// With no banners, WebActivity still opens, but with only the title and from
					// extras.
					if (listBanner.size() > 0) {
						// The user's uid and token are appended to the banner URL as a new query
						// string.
						intent.putExtra("url", listBanner.get(0).getUrl()+"?uid="
									+UserInfo.getInstance(context).uid
									+"&token="+UserInfo.getInstance(context).token);
						intent.putExtra("id", listBanner.get(0).getShare_id());
						intent.putExtra("share_title", listBanner.get(0).getShare_title());
						intent.putExtra("shareurl", listBanner.get(0).getShare_url());
						intent.putExtra("prompt", listBanner.get(0).getShare_message());
					}
					intent.putExtra("title", "去点餐");
					intent.putExtra("from", "kfc");
					startActivity(intent);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
			}
		}
	};
	
	/**
	 * 门店列表请求结果处理
	 */
	private class HandlerMain extends HandlerEx{

		/**
		 * isShowLoadding is passed straight to HandlerEx.
		 */
		public HandlerMain(Context context, boolean isShowLoadding) {
			super(context, isShowLoadding);
		}

		@Override
		public void dispatchMessage(Message msg) {
			// The base handler runs first; only what 2, whose obj is the reply text, is handled
			// here.
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 2:
				String result = (String) msg.obj;
				// Set before parsing, so a later load is allowed whatever this reply holds.
				request = 1;
				if (loadingMethod == 1) {
					mPullToRefreshView.onHeaderRefreshComplete();
				} else if (loadingMethod == 2) {
					mPullToRefreshView.onFooterRefreshComplete();
				}
				loadingMethod = 0;
				// An empty reply leaves the list and banners as they are and only undoes a footer
				// page.
				if(TextUtils.isEmpty(result)){
					if(index!=1){
						--index;
					}
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					int ret = json.getInt("ret");
					switch (ret) {
					// ret 0 leaves the list and banners untouched and undoes a footer page, and
					// any other value is parsed as data.
					case 0:
						if(index!=1){
							--index;
						}
						break;
					default:
						// A page-1 reply replaces the list, and later pages append to it. Example:
						// a refresh clears the list, while the reply for page 3 is added after
						// page 2.
						if (index == 1 && list.size() > 0) {
							list.clear();
						}
						// A non-empty token replaces the one in memory; it is not saved here.
						String token = json.optString("token");
						if (!TextUtils.isEmpty(token)) {
							UserInfo.getInstance(context).token = json.optString("token");
						}
						// Without a doors array, array is null and the resulting exception goes to
						// the catch below.
						JSONArray array = json.optJSONArray("doors");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.optJSONObject(i);
							KFCEntity entity = new KFCEntity();
							entity.setId(object.optInt("did"));
							// The shown name is "sname(name)".
							entity.setName(object.optString("sname")+"("+object.optString("name")+")");
							entity.setAddress(object.optString("add"));
							entity.setLat(object.optDouble("lat"));
							entity.setLng(object.optDouble("lng"));
							entity.setDistance(object.optString("dist"));
							// paymentType is required; if it is missing, the reply goes to the
							// catch with stores parsed so far kept. Code 1 sets sweep, code 2 sets
							// arrival, and others are ignored. Example: [1,2] sets both.
							JSONArray jsonArray = object.getJSONArray("paymentType");
							if (jsonArray.length() > 0) {
								for (int j = 0; j < jsonArray.length(); j++) {
									if (jsonArray.optInt(j) == 1) {
										entity.setSweep(1);
									} else if (jsonArray.optInt(j) == 2) {
										entity.setArrival(2);
									}
								}
							}
							list.add(entity);
						}
						// Banners are parsed only while none are held.
						if (listBanner.size() == 0) {
							JSONArray jsonArray = json.optJSONArray("banner");
							for (int j = 0; j < jsonArray.length(); j++) {
								JSONObject bannerObject = jsonArray.optJSONObject(j);
								KFCEntity entity = new KFCEntity();
								entity.setVp_url(bannerObject.optString("pic"));
								entity.setUrl(bannerObject.optString("url"));
								JSONObject shareObject = bannerObject.optJSONObject("share");
								entity.setShare_id(shareObject.optString("id"));
								entity.setShare_url(shareObject.optString("url"));
								entity.setShare_title(shareObject.optString("title"));
								entity.setShare_message(shareObject.optString("message"));
								listBanner.add(entity);
							}
							// Two or more banners use the pager. One banner is shown in kfc_iv.
							// With none, kfc_iv is visible but no image is loaded.
							if (listBanner.size() > 1) {
								kfc_iv.setVisibility(View.GONE);
								kfc_viewpager.setVisibility(View.VISIBLE);
								if (myViewPagerAdapter == null) {
									myViewPagerAdapter = new MyViewPagerAdapter(context);
									kfc_viewpager.setAdapter(myViewPagerAdapter);
								} else {
									myViewPagerAdapter.notifyDataSetChanged();
								}
							} else {
								kfc_iv.setVisibility(View.VISIBLE);
								kfc_viewpager.setVisibility(View.GONE);
								if (listBanner.size() > 0) {
									imLoader.displayImage(listBanner.get(0).getVp_url(), kfc_iv,UILApplication.optionsBanner);
								}
							}
						}
						// With no stores at all, the list is hidden, the empty view is shown, and
						// the adapter is left as it is. A later reply with stores shows the list again.
						if (list.size() == 0) {
							mPullToRefreshView.setVisibility(View.GONE);
							findViewById(R.id.kfcs_data).setVisibility(View.VISIBLE);
							break;
						}							
						mPullToRefreshView.setVisibility(View.VISIBLE);
						findViewById(R.id.kfcs_data).setVisibility(View.GONE);
						// The footer is decided on page 1 only. Example: 7 stores is fewer than
						// size 10, so there is no footer; 10 stores turns it on.
						if (index == 1) {
							if (list.size() < size) {
								mPullToRefreshView.setFooter(false);
							} else {
								mPullToRefreshView.setFooter(true);
							}
						}	
						// The adapter is built once over the same list object; later replies only
						// notify it.
						if (adapter == null) {
							adapter = new KFCStoresAdapet(context, list,callback);
							kfcs_lv.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A reply that fails to parse undoes a footer page too, and the list, which
					// may already be changed, is redrawn.
					if(index!=1){
						--index;
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				
				break;
			default:
				break;
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same exit as the back panel; any other key gets default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UserInfo.getInstance(context).PhoneFeeFlow = 0;
			UserInfo.getInstance(context).save();
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The banner timer is started only once banners have been loaded.
		if (listBanner.size() > 0) {
			kfc_viewpager.startImageTimerTask();
		}
		// Each resume reloads page 1 with a loading dialog, whatever request was, so the list is
		// refreshed after returning from store or map screens.
		index = 1;
		request = 0;
		url = "dinner/main2?uid="+UserInfo.getInstance(context).uid
				+"&token="+UserInfo.getInstance(context).token
				+"&city="+SystemUtil.encode(UserInfo.getInstance(context).location_city)
				+"&sname="+SystemUtil.encode(sname)
				+"&index="+index+"&size="+size
				+"&lat="+UserInfo.getInstance(context).latitude
				+"&lng="+UserInfo.getInstance(context).longitude
				+"&locCity="+SystemUtil.encode(UserInfo.getInstance(context).location_city);
		new Thread(new HttpRunnable(url,new HandlerMain(context, true),context)).start();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (listBanner.size() > 0) {
			kfc_viewpager.stopImageTimerTask();
		}
	}
	/**
	 * Listens for "UpdateOilKfc" until onDestroy unregisters it.
	 */
	public void RegisterBoradcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("UpdateOilKfc");
		//注册广播        
		registerReceiver(KFCBroadcastReceiver, myIntentFilter);
	}
	private BroadcastReceiver KFCBroadcastReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Ignored while a load is outstanding. The context used below is the receiver's
			// parameter, not the activity field.
			if(action.equals("UpdateOilKfc") && request == 1)//上一次请求已完成
			{
				request = 0;
				index = 1;
				url = "dinner/main2?uid="+UserInfo.getInstance(context).uid
						+"&token="+UserInfo.getInstance(context).token
						+"&city="+SystemUtil.encode(UserInfo.getInstance(context).location_city)
						+"&sname="+SystemUtil.encode(sname)
						+"&index="+index+"&size="+size
						+"&lat="+UserInfo.getInstance(context).latitude
						+"&lng="+UserInfo.getInstance(context).longitude
						+"&locCity="+SystemUtil.encode(UserInfo.getInstance(context).location_city);
				new Thread(new HttpRunnable(url,new HandlerMain(context, true),context)).start();
			}
		}

	};
	@Override
	public void onDestroy() {
		// Unregisters the receiver that onCreate registered.
		unregisterReceiver(KFCBroadcastReceiver);
		kfc_viewpager.stopImageTimerTask();
		super.onDestroy();
	}
	
	/**
	 * Reads listBanner directly, so its page count always equals the number of banners.
	 */
	private class MyViewPagerAdapter extends PagerAdapter {
		private ArrayList<View> mAdView = new ArrayList<View>();
		private Context mContext;
		
		public MyViewPagerAdapter(Context context) {
			this.mContext = context;
		}
		
		@Override
		public int getCount() {	
			return listBanner.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// 加载轮播图
			View view = LayoutInflater.from(mContext).inflate(R.layout.imageview_layout, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, WebActivity.class);
					intent.putExtra("title", "去点餐");
					intent.putExtra("url", listBanner.get(position).getUrl()+"?uid="
							+UserInfo.getInstance(mContext).uid
							+"&token="+UserInfo.getInstance(mContext).token);
					intent.putExtra("id", listBanner.get(position).getShare_id());
					intent.putExtra("share_title", listBanner.get(position).getShare_title());
					intent.putExtra("shareurl", listBanner.get(position).getShare_url());
					intent.putExtra("prompt", listBanner.get(position).getShare_message());
					intent.putExtra("from", "kfc");
					startActivity(intent);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			});
			imLoader.displayImage(listBanner.get(position).getVp_url(), imageView, UILApplication.optionsBanner);
			// mAdView tracks the pages currently attached; destroyItem removes them again.
			mAdView.add(view);
			container.addView(view);
			return view;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			mAdView.remove(object);
		}
	}
}
