/*
 * Shows a paged, pull-to-refresh list of doors for the sid and city passed in the Intent, and on a
 * tap either plans a route from the user's saved position to that door or opens a map screen.
 * onCreate wires the listeners, requests page 1, then prepares a storage folder and starts the
 * navigation SDK. Each request runs HttpRunnable on its own thread, and the reply comes back
 * through HandlerMain, which fills DataList and moves the shared page counter index. The tap
 * handler and routePlanListener read DataList one row behind the list position, and the flag
 * IsSucceed, set by the SDK's init callbacks, chooses between navigation and the map.
 */
package cn.syveza.winnerc;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HttpRunnable;
import cn.syveza.utils.CustomProgressDialog;
import cn.syveza.utils.CustomToast;
import cn.syveza.utils.SystemUtil;
import cn.syveza.winnerc.adapter.StoreAdapter;
import cn.syveza.winnerc.entity.UserInfo;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 门店活动
 */
public class StoreActivity extends BaseActivity {
    private LinearLayout back;
    private TextView title;
    private PullToRefreshListView sh_xqlv;
    private StoreAdapter adapter;
    private List<Map<String, Object>> DataList = new ArrayList<Map<String, Object>>();
    /**
     * size is the page size sent with every request and the threshold that turns pull-up off.
     * index is the page number, starting at 1. position is the last tapped row, kept for
     * onRoutePlanFailed, which runs after the tap handler has returned.
     */
    private int size = 10, index = 1, position;
    //上下文
    private Context context;
    /**
     * sid and city come from the Intent extras and go into every doorList request; name only
     * builds the title.
     */
    private String sid, name, city;
    /**
     * Shown while a route is planned; each path that ends the planning closes it again.
     */
    private CustomProgressDialog progress;
    /**
     * Folder created under external storage by initDirs and passed with that path to the
     * navigation SDK's init.
     */
    private static final String APP_FOLDER_NAME = "BNSDKDemo";
    /**
     * Bundle key under which onJumpToNavigator passes the destination node to NavigationActivity.
     */
    public static final String ROUTE_PLAN_NODE = "routePlanNode";
    public static final String TAG = "NaviSDkDemo";
    /**
     * Set by initDirs; stays null when no external storage is mounted.
     */
    private String mSDCardPath = null;
    /**
     * 导航初始化是否成功 若不成功，不可进入导航
     */
    private boolean IsSucceed = false;
    //原location
    private BDLocation location = new BDLocation();
    private LocationClient mLocClient = null;

