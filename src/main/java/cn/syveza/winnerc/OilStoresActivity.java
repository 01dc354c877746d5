/*
 * Shows a paged list of refueling stations fetched from "refueling/main2", with a banner header
 * and pull-down and pull-up refresh, and lets the user pay at or navigate to a station. Each load
 * builds a query from UserInfo, runs HttpRunnable on a new thread and hands the reply to
 * HandlerMain. HandlerMain fills the shared list and listBanner and updates the views. The fields
 * index, request and loadingMethod are shared by the refresh listeners, onResume, the broadcast
 * receiver and the handler: request is 0 while a load is pending and 1 after its reply, so every
 * trigger except onResume starts a load only when it is 1. Row taps come back through the
 * OilCallback methods, and navigation uses Baidu's navigation SDK when its init reported success,
 * otherwise it opens MapActivity.
 */
package cn.syveza.winnerc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import cn.syveza.view.PullToRefreshView.PullToRefreshView;
import cn.syveza.winnerc.adapter.OilStoresAdapter;
import cn.syveza.winnerc.entity.OilEntity;
import cn.syveza.winnerc.entity.UserInfo;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OilStoresActivity extends BaseActivity implements OilCallback{
	private ListView os_lv;
	private Context context;
	/**
	 * Holds every station loaded so far. The adapter is built over this same list, so page 1
	 * replaces its contents and later pages append to it.
	 */
	private List<OilEntity> list = new ArrayList<OilEntity>();
	private OilStoresAdapter adapter;
	/**
	 * One-based page number sent as "index". The footer raises it before its request and the
	 * handler lowers it again when that page fails, so it names the last page actually shown.
	 */
	private int index = 1;
	/**
	 * Page size sent as "size". A first page shorter than this turns the footer off.
	 */
	private int size = 20;
	private OilCallback callback;
	public String addrStr;
	
	private String mSDCardPath = null;
	private static final String APP_FOLDER_NAME = "BNSDKDemo";
	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	
	/**
	 * Written by the navigation init listener. While it is false, oilNavigationLayout opens
	 * MapActivity instead of planning a route.
	 */
	private boolean IsSucceed = false;
	private int naviPosition;
	private String ACTION_NAME = "oilfinish";
	/*---------------定位使用参数-----------------------*/
	private BDLocation location1= new BDLocation();
	private LocationClient mLocClient = null;
	/*----------------------------------------------*/
	
	private List<OilEntity> listBanner = new ArrayList<OilEntity>();
	private ImageView rmt_iv;
	private LoopViewPager rmt_viewpager;
	private MyViewPagerAdapter myViewPagerAdapter;
	private ImageLoader imLoader = ImageLoader.getInstance();
	private CustomProgressDialog progress;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Time of the last accepted header refresh, used to ignore pulls that come within 15 seconds
	 * of it. It starts at 0, so the first pull is always accepted.
	 */
	private long timeStamp;
	private long currentTimeStamp;
	/**
	 * 0 while a load is in flight and 1 once HandlerMain has its reply. onResume sets it to 0, so
	 * no pull or broadcast starts another load until the first reply arrives.
	 */
	private int request;
	/**
	 * Tells the handler which spinner to close when the reply comes; 0 means neither.
	 */
	private int loadingMethod;//加载方式 1 默认刷新 2上拉刷新
	/**
	 * Store id from the launching intent; only the onResume request sends it.
	 */
	private int sid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		callback = this;
		setContentView(R.layout.activity_oil_stores);
		// PhoneFeeFlow is 1 while this screen is open; both back paths reset it to 0 and save.
		UserInfo.getInstance(context).PhoneFeeFlow=1;
		UserInfo.getInstance(context).save();
		mLocClient=new LocationClient(context);
		
		progress = CustomProgressDialog.createDialog(context);
		
		findViewById(R.id.os_back_panel).setOnClickListener(clickListener);
		os_lv = (ListView) findViewById(R.id.os_lv);
		View view = LayoutInflater.from(context).inflate(R.layout.refuel_message_title_layout, null);
		// The banner pager and the single banner image sit in a list header, so they scroll with
		// the stations.
		os_lv.addHeaderView(view);
		rmt_viewpager = (LoopViewPager) view.findViewById(R.id.rmt_viewpager);
		rmt_iv = (ImageView) view.findViewById(R.id.rmt_iv);
		rmt_iv.setOnClickListener(clickListener);
		rmt_viewpager.setBoundaryCaching(true);
		rmt_viewpager.setNestedParent((ViewGroup) rmt_viewpager.getParent());
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
		// The footer starts off; the handler turns it on only when the first page comes back full.
		mPullToRefreshView.setFooter(false);
		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(final PullToRefreshView view) {
				currentTimeStamp = System.currentTimeMillis();
				// Example: a pull 10 seconds after the last accepted one only closes the spinner
				// after one second and sends nothing.
				if(currentTimeStamp - timeStamp < 15*1000){
					view.postDelayed(new Runnable() {
	
						@Override
						public void run() {
							mPullToRefreshView.onHeaderRefreshComplete();
						}
					}, 1000);
				}else {
					loadingMethod = 1;
					timeStamp = currentTimeStamp;
					// If a load is still pending, the pull is accepted for the timer but only
					// closes its spinner.
					if(request==1){
						request = 0;
						// Restarting at page 1 makes the handler clear the list before adding the
						// reply.
						index = 1;
						String url = "refueling/main2?uid="+UserInfo.getInstance(context).uid+"&token="+UserInfo.getInstance(context).token+
						"&city="+SystemUtil.encode(UserInfo.getInstance(context).location_city)+"&index="+index+"&size="+size+"&lat="+
						UserInfo.getInstance(context).latitude+"&lng="+UserInfo.getInstance(context).longitude+"&locCity="+SystemUtil.encode(UserInfo.getInstance(context).location_city);
						new Thread(new HttpRunnable(url, new HandlerMain(context, false), context)).start();
					}else{
						view.postDelayed(new Runnable() {
	
							@Override
							public void run() {
								mPullToRefreshView.onHeaderRefreshComplete();
							}
						}, 1000);
					}
				}
			}
		});
		mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
	
			@Override
			public void onFooterRefresh(final PullToRefreshView view) {
				// Example: with index 1 the pre-increment in the URL asks for page 2 and leaves
				// index at 2; a failed reply brings it back to 1.
				if(request == 1){
					request = 0;
					loadingMethod = 2;
					String url = "refueling/main2?uid="+UserInfo.getInstance(context).uid+"&token="+UserInfo.getInstance(context).token+
					"&city="+SystemUtil.encode(UserInfo.getInstance(context).location_city)+"&index="+(++index)+"&size="+size+"&lat="+
					UserInfo.getInstance(context).latitude+"&lng="+UserInfo.getInstance(context).longitude+"&locCity="+SystemUtil.encode(UserInfo.getInstance(context).location_city);
					new Thread(new HttpRunnable(url, new HandlerMain(context, false), context)).start();
				}else{
					view.postDelayed(new Runnable() {
	
						@Override
						public void run() {
							mPullToRefreshView.onFooterRefreshComplete();
						}
					}, 1000);
				}
			}
		});
		// Navigation is initialized only when the folder exists or was made; otherwise IsSucceed
		// stays false and navigation falls back to the map screen.
		if (initDirs()) {
			initNavi();
		}
		
		sid = getIntent().getIntExtra("sid", 0);
		RegisterBoradcastReceiver();
	}
	/**
	 * 在SD卡上创建导航SDK使用的目录
	 */
	private boolean initDirs() {
		mSDCardPath = getSdcardDir();
		if (mSDCardPath == null) {
			return false;
		}
		// The folder sits under the external storage root; mkdir's result is not checked, so only
		// an exception makes this return false.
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
	private void initNavi() {
		BaiduNaviManager.getInstance().setNativeLibraryPath(getFilesDir().getAbsolutePath() + "/BaiduNaviSDK_SO");
		BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME,
				new BaiduNaviManager.NaviInitListener() {
					@Override
					public void onAuthResult(int status, String msg) {
						// A status of 0 is recorded in authinfo as a passed key check, any other
						// value as a failure with the SDK message.
						if (0 == status) {
							authinfo = "key校验成功!";
						} else {
							authinfo = "key校验失败, " + msg;
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});
					}
					public void initSuccess() {
						// initStart and initSuccess both set the flag to true, and only initFailed
						// sets it back to false.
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
	
	String authinfo = "";
	private String getSdcardDir() {
		// Returns null when external storage is not mounted, which stops initDirs before any
		// folder is made.
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.os_back_panel:
				UserInfo.getInstance(context).PhoneFeeFlow=0;
				UserInfo.getInstance(context).save();
				finish();
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
				break;

			case R.id.rmt_iv:
				Intent web = new Intent(context,WebActivity.class);
				// Without banners the web page still opens, but with no url or share extras.
				if (listBanner.size() > 0) {
					web.putExtra("url", listBanner.get(0).getRm_url()+"?uid="+UserInfo.getInstance(context).uid+"&token="+UserInfo.getInstance(context).token);
					web.putExtra("id", listBanner.get(0).getShare_id());
					web.putExtra("share_title", listBanner.get(0).getShare_title());
					web.putExtra("shareurl", listBanner.get(0).getShare_url());
					web.putExtra("prompt", listBanner.get(0).getShare_message());
				}
				web.putExtra("title", "去加油");
				web.putExtra("from", "kfc");
				context.startActivity(web);
				((Activity) context).overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
				break;
			default:
				break;
			}
			

		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same as the back panel and consumes the event; other keys go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UserInfo.getInstance(context).PhoneFeeFlow=0;
			UserInfo.getInstance(context).save();
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			return true;
		}else
			return super.onKeyDown(keyCode, event);
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The banner timer runs only when banners were loaded, matching onPause.
		if (listBanner.size()>0) {
			rmt_viewpager.startImageTimerTask();
		}
		// Every resume reloads page 1, even if a load is pending, and this is the only request
		// that carries sid.
		index = 1;
		request = 0;
		String url = "refueling/main2?uid="+UserInfo.getInstance(context).uid+"&token="+UserInfo.getInstance(context).token+
				"&city="+SystemUtil.encode(UserInfo.getInstance(context).location_city)+"&index="+index+"&size="+size+"&sid="+sid+"&lat="+
				UserInfo.getInstance(context).latitude+"&lng="+UserInfo.getInstance(context).longitude+"&locCity="+SystemUtil.encode(UserInfo.getInstance(context).location_city);
		new Thread(new HttpRunnable(url, new HandlerMain(context, true), context)).start();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (listBanner.size()>0) {
			rmt_viewpager.stopImageTimerTask();
		}
	}

	@Override
	public void oilLayout(int identifying) {
		Intent mIntent = new Intent(ACTION_NAME);
		// The "oilfinish" broadcast is sent before either screen opens.
		sendBroadcast(mIntent);
		// Arrival is 2 only when the station's paymentType contained 2; such stations open
		// OilMainActivity with their id, all others open CaptureActivity.
		if(list.get(identifying).getArrival() == 2) {
			Intent i = new Intent(context,OilMainActivity.class);
			i.putExtra("did", list.get(identifying).getId());
			startActivity(i);
		} else {
			Intent sw = new Intent(context,CaptureActivity.class);
			startActivity(sw);
		}
		overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
	}
	@Override
	public void oilNavigationLayout(int identifying) {
		if(IsSucceed == true){
			naviPosition = identifying;
			progress.setCanceledOnTouchOutside(false);
			// The dialog stays up until a route plan callback or a branch below dismisses it.
			progress.show();
			// The string "0" in either coordinate is treated as having no user location, and no
			// route is planned: the dialog is closed again.
			if(!("0".equals(UserInfo.getInstance(context).longitude)) && !("0".equals(UserInfo.getInstance(context).latitude)) ){
				if(BaiduNaviManager.isNaviInited()){
					// The stored coordinates are strings and are parsed here.
					location1.setLongitude(Double.parseDouble(UserInfo.getInstance(context).longitude));
					location1.setLatitude(Double.parseDouble(UserInfo.getInstance(context).latitude));
					location1.setCoorType("bd09ll");
					// Both ends are converted from bd09ll to GCJ-02, the coordinate type the route
					// nodes declare.
					BDLocation startLocation = LocationClient.getBDLocationInCoorType(location1, "bd09ll2gcj");
					BNRoutePlanNode sNode = new BNRoutePlanNode(startLocation.getLongitude(), startLocation.getLatitude(), UserInfo.getInstance(context).address, null, BNRoutePlanNode.CoordinateType.GCJ02);
					location1.setLongitude(list.get(naviPosition).getLng());
					location1.setLatitude(list.get(naviPosition).getLat());
					location1.setCoorType("bd09ll");
					BDLocation endLocation = LocationClient.getBDLocationInCoorType(location1, "bd09ll2gcj");
					BNRoutePlanNode eNode = new BNRoutePlanNode(endLocation.getLongitude(), endLocation.getLatitude(), list.get(naviPosition).getAddress(), null, BNRoutePlanNode.CoordinateType.GCJ02);
					if (sNode != null && eNode != null) {
						// This local list of route nodes hides the station list field inside the
						// block, which is why the station index was saved in naviPosition first.
						List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
						list.add(sNode);
						list.add(eNode);
						// The end node is handed to routePlanListener so it can be passed on when
						// the navigator opens.
						BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new routePlanListener(eNode));
					}
				}else{
					progress.dismiss();
				}
			}else{
				progress.dismiss();
			}
		}else{
			// Without navigation the map screen gets the station coordinates as strings.
			Intent map = new Intent(context,MapActivity.class);
			map.putExtra("lng", list.get(identifying).getLng()+"");
			map.putExtra("lat", list.get(identifying).getLat()+"");
			startActivity(map);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}
	}
	private class HandlerMain extends HandlerEx {
	
		public HandlerMain(Context context, boolean isShowLoadding) {
			super(context, isShowLoadding);
		}
		/**
		 * The base class sees the message first; only what 2 is handled here, with obj read as the
		 * response text.
		 */
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 2:
				String result = (String) msg.obj;
				// The reply ends the pending load, so pulls and the broadcast may start a new one.
				request = 1;
				if(loadingMethod == 1){
					mPullToRefreshView.onHeaderRefreshComplete();
				}else if(loadingMethod == 2){
					mPullToRefreshView.onFooterRefreshComplete();
				}
				loadingMethod = 0;
				// Example: a footer load raised index to 3 and got no text, so index drops back to
				// 2 and the list stays as it was.
				if(TextUtils.isEmpty(result)){
					if(index != 1)
						--index;
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					int ret = json.getInt("ret");
					// The store list is parsed and shown only when ret is nonzero. Other values
					// leave the current list and views unchanged and undo the footer's page.
					if(ret!=0){
						if(index == 1){
							if(list.size()>0)
								list.clear();
						}
						String token = json.optString("token");
						if(!TextUtils.isEmpty(token)){
							UserInfo.getInstance(context).token = json.optString("token");
						}
						JSONArray array = json.optJSONArray("doors");
						for(int i=0;i<array.length();i++){
							JSONObject object = array.optJSONObject(i);
							OilEntity entity = new OilEntity();
							entity.setId(object.optInt("did"));
							entity.setName(object.optString("name"));
							entity.setAddress(object.optString("add"));
							entity.setLat(object.optDouble("lat"));
							entity.setLng(object.optDouble("lng"));
							entity.setDistance(object.optString("dist"));
							// getJSONArray throws when paymentType is missing, so the catch below
							// runs and stations already added stay in the list.
							JSONArray jsonArray = object.getJSONArray("paymentType");
							if(jsonArray.length()>0){
								for(int j=0;j<jsonArray.length();j++){
									// A station whose paymentType holds both 1 and 2 gets both
									// flags.
									if(jsonArray.optInt(j)==1){
										entity.setSweep(1);
									}else if(jsonArray.optInt(j)==2){
										entity.setArrival(2);
									}
								}
								
							}
							list.add(entity);
						}
						
						// Banners are parsed only while none are stored, so later replies never
						// change them during this activity's life.
						if (listBanner.size() == 0) {
							JSONArray jsonArray = json.optJSONArray("banner");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.optJSONObject(i);
								OilEntity entity = new OilEntity();
								entity.setRm_iv_url(object.optString("pic"));
								entity.setRm_url(object.optString("url"));
								JSONObject shareObject = object.optJSONObject("share");
			                    entity.setShare_id(shareObject.optString("id"));
								entity.setShare_url(shareObject.optString("url"));
								entity.setShare_title(shareObject.optString("title"));
								entity.setShare_message(shareObject.optString("message"));
								listBanner.add(entity);
							}
							// Two or more banners use the looping pager; a single banner shows in
							// the single image view.
							if (listBanner.size() > 1) {
								rmt_iv.setVisibility(View.GONE);
								rmt_viewpager.setVisibility(View.VISIBLE);
								// The adapter reads listBanner directly, so it is built once and
								// later only notified.
								if (myViewPagerAdapter == null) {
									myViewPagerAdapter = new MyViewPagerAdapter(context);
									rmt_viewpager.setAdapter(myViewPagerAdapter);
								} else {
									myViewPagerAdapter.notifyDataSetChanged();
								}
							} else if (listBanner.size() > 0) {
								rmt_iv.setVisibility(View.VISIBLE);
								rmt_viewpager.setVisibility(View.GONE);
								imLoader.displayImage(listBanner.get(0).getRm_iv_url(), rmt_iv, UILApplication.optionsOilBanner);
							}
						}
						// An empty result hides the list and shows the os_data view instead; a
						// later result with stations shows the list again.
						if(list.size() == 0 ){
							mPullToRefreshView.setVisibility(View.GONE);
							findViewById(R.id.os_data).setVisibility(View.VISIBLE);
						} else {
							mPullToRefreshView.setVisibility(View.VISIBLE);
							findViewById(R.id.os_data).setVisibility(View.GONE);
							// The footer is decided only on page 1. Example: 12 stations against a
							// size of 20 turns it off, while exactly 20 turns it on.
							if(index==1){
								if(list.size()<size){
									mPullToRefreshView.setFooter(false);
								}else{
									mPullToRefreshView.setFooter(true);
								}
							}
							// The adapter is built once over the shared list, so appended pages
							// only need a notify.
							if(adapter == null){
								adapter = new OilStoresAdapter(context, list,callback);
								os_lv.setAdapter(adapter);
							}
							adapter.notifyDataSetChanged();
						}
					}else if(index != 1){
						--index;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					// A reply that fails to parse undoes the footer's page as well, and the list,
					// which may already be changed, is redrawn.
					if(index != 1)
						--index;
					if(adapter != null)
						adapter.notifyDataSetChanged();
				}
				
				break;
			default:
				break;
			}
		}
	}
	public class routePlanListener implements BaiduNaviManager.RoutePlanListener{
	    /**
	     * End of the planned route, passed to the navigation screen.
	     */
	    private BNRoutePlanNode mBNRoutePlanNode = null;
	    routePlanListener(BNRoutePlanNode node) { mBNRoutePlanNode = node; }
	    @Override
	    public void onJumpToNavigator() {
	        Intent intent = new Intent(context, NavigationActivity.class);
	        Bundle bundle = new Bundle();
	        // The end node travels as a Serializable extra under ROUTE_PLAN_NODE.
	        bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
	        intent.putExtras(bundle);
	        startActivity(intent);
	        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	        // The dialog shown in oilNavigationLayout is closed on both outcomes.
	        progress.dismiss();
	    }
	    @Override
	    public void onRoutePlanFailed() {
	        CustomToast.showToast(context, "路线规划失败,请重新规划");
	        progress.dismiss();
	    }
	}
	
	private class MyViewPagerAdapter extends PagerAdapter {
		/**
		 * Tracks the page views currently attached to the pager; destroyItem removes them again.
		 */
		private ArrayList<View> mAdView = new ArrayList<View>();
		private Context mContext;
		public MyViewPagerAdapter(Context context) {
			super();
			mContext = context;
		}
		@Override
		public int getCount() {
			// One page per stored banner; the pager is used only when there are at least two.
			return listBanner.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.imageview_layout, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, WebActivity.class);
					intent.putExtra("title", "去加油");
					// The banner link gets the user's uid and token appended as a query string.
					intent.putExtra("url", listBanner.get(position).getRm_url()+"?uid="+UserInfo.getInstance(mContext).uid+"&token="+UserInfo.getInstance(mContext).token);
					intent.putExtra("id", listBanner.get(position).getShare_id());
					intent.putExtra("share_title", listBanner.get(position).getShare_title());
					intent.putExtra("shareurl", listBanner.get(position).getShare_url());
					intent.putExtra("prompt", listBanner.get(position).getShare_message());
					intent.putExtra("from", "kfc");
					startActivity(intent);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			});
			imLoader.displayImage(listBanner.get(position).getRm_iv_url(), imageView, UILApplication.optionsOilBanner);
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
	
	//添加广播
	public void RegisterBoradcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("UpdateOilKfc");
		//注册广播
		registerReceiver(OilBroadcastReceiver, myIntentFilter);
	}
	
	private BroadcastReceiver OilBroadcastReceiver = new BroadcastReceiver() { 
	   
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "UpdateOilKfc" broadcast reloads page 1, but only when no load is pending; it is
			// received from onCreate until onDestroy unregisters it.
			if(intent.getAction().equals("UpdateOilKfc")){
				if(request == 1){
					request = 0;
					index = 1;
					String url = "refueling/main2?uid="+UserInfo.getInstance(context).uid+"&token="+UserInfo.getInstance(context).token+
					"&city="+SystemUtil.encode(UserInfo.getInstance(context).location_city)+"&index="+index+"&size="+size+"&lat="+
					UserInfo.getInstance(context).latitude+"&lng="+UserInfo.getInstance(context).longitude+"&locCity="+SystemUtil.encode(UserInfo.getInstance(context).location_city);
					// This load passes true to HandlerMain, as onResume does, while the pull loads
					// pass false.
					new Thread(new HttpRunnable(url, new HandlerMain(context, true), context)).start();
				}
				
			}
		}
	};
	//销毁广播
	@Override
	public void onDestroy() {
		// Unregistering pairs with the registration made in onCreate.
		unregisterReceiver(OilBroadcastReceiver);
		rmt_viewpager.stopImageTimerTask();
		super.onDestroy();
		
	}
}
