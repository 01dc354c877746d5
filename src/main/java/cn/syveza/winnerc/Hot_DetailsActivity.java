/*
 * Shows the details of one brand offer and its nearest store. The launching intent supplies did,
 * sid, name and type, and init() starts a background request for shop details. HandlerMain parses
 * the reply into the text views, the bank-card grid, the horizontal image strip and the
 * StoresDetails map. The click handlers then read that map and the parsed fields to open other
 * screens, dial the store or start a route. In onCreate, Baidu navigation is set up after init()
 * when an external storage folder can be prepared, and its init callbacks set IsSucceed, which
 * decides whether a map click plans a route or opens MapActivity.
 */
package cn.syveza.winnerc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HttpRunnable;
import cn.syveza.photoview.sample.ViewPagerActivity;
import cn.syveza.utils.CustomProgressDialog;
import cn.syveza.utils.SystemUtil;
import cn.syveza.view.MyHorizontalScrollView;
import cn.syveza.view.PaymentDialog;
import cn.syveza.view.PaymentDialogListener;
import cn.syveza.winnerc.adapter.HorizontalScrollViewAdapter;
import cn.syveza.winnerc.adapter.HotGridViewAdapter;
import cn.syveza.winnerc.entity.CardEntity;
import cn.syveza.winnerc.entity.UserInfo;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends BaseActivity and keeps all screen state in instance fields shared by the click listener,
 * the response handler and the route callbacks.
 */
public class Hot_DetailsActivity extends BaseActivity {

	private Context context;
	/**
	 * did, sid and name come from the intent. intro, info and NumberStores stay null until the
	 * response handler reads them from "detail".
	 */
	private String did, sid,name,intro,info,NumberStores;
	/**
	 * type picks the action button label for 1 to 4 and hides the button for any other value;
	 * sceneDid holds the door "did" read as an int.
	 */
	private int type,sceneDid;
	private LinearLayout gd,back;
	//品牌详情
	private LinearLayout ppxq;
	//查看地图
	private LinearLayout tz_map;
	//打开优惠
	private LinearLayout youh;
	/**
	 * Shows info, or a fixed fallback when info is null or empty.
	 */
	private TextView youhui;
	//商家家数
	private TextView sjgs;
	//地址
	private TextView dz;
	//电话号码
	private TextView hot_phone_number;
	//最近门店名称
	private TextView dm;
	//优惠内容   标题		距离
	private TextView hd_zk,hd_title,distance;
	private Button btn_hotd_affirm;
	//其他商家
	private TextView hot_gd_tv;
	//卡片
	private GridView card_GridView;
	//卡片内容
	private HotGridViewAdapter CardAdapter;
	//广告
	private List<Map<String,Object>> ADList=new ArrayList<Map<String,Object>>();
	/**
	 * Holds one CardEntity per "banks" entry; the grid click keeps at most one entry selected.
	 */
	private List<CardEntity> DataList = new ArrayList<CardEntity>();
	
	//水平加载的
	private HorizontalScrollViewAdapter mAdapter;
	private MyHorizontalScrollView mHorizontalScrollView;
	/**
	 * Filled only by the response handler with string values under did, name, phone, add, lng, lat
	 * and dist. RefreshMessage, the map click and the phone click read these keys and rely on that
	 * response having arrived.
	 */
	private Map<String,Object> StoresDetails=new HashMap<String,Object>();
	/**
	 * Read with optDouble, so a missing or non-numeric value becomes NaN; these are the end point
	 * of a navigation route.
	 */
	private double lng,lat;
	private String phoneNumber;
	private CustomProgressDialog progress;
	
	/**
	 * Folder created under external storage and passed to the navigation SDK as its working
	 * directory.
	 */
	private static final String APP_FOLDER_NAME = "BNSDKDemo";
	private String mSDCardPath = null;
	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	public static final String TAG = "NaviSDkDemo";
	/**
	 * Set true by initStart or initSuccess and false by initFailed; the map click plans a route
	 * only while it is true.
	 */
	private boolean IsSucceed=false;
	