    /**
     * Reads the extras, wires refresh, tap and back listeners, then sends the first page request.
     * Navigation is set up only if initDirs succeeds; otherwise IsSucceed stays false and every
     * tap takes the map path.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_store);
        Intent intent = getIntent();
        sid = intent.getStringExtra("sid");
        city = intent.getStringExtra("city");
        progress = CustomProgressDialog.createDialog(context);
        name = getIntent().getStringExtra("name");
        title = (TextView) findViewById(R.id.store_title);
        title.setText(name + "门店");
        sh_xqlv = (PullToRefreshListView) findViewById(R.id.sh_xqlv);
        SystemUtil.initIndicator(sh_xqlv);
        sh_xqlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the pull-down header with the current date and time before reloading.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Going back to page 1 makes HandlerMain clear DataList before adding rows, so a
                // pull-down replaces the list rather than appending to it.
                index = 1;
                StringBuilder url = new StringBuilder();
                url.append("doorList?uid=").append(UserInfo.getInstance(context).uid);
                url.append("&token=").append(UserInfo.getInstance(context).token);
                url.append("&sid=").append(sid);
                url.append("&city=").append(SystemUtil.encode(city));
                url.append("&index=").append(index);
                url.append("&size=").append(size);
                // Passes false to HandlerMain where the first load in onCreate passes true.
                new Thread(new HttpRunnable(url.toString(), new HandlerMain(context, false), context)).start();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                StringBuilder url = new StringBuilder();
                url.append("doorList?uid=").append(UserInfo.getInstance(context).uid);
                url.append("&token=").append(UserInfo.getInstance(context).token);
                url.append("&sid=").append(sid);
                url.append("&city=").append(SystemUtil.encode(city));
                // The page is advanced before the request is sent. If the reply has ret 0 or fails
                // to parse, HandlerMain steps index back, so the next pull-up asks for the same
                // page again: index 2 sends 3, a ret 0 returns it to 2.
                url.append("&index=").append(++index);
                url.append("&size=").append(size);
                new Thread(new HttpRunnable(url.toString(), new HandlerMain(context, false), context)).start();
            }
        });
        back = (LinearLayout) findViewById(R.id.xq_back_panel);
        back.setOnClickListener(backClickListener);
        sh_xqlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Row positions run one ahead of DataList, so the first store is row 1 and index
                // 0; every lookup here and in routePlanListener uses pos - 1.
                position = pos;
                if (IsSucceed) {
                    progress.setCanceledOnTouchOutside(false);
                    progress.show();
                    // A value of "0" is taken as no known user position, and then no route is
                    // planned and the dialog is closed again.
                    if (!"0".equals(UserInfo.getInstance(context).longitude) && !"0".equals(UserInfo.getInstance(context).latitude)) {
                        // If the SDK reports itself not initialised, the dialog is closed and the
                        // tap does nothing more.
                        if (BaiduNaviManager.isNaviInited()) {
                            location.setLongitude(Double.parseDouble(UserInfo.getInstance(context).longitude));
                            location.setLatitude(Double.parseDouble(UserInfo.getInstance(context).latitude));
                            // The saved position is tagged as bd09ll and converted to GCJ-02,
                            // since both route nodes declare GCJ02 coordinates. The same
                            // BDLocation object is reused for the destination below.
                            location.setCoorType("bd09ll");
                            BDLocation startLocation = mLocClient.getBDLocationInCoorType(location, LocationClient.BDLOCATION_BD09LL_TO_GCJ02);
                            BNRoutePlanNode startNode = new BNRoutePlanNode(startLocation.getLongitude(), startLocation.getLatitude(),
                                    UserInfo.getInstance(context).address, null, BNRoutePlanNode.CoordinateType.GCJ02);
                            // A store with an empty or non-numeric lng or lat makes
                            // Double.parseDouble throw here, and then no navigation is launched:
                            // the dialog is closed and "没有经纬度" shown, as on the map fallback.
                            try {
                                location.setLongitude(Double.parseDouble(DataList.get(pos - 1).get("lng").toString().trim()));
                                location.setLatitude(Double.parseDouble(DataList.get(pos - 1).get("lat").toString().trim()));
                                location.setCoorType("bd09ll");
                                BDLocation endLocation = mLocClient.getBDLocationInCoorType(location, LocationClient.BDLOCATION_BD09LL_TO_GCJ02);
                                // The store's address text becomes the destination node's
                                // description.
                                BNRoutePlanNode endNode = new BNRoutePlanNode(endLocation.getLongitude(), endLocation.getLatitude(),
                                        DataList.get(pos - 1).get("add").toString().trim(), null, BNRoutePlanNode.CoordinateType.GCJ02);
                                if (startNode != null && endNode != null) {
                                    List<BNRoutePlanNode> list = new ArrayList<>();
                                    list.add(startNode);
                                    list.add(endNode);
                                    // The result arrives in routePlanListener, which opens
                                    // NavigationActivity or falls back to the map. Both of its
                                    // callbacks close the dialog on their normal path.
                                    BaiduNaviManager.getInstance().launchNavigator(StoreActivity.this, list, 1, true, new routePlanListener(endNode));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                progress.dismiss();
                                CustomToast.showToast(context, "没有经纬度");
                            }
                        } else {
                            progress.dismiss();
                        }
                    } else {
                        progress.dismiss();
                    }
                } else {
                    // Used when navigation is not ready. Before Lollipop, or when the first
                    // supported ABI name has no "64" in it, MapActivity is opened with the store's
                    // raw lng and lat strings. On other devices the tap has no effect. The SDK
                    // check comes first because Build.SUPPORTED_ABIS only exists from Lollipop on.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        if (!DataList.get(pos - 1).get("lng").toString().trim().equals("") && !DataList.get(pos - 1).get("lat").toString().trim().equals("")) {
                            Intent i = new Intent(context, MapActivity.class);
                            i.putExtra("lng", DataList.get(pos - 1).get("lng").toString().trim());
                            i.putExtra("lat", DataList.get(pos - 1).get("lat").toString().trim());
                            startActivity(i);
                            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        } else {
                            CustomToast.showToast(context, "没有经纬度");
                        }
                    } else if (!Build.SUPPORTED_ABIS[0].contains("64")) {
                        if (!DataList.get(pos - 1).get("lng").toString().trim().equals("") && !DataList.get(pos - 1).get("lat").toString().trim().equals("")) {
                            Intent i = new Intent(context, MapActivity.class);
                            i.putExtra("lng", DataList.get(pos - 1).get("lng").toString().trim());
                            i.putExtra("lat", DataList.get(pos - 1).get("lat").toString().trim());
                            startActivity(i);
                            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        } else {
                            CustomToast.showToast(context, "没有经纬度");
                        }
                    }
                }
            }
        });
        StringBuilder url = new StringBuilder();
        url.append("doorList?uid=").append(UserInfo.getInstance(context).uid);
        url.append("&token=").append(UserInfo.getInstance(context).token);
        url.append("&sid=").append(sid);
        url.append("&city=").append(SystemUtil.encode(city));
        url.append("&index=").append(index);
        url.append("&size=").append(size);
        new Thread(new HttpRunnable(url.toString(), new HandlerMain(context, true), context)).start();
        if (initDirs()) {
            initNavi();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics sessions are opened here and closed in onPause, so the two calls must stay
        // paired.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Acts only on the back panel's id and ignores clicks from any other view.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.xq_back_panel:
                    finish();
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key behaves like the back panel: it finishes with the right-slide
        // animation and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives HttpRunnable results on the main thread. Only what 2 is acted on, with obj read as
     * the JSON reply text; other message codes pass through to HandlerEx only.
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
                    // An empty reply only stops the refresh indicator; index and the list stay as
                    // they are.
                    if (TextUtils.isEmpty(result)) {
                        sh_xqlv.onRefreshComplete();
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(result);
                        int ret = json.optInt("ret");
                        // ret 0 only ends the refresh, undoes a pull-up's page and leaves the list
                        // untouched. ret -1 sends the user to login and closes this screen. Any
                        // other value is parsed as a page of doors.
                        if (ret == 0) {
                            sh_xqlv.onRefreshComplete();
                            if (index > 1) {
                                index--;
                            }
                        } else if (ret == -1) {
                            startActivity(new Intent(context, LoginActivity.class));
                            finish();
                            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        } else {
                            // Page 1 replaces the list and later pages append to it, which is why
                            // pull-down resets index first.
                            if (index == 1) {
                                DataList.clear();
                            }
                            // A non-empty token in the reply replaces the stored one, so the next
                            // request sends it.
                            String token = json.optString("token");
                            if (!TextUtils.isEmpty(token)) {
                                UserInfo.getInstance(context).token = json.optString("token");
                            }
                            // getJSONArray throws when "doors" is absent, which sends control to
                            // the catch block. optString gives "" for any missing field, and that
                            // empty string is what the lng and lat checks in the tap handler test
                            // for.
                            JSONArray jsonArray = json.getJSONArray("doors");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Map<String, Object> datas = new HashMap<>();
                                datas.put("did", jsonObject.optString("did"));
                                datas.put("name", jsonObject.optString("name"));
                                datas.put("phone", jsonObject.optString("phone"));
                                datas.put("add", jsonObject.optString("add"));
                                datas.put("lng", jsonObject.optString("lng"));
                                datas.put("lat", jsonObject.optString("lat"));
                                datas.put("dist", jsonObject.optString("dist"));
                                DataList.add(datas);
                            }
                            // An empty list can only follow a page-1 reply with no doors, because
                            // later pages only add rows. In that case the list is hidden and the
                            // sh_data view is shown instead.
                            if (DataList.size() > 0) {
                                // A page below size means there is no further page, so pull-up is
                                // turned off. For example, 7 rows with size 10 leaves only
                                // pull-down.
                                if (jsonArray.length() < size) {
                                    sh_xqlv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                } else {
                                    // A full page such as 10 of 10 keeps pull-up on, so the next
                                    // page can be requested.
                                    sh_xqlv.setMode(PullToRefreshBase.Mode.BOTH);
                                }
                                // The adapter is created on the first non-empty reply; later
                                // replies only call notifyDataSetChanged.
                                if (adapter == null) {
                                    adapter = new StoreAdapter(context, DataList);
                                    sh_xqlv.setAdapter(adapter);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                sh_xqlv.setVisibility(View.GONE);
                                findViewById(R.id.sh_data).setVisibility(View.VISIBLE);
                            }
                            sh_xqlv.onRefreshComplete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A reply that fails to parse ends the refresh as well, undoes a pull-up's
                        // page, and redraws the list, which may already be changed.
                        sh_xqlv.onRefreshComplete();
                        if (index > 1) {
                            index--;
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Returns false when no storage path is available or when mkdir throws. Otherwise it returns
     * true once the folder exists or mkdir has returned, whatever mkdir returned.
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
     * Filled with the key check outcome by onAuthResult; nothing shown here reads it.
     */
    String authinfo = "";