	/**
	 * Scratch location used for both coordinate conversions: the start is converted into a new
	 * BDLocation before the end coordinates overwrite it.
	 */
	private BDLocation location1 = new BDLocation();
	private  LocationClient mLocClient = null;
	
	/**
	 * The details request starts inside init() before navigation setup, and navigation is
	 * initialised only when initDirs() returns true.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.activity_hot__details);
		
		Intent intent=getIntent();
		did=intent.getStringExtra("did");
		sid=intent.getStringExtra("sid");
		name=intent.getStringExtra("name");
		type=intent.getIntExtra("type", 0);

		// Created once and reused each time the map click shows it.
		progress = CustomProgressDialog.createDialog(context);
		
		init();
		
		if (initDirs()) {
			initNavi();
		}
	}
	
	/**
	 * Binds the views, registers the listeners and starts the shop-details request on a new
	 * thread. The reply reaches HandlerMain, and the true flag is passed to HandlerEx as
	 * isShowLoadding.
	 */
	private void init(){
		back=(LinearLayout)findViewById(R.id.hd_back_panel);
		gd=(LinearLayout)findViewById(R.id.hot_gd);
		youhui=(TextView)findViewById(R.id.hd_yhnr);
		sjgs=(TextView)findViewById(R.id.hd_sjge);
		card_GridView=(GridView)findViewById(R.id.hot_gridView);
		hd_title=(TextView)findViewById(R.id.hd_title);
		hd_title.setText(name);
		dm=(TextView)findViewById(R.id.hd_dm);
		dz=(TextView)findViewById(R.id.hd_dz);
		hot_phone_number=(TextView)findViewById(R.id.hot_phone_number);
		ppxq=(LinearLayout)findViewById(R.id.hot_ppxq);
		tz_map=(LinearLayout)findViewById(R.id.hd_map);
		youh=(LinearLayout)findViewById(R.id.hd_youhui);
		distance=(TextView)findViewById(R.id.nd_juli);
		hd_zk=(TextView)findViewById(R.id.hd_zk);
		hot_gd_tv=(TextView)findViewById(R.id.hot_gd_tv);
		// The phone field is declared next to clickListener; it must be bound here before the
		// listener is attached.
		phone=(LinearLayout)findViewById(R.id.hot_phone);
		phone.setOnClickListener(clickListener);
		btn_hotd_affirm=(Button)findViewById(R.id.btn_hotd_affirm);
		btn_hotd_affirm.setOnClickListener(clickListener);
		mHorizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.id_horizontalScrollView);
		//滑动窗口里面图片改变的监听
		mHorizontalScrollView.setCurrentImageChangeListener(new MyHorizontalScrollView.CurrentImageChangeListener() {
			@Override
			public void onCurrentImgChanged(int position, View viewIndicator)
			{
			}
		});
		//窗口里的点击事件监听
		mHorizontalScrollView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener()
		{
			@Override
			public void onClick(View view, int position)
			{
				// Passes only the tapped index as "CurrentItem"; the image list is handed over
				// separately through SystemUtil.PicList in the response handler.
				Intent intent =new Intent(context,ViewPagerActivity.class);
				intent.putExtra("CurrentItem", position);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});
		