    /**
     * Points the SDK at a native library folder inside the app's files directory, then starts init
     * with the storage path and folder name. initStart and initSuccess both set IsSucceed to true
     * and initFailed sets it to false, so taps can choose navigation as soon as init has started.
     */
    private void initNavi() {
        BaiduNaviManager.getInstance().setNativeLibraryPath(new File(getFilesDir(), "BaiduNaviSDK_SO").getAbsolutePath());
        BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
            @Override
            public void onAuthResult(int status, String msg) {
                // A status of 0 is recorded as a passed key check; any other status keeps the
                // SDK's message as well.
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
     * 返回SD卡路径
     */
    private String getSdcardDir() {
        // Returns null unless external storage is mounted. That null makes initDirs return false,
        // and then onCreate skips navigation setup.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    /**
     * Holds the destination node so that it can be handed on once the route is ready.
     */
    public class routePlanListener implements BaiduNaviManager.RoutePlanListener {

        private BNRoutePlanNode mBNRoutePlanNode = null;
        routePlanListener(BNRoutePlanNode node) { mBNRoutePlanNode = node; }

        @Override
        public void onJumpToNavigator() {
            // The destination node is passed to NavigationActivity as a Serializable under
            // ROUTE_PLAN_NODE, and the dialog is closed only after that activity has been started.
            Intent intent = new Intent(context, NavigationActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            progress.dismiss();
        }

        /**
         * Uses the same map fallback as the tap handler, but reads the stored position because the
         * tapped row is no longer in scope. On 64-bit devices from Lollipop on it only closes the
         * dialog.
         */
        @Override
        public void onRoutePlanFailed() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // An empty lng or lat shows "没有经纬度" and returns before the dialog is closed.
                if (DataList.get(position - 1).get("lng").toString().trim().equals("") || DataList.get(position - 1).get("lat").toString().trim().equals("")) {
                    CustomToast.showToast(context, "没有经纬度");
                    return;
                }
                Intent i = new Intent(context, MapActivity.class);
                i.putExtra("lng", DataList.get(position - 1).get("lng").toString().trim());
                i.putExtra("lat", DataList.get(position - 1).get("lat").toString().trim());
                startActivity(i);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            } else if (!Build.SUPPORTED_ABIS[0].contains("64")) {
                if (DataList.get(position - 1).get("lng").toString().trim().equals("") || DataList.get(position - 1).get("lat").toString().trim().equals("")) {
                    CustomToast.showToast(context, "没有经纬度");
                    return;
                }
                Intent i = new Intent(context, MapActivity.class);
                i.putExtra("lng", DataList.get(position - 1).get("lng").toString().trim());
                i.putExtra("lat", DataList.get(position - 1).get("lat").toString().trim());
                startActivity(i);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
            progress.dismiss();
        }
    }
}