		card_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps the selection exclusive; for example, tapping position 2 of four cards
				// clears cards 0, 1 and 3 and selects card 2, then shows card 2's info in hd_zk.
				for(int i=0;i<DataList.size();i++){
					if(i!=position){
						DataList.get(i).setSelect(false);
					}else{
						DataList.get(i).setSelect(true);
					}
				}
				hd_zk.setText(DataList.get(position).getCnoe());
				CardAdapter.notifyDataSetChanged();
			}
		});
		
		  // Relative path with the user's stored coordinates and sid/did. Both city names go
		  // through SystemUtil.encode because they are placed in the query string.
		  String url="shopDetail/1?lat="+UserInfo.getInstance(context).latitude+
					"&lng="+UserInfo.getInstance(context).longitude+
					"&sid="+sid+"&locCity="+
					SystemUtil.encode(UserInfo.getInstance(context).location_city)+
					"&did="+did+"&city="+
					SystemUtil.encode(UserInfo.getInstance(context).select_city);
		  new Thread(new HttpRunnable(
		  		url, new HandlerMain(context,true), context)).start();
		
		back.setOnClickListener(clickListener);
		gd.setOnClickListener(clickListener);
		ppxq.setOnClickListener(clickListener);
		tz_map.setOnClickListener(clickListener);
		hd_zk.setOnClickListener(clickListener);
		youh.setOnClickListener(clickListener);
		youhui.setOnClickListener(clickListener);
	}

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
	
	/**
	 * Lays the cards out in one horizontal row with a column per card. For 3 cards at density 2.0
	 * the grid is 3*104*2 = 624 px wide with 200 px columns, and the extra 4 dp per card leaves
	 * spacing between them.
	 */
	private void setGridView(){
		int size = DataList.size();
		int width = 100;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float density = metrics.density;
		int gridviewWidth = (int) (size * (100+4) * density);
		int itemWidth = (int) (width * density);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		card_GridView.setLayoutParams(params);
		card_GridView.setColumnWidth(itemWidth);
		card_GridView.setStretchMode(GridView.NO_STRETCH);
		card_GridView.setNumColumns(size);
	}
	
	/**
	 * Called by the response handler only after StoresDetails has been filled, since it reads
	 * name, dist, add and phone from it.
	 */
	public void RefreshMessage(){
		if(type==1){
			// This can hide the button after the handler made it visible, so unknown types end up
			// with no action button.
			btn_hotd_affirm.setText("去点餐");
		}else if(type==2){
			btn_hotd_affirm.setText("去购票");
		}else if(type==3){
			btn_hotd_affirm.setText("去加油");
		}else if(type==4){
			btn_hotd_affirm.setText("去购物");
		}else{
			btn_hotd_affirm.setVisibility(View.GONE);
		}
		hot_gd_tv.setText("查看更多支持门店("+NumberStores+"家)");
		// Both null and "" take the fallback text.
		if(!"".equals(info)&&info!=null){
			youhui.setText(info);
		}else{
			youhui.setText("没有优惠内容");
		}
		dm.setText("最近门店："+StoresDetails.get("name").toString());
		distance.setText(StoresDetails.get("dist").toString());
		dz.setText(StoresDetails.get("add").toString());
		String storePhone=StoresDetails.get("phone").toString().trim();
		if(TextUtils.isEmpty(storePhone)){
			hot_phone_number.setText("对不起，没有商户电话");
		}else{
			hot_phone_number.setText(storePhone);
		}
	}
	
	/**
	 * Back closes the screen with the same slide-right animation as the back panel.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private LinearLayout phone;
	/**
	 * One listener serves every clickable view and dispatches on the view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
				case R.id.hd_back_panel:
					finish();
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					break;
				case R.id.btn_hotd_affirm:
					if (SystemUtil.isLogin(context)) {
						Intent intent = new Intent(context,AlwaysStoresActivity.class);
						// sid must hold a decimal integer here, or parseInt throws
						// NumberFormatException; users not logged in are sent to LoginActivity
						// instead.
						intent.putExtra("sid", Integer.parseInt(sid));
						intent.putExtra("type", type);
						intent.putExtra("name", name);
						startActivity(intent);
					} else {
						Intent intent = new Intent(context,LoginActivity.class);
						startActivity(intent);
					}
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				case R.id.hot_ppxq:
					Intent intent=new Intent(context,BrandActivity.class);
					intent.putExtra("intro", intro);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				case R.id.hd_youhui:
					intent=new Intent(context,OfferDetailsActivity.class);
					// The offer panel and the offer text both open the same screen with the same
					// text or fallback.
					if(TextUtils.isEmpty(info)){
						intent.putExtra("nr", "没有优惠内容");
					}else{
						intent.putExtra("nr", info);
					}
					startActivity(intent);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				case R.id.hd_yhnr:
					intent=new Intent(context,OfferDetailsActivity.class);
					if(TextUtils.isEmpty(info)){
						intent.putExtra("nr", "没有优惠内容");
					}else{
						intent.putExtra("nr", info);
					}
					startActivity(intent);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				case R.id.hot_gd:
					intent=new Intent(context,StoreActivity.class);
					intent.putExtra("sid", sid);
					intent.putExtra("name", name);
					intent.putExtra("city", UserInfo.getInstance(context).select_city);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				case R.id.hd_map:
					if(IsSucceed){
						// The progress dialog is dismissed in the routePlanListener callbacks,
						// or right away when the stored location is "0" or navigation is not
						// initialised, since then no route is planned.
						progress.setCanceledOnTouchOutside(false);
	    				progress.show();
	    				// A stored coordinate of "0" counts as no user location, so no route is
	    				// planned.
	    				if(!"0".equals(UserInfo.getInstance(context).longitude)&&!"0".equals(UserInfo.getInstance(context).latitude)){
	    					if (BaiduNaviManager.isNaviInited()) {
	    						location1.setLongitude(Double.parseDouble(UserInfo.getInstance(context).longitude));
			    				location1.setLatitude(Double.parseDouble(UserInfo.getInstance(context).latitude));
			    				location1.setCoorType("bd09ll");
			    				// Converts the user's bd09ll coordinates to GCJ-02 with the Baidu
			    				// location SDK, matching the GCJ02 type given to both nodes.
			    				BDLocation startLocation=LocationClient.getBDLocationInCoorType(location1, "bd09ll2gcj");
			    				BNRoutePlanNode sNode=new BNRoutePlanNode(startLocation.getLongitude(), startLocation.getLatitude(),UserInfo.getInstance(context).address, null,BNRoutePlanNode.CoordinateType.GCJ02);
			    				
			    				// The end point uses the doubles parsed from the response, and the
			    				// end node is labelled with the store address.
			    				location1.setLongitude(lng);
	        					location1.setLatitude(lat);
	        					location1.setCoorType("bd09ll");
	        					BDLocation endLocation=LocationClient.getBDLocationInCoorType(location1, "bd09ll2gcj");
	        					BNRoutePlanNode	eNode=new BNRoutePlanNode(endLocation.getLongitude(), endLocation.getLatitude(), StoresDetails.get("add").toString().trim(), null,BNRoutePlanNode.CoordinateType.GCJ02);

	        					if (sNode != null && eNode != null) {
		        					List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
		        					list.add(sNode);
		        					list.add(eNode);
		        					// The listener keeps eNode so a successful plan can pass it on
		        					// to NavigationActivity.
		        					BaiduNaviManager.getInstance().launchNavigator(Hot_DetailsActivity.this, list, 1, true, new routePlanListener(eNode));
	        					}
	    					}else{
	    						progress.dismiss();
	    					}
	    				}else{
	    					progress.dismiss();
	    				}
					}else{
						// Without navigation, an empty lng or lat string shows a toast and leaves
						// without opening the map.
						if(StoresDetails.get("lng").toString().equals("")||StoresDetails.get("lat").toString().equals("")){
	        				Toast.makeText(context, "没有经纬度", Toast.LENGTH_LONG).show();
	        				return;
	        			}

	        			Intent map = new Intent(context, MapActivity.class);
	        			map.putExtra("lng", StoresDetails.get("lng").toString().trim());
	        			map.putExtra("lat", StoresDetails.get("lat").toString().trim());
	        			startActivity(map);
	        			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					}
					break;
				case R.id.hot_phone:
					// The confirm dialog is shown only when the trimmed store phone is non-empty;
					// confirming dials it directly with ACTION_CALL.
					phoneNumber=StoresDetails.get("phone").toString().trim();
					if (!TextUtils.isEmpty(phoneNumber)) {
						PaymentDialog paymentDialog = new PaymentDialog(
								context, "你是否要拨打商户电话？",
								new PaymentDialogListener() {
									@Override
									public void onListClickRight(View view) {
										Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel://" + phoneNumber));
										startActivity(intent);
										overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
									}

									@Override
									public void onListClickLeft(View view) {
										
									}
								});
						paymentDialog.setS_left("取消");
						paymentDialog.setS_right("确认");
						paymentDialog.setCanceledOnTouchOutside(false);

						paymentDialog.show();
						SystemUtil.setDialogDisappear(paymentDialog, Hot_DetailsActivity.this);
					}
					break;
				default:
					break;
			}
		}
	};

	// 门店详情请求结果处理
	private class HandlerMain extends HandlerEx{
		/**
		 * Handles the shop-details reply: message what 2 carries the response body as a String.
		 */
		public HandlerMain(Context context, boolean isShowLoadding) {
			super(context, isShowLoadding);
		}
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
				case 2:
					String result = (String)msg.obj;
					if(!TextUtils.isEmpty(result)){
						try{
							JSONObject json=new JSONObject(result);
							int ret=json.optInt("ret");
							// Any ret other than 0 or -1 is treated as success; -1 sends the user
							// to login and closes this screen, and 0 changes nothing.
							if (ret!=0&&ret!=-1) {
								findViewById(R.id.hd_scroll).setVisibility(View.VISIBLE);
								btn_hotd_affirm.setVisibility(View.VISIBLE);
								JSONObject detail = json.getJSONObject("detail");
								intro=detail.optString("intro");
								info=detail.optString("info");
								NumberStores=detail.optString("dcnt");
								// "pics", "banks" and "door" are read with get*, so if one is
								// absent a JSONException lands in the catch below and every later
								// step, including RefreshMessage, is skipped.
								JSONArray jsonArray =detail.getJSONArray("pics");
								for(int i=0;i<jsonArray.length();i++){
									JSONObject object =jsonArray.getJSONObject(i);
									Map<String,Object> map=new HashMap<String,Object>();
									map.put("pic1",SystemUtil.decode(object.getString("pic1")));
									map.put("pic2",SystemUtil.decode(object.getString("pic2")));
									ADList.add(map);
								}
								JSONArray bankArray=detail.getJSONArray("banks");
								for(int i=0;i<bankArray.length();i++){
									JSONObject object =bankArray.getJSONObject(i);
									CardEntity card=new CardEntity();
									card.setDetail(object.optString("name"));
									card.setCnoe(object.optString("info"));
									card.setSelect(false);
									DataList.add(card);
								}
								// Only the door's coordinates and address are used for the map and
								// route; the text fields feed RefreshMessage.
								JSONObject doorObject=detail.getJSONObject("door");
								StoresDetails.put("did", doorObject.optString("did"));
								sceneDid=doorObject.optInt("did");
								StoresDetails.put("name", doorObject.optString("name"));
								StoresDetails.put("phone", doorObject.optString("phone"));
								StoresDetails.put("add",doorObject.optString("add"));
								StoresDetails.put("lng",doorObject.optString("lng"));//经度坐标
								StoresDetails.put("lat",doorObject.optString("lat"));//纬度坐标
								lat=doorObject.optDouble("lat");//纬度坐标	
								lng=doorObject.optDouble("lng");//经度坐标
								StoresDetails.put("dist", doorObject.optString("dist"));
								
								RefreshMessage();
								// Exposes the parsed pictures through a static field so another
								// screen can read them.
								SystemUtil.PicList=ADList;
								setGridView();
								// The first card, if "banks" has any, is selected and its info shown.
								if (DataList.size() > 0) {
									DataList.get(0).setSelect(true);
									hd_zk.setText(DataList.get(0).getCnoe());
								}
								// The adapters are created once and wrap the same lists that were
								// filled above.
								if (CardAdapter == null) {
									CardAdapter = new HotGridViewAdapter(context,DataList);
									card_GridView.setAdapter(CardAdapter);
								}
								if(mAdapter==null){
									mAdapter = new HorizontalScrollViewAdapter(context,ADList);
									mHorizontalScrollView.initDatas(mAdapter);
								}
							}else if(ret==-1){
								startActivity(new Intent(context, LoginActivity.class));
								finish();
								overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
			}
		}
	}

	/**
     * 路线规划结果回调
     */
    public class routePlanListener implements BaiduNaviManager.RoutePlanListener {

        private BNRoutePlanNode mBNRoutePlanNode = null;
        routePlanListener(BNRoutePlanNode node) { mBNRoutePlanNode = node; }

        @Override
        public void onJumpToNavigator() {
            // NavigationActivity receives the end node as a Serializable under ROUTE_PLAN_NODE.
            Intent intent = new Intent(context, NavigationActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            progress.dismiss();
        }

        @Override
        public void onRoutePlanFailed() {
        	// After a failed route plan, devices below Lollipop fall back to MapActivity. On newer
        	// devices it falls back only when the first supported ABI name lacks "64"; otherwise
        	// only the dialog is dismissed.
        	if (Build.VERSION.SDK_INT< Build.VERSION_CODES.LOLLIPOP) {
        		if(StoresDetails.get("lng").toString().equals("")||StoresDetails.get("lat").toString().equals("")){
	        		Toast.makeText(context, "没有经纬度", Toast.LENGTH_LONG).show();
				}else{
        			Intent map = new Intent(context, MapActivity.class);
	    			map.putExtra("lng", StoresDetails.get("lng").toString().trim());
	    			map.putExtra("lat", StoresDetails.get("lat").toString().trim());
	    			startActivity(map);
	    			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        		}
        	}else{
        		if(!Build.SUPPORTED_ABIS[0].contains("64")){
        			if(StoresDetails.get("lng").toString().equals("")||StoresDetails.get("lat").toString().equals("")){
		        		Toast.makeText(context, "没有经纬度", Toast.LENGTH_LONG).show();
					}else{
        				Intent map = new Intent(context, MapActivity.class);
		    			map.putExtra("lng", StoresDetails.get("lng").toString().trim());
		    			map.putExtra("lat", StoresDetails.get("lat").toString().trim());
		    			startActivity(map);
		    			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        			}
        		}
        	}
            // Dismisses the dialog that the map click showed, whichever branch ran.
            progress.dismiss();
        }
    }
	
	/**
	 * Set by onAuthResult: status 0 gives the success message, and any other status appends the
	 * SDK's message.
	 */
	String authinfo = "";
	/**
	 * Returns false only when external storage is not mounted or mkdir throws; otherwise it
	 * returns true, and mSDCardPath is left set for initNavi.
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
	
	private void initNavi() {
        // Points the SDK at a native library folder inside the app's private files directory
        // before init is called.
        BaiduNaviManager.getInstance().setNativeLibraryPath(new File(getFilesDir(), "BaiduNaviSDK_SO").getAbsolutePath());
        BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
            @Override
            public void onAuthResult(int status, String msg) {
                if (0 == status) {
                    authinfo = "key校验成功!";
                } else {
                    authinfo = "key校验失败, " + msg;
                }
                Hot_DetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
            // Both initStart and initSuccess mark navigation usable, so IsSucceed is already true
            // while init is still running.
            public void initStart() {
                IsSucceed=true;
            }
            public void initSuccess() {
            	IsSucceed=true;
            }
            public void initFailed() {
            	IsSucceed=false;
            }
        }, null);
    }
	
	/**
	 * Returns the external storage root only when its state is MEDIA_MOUNTED, and null in any
	 * other state.
	 */
	private String getSdcardDir() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }
}
