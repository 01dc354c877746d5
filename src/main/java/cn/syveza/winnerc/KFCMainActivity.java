/*
 * Shows the items a store offers, fetched from "dinner/list", and turns the quantities the user
 * picks into an order passed to KFCPaymentActivity. onCreate builds the request either from the
 * user's stored coordinates (when no store id arrives in the intent) or from that store id, and
 * runs it on a new thread. HandlerMain parses the reply into list, paymentTypes, did, tableNo and
 * paymentMethod, then refreshes the adapter. The confirm click listener reads those same fields. A
 * broadcast with action "kfcstoresfinish" closes the screen; its receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package cn.syveza.winnerc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HttpRunnable;
import cn.syveza.utils.CustomProgressDialog;
import cn.syveza.utils.CustomToast;
import cn.syveza.utils.SystemUtil;
import cn.syveza.view.PaymentDialog;
import cn.syveza.view.PaymentDialogListener;
import cn.syveza.winnerc.adapter.KFCActivityAdapter;
import cn.syveza.winnerc.entity.KFCEntity;
import cn.syveza.winnerc.entity.UserInfo;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KFCMainActivity extends BaseActivity {

    /**
     * Holds the activity itself; the click listeners, dialogs and HandlerMain use it through the
     * singleton UserInfo and intents.
     */
    private Context context;
    private ListView listView;
    private CustomProgressDialog progress;
    private TextView kfcm_name;
    private LinearLayout kfcm_title_layout;

    /**
     * Shared with KFCActivityAdapter: HandlerMain appends parsed items, and the confirm click
     * reads each item's getNumber() to build the order.
     */
    private List<KFCEntity> list = new ArrayList<KFCEntity>();
    private KFCActivityAdapter adapter;
    private Button btn_kfcm_affirm;

    private String sname;
    /**
     * Store id from the intent; 0 (also the default when the extra is absent) makes onCreate query
     * by latitude and longitude instead of by did.
     */
    private int id = 0;
    private String ACTION_NAME = "kfcstoresfinish";
    /**
     * Set to 1 by the confirm click as soon as any item has a nonzero count; 0 means nothing was
     * chosen.
     */
    private int type = 0;
    /**
     * did, tableNo and paymentMethod are copied from the list reply and forwarded to
     * KFCPaymentActivity; until a reply is parsed they stay 0.
     */
    private int did;
    private int tableNo;

    private int paymentMethod;

    private String act;

    /**
     * Filled from the reply's "paymentType" array; a single entry equal to 1 is treated as
     * "scan-to-pay only" both on load and on confirm.
     */
    private  List<Integer> paymentTypes= new ArrayList<>();

    private int client = 0;
    private String ALWAYSCTION_NAME = "Alwaysfinish";
    /**
     * Lets another screen close this one by sending a broadcast with ACTION_NAME; any other action
     * is ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(ACTION_NAME)){
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_kfcmain);
        progress = CustomProgressDialog.createDialog(context);

        listView = (ListView)findViewById(R.id.kfcm_lv);

        adapter = new KFCActivityAdapter(context,list);
        listView.setAdapter(adapter);

        btn_kfcm_affirm = (Button)findViewById(R.id.btn_kfcm_affirm);
        btn_kfcm_affirm.setOnClickListener(clickListener);

        findViewById(R.id.kfcm_back).setOnClickListener(clickListener);
        findViewById(R.id.btn_kfc_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
            }
        });

        kfcm_name = (TextView)findViewById(R.id.kfcm_name);
        kfcm_title_layout = (LinearLayout)findViewById(R.id.kfcm_title_layout);
        kfcm_title_layout.setOnClickListener(clickListener);

        id = getIntent().getIntExtra("id",0);
        sname = getIntent().getStringExtra("sname");
        String url;
        // With id 0 the request carries the user's stored lat and lng so the server can pick the
        // nearby store; otherwise it carries did=id, for example "&did=12".
        if(id == 0){
            url = "dinner/list" + "?uid=" + UserInfo.getInstance(context).uid + "&token=" + UserInfo.getInstance(context).token + "&sname=" + SystemUtil.encode(this.sname) + "&lat="+UserInfo.getInstance(context).latitude+"&lng="+UserInfo.getInstance(context).longitude;
            // The handler is built with loading enabled; the reply arrives in
            // HandlerMain.dispatchMessage as FINISH_DOWNLOAD_MESSAGE.
            new Thread(new HttpRunnable(url,new HandlerMain(context,true),context)).start();
        }else{
            url = "dinner/list" + "?uid=" + UserInfo.getInstance(context).uid + "&token=" + UserInfo.getInstance(context).token + "&sname=" + SystemUtil.encode(this.sname) +"&did="+id;
            new Thread(new HttpRunnable(url,new HandlerMain(context,true),context)).start();
        }
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerBoradcastReceiver();
    }

    public void registerBoradcastReceiver(){
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_NAME);
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.kfcm_back:
                    finish();
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    break;
                case R.id.btn_kfcm_affirm:
                    // A bank card number of "0" or an empty one means no card is bound; the
                    // dialog's right button opens AddCarkActivity with key "main" instead of
                    // placing an order.
                    if(UserInfo.getInstance(context).kb_number.equals("0") || SystemUtil.isNull(UserInfo.getInstance(context).kb_number)){
                        PaymentDialog dialog = new PaymentDialog(context, "您还没有绑定银行卡，是否绑卡？", new PaymentDialogListener() {
                            @Override
                            public void onListClickLeft(View v) {

                            }

                            @Override
                            public void onListClickRight(View v) {
                                Intent intent = new Intent(context,AddCarkActivity.class);
                                intent.putExtra("key","main");
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                            }
                        });
                        dialog.setS_left("否");
                        dialog.setS_right("是");
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        SystemUtil.setDialogDisappear(dialog, KFCMainActivity.this);
                    }else{

                        // Same scan-only rule as on load: when the store accepts only payment type
                        // 1, the right button opens CaptureActivity and no order is built.
                        if(paymentTypes.size() == 1 &&  paymentTypes.get(0)==1){
                            PaymentDialog dialog = new PaymentDialog(context, "本店仅支持扫码付，是否打开扫一扫", new PaymentDialogListener() {
                                @Override
                                public void onListClickLeft(View v) {

                                }
                                @Override
                                public void onListClickRight(View v) {

                                    Intent intent = new Intent(context,CaptureActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                }
                            });
                            dialog.setS_left("取消");
                            dialog.setS_right("确认");
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            SystemUtil.setDialogDisappear(dialog, KFCMainActivity.this);
                        }else{
                            // 拼接所选商品，格式为 id:数量,id:数量
                            act = "";
                            // Reset on every click so a previous selection cannot leave the flag
                            // at 1 after all quantities are set back to zero.
                            type = 0;
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getNumber() != 0) {
                                    type = 1;
                                    // Example: items with id 5 at quantity 2 and id 9 at quantity
                                    // 1 give "5:2,9:1," here.
                                    act = act + list.get(i).getId() + ":" + list.get(i).getNumber() + ",";
                                }
                            }

                            if (type == 0) {
                                CustomToast.showToast(context, "请选择商品");
                                return;
                            }
                            // Drops the trailing comma, turning "5:2,9:1," into "5:2,9:1"; the
                            // type check above guarantees at least one entry, so the string is
                            // never empty here.
                            act = act.substring(0, act.length() - 1);
                            Intent intent = new Intent(context, KFCPaymentActivity.class);
                            intent.putExtra("act", act);
                            intent.putExtra("did", did);
                            // paymentMethod 1 sends identifying 2; any other value, including 0
                            // when the reply had no "paymentMethod", sends 3.
                            if (paymentMethod == 1) {
                                intent.putExtra("identifying", 2);
                            } else {
                                intent.putExtra("identifying", 3);
                            }
                            intent.putExtra("tableNo", tableNo);
                            startActivity(intent);
                        }
                    }
                    break;
            }

        }
    };


    /**
     * Creates a new location client, registers a listener, and starts it only when both location
     * and Wi-Fi-state permissions are granted; otherwise it shows a dialog whose right button
     * opens the system settings screen.
     */
    public void myLocation(final Context context) {
        LocationClient mLocClient = new LocationClient(context); // 声明LocationClient类
        mLocClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null result shows a "location failed" toast and leaves the client running.
                if (location == null) {
                    CustomToast.showToast(context, "定位失败");
                    return;
                }
                StringBuffer sb = new StringBuffer(256);
                sb.append(location.getLatitude());
                sb.append(",");
                sb.append(location.getLongitude());
                sb.append(",");
                if (location.getLocType() == BDLocation.TypeGpsLocation) { // GPS定位结果
                    sb.append(location.getAddrStr());
                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) { // 网络定位结果
                    sb.append(location.getAddrStr());
                }

                // Stops the client after the first result, so the 30-minute scan span set below
                // does not keep producing fixes.
                mLocClient.stop();
            }
        });

        // Both permissions are required.
        if (getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", "cn.syveza.winnerc") == PackageManager.PERMISSION_GRANTED && getPackageManager().checkPermission("android.permission.CHANGE_WIFI_STATE", "cn.syveza.winnerc") == PackageManager.PERMISSION_GRANTED) {
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
            option.setOpenGps(true); // 打开GPS
            option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
            option.setCoorType("bd09ll"); // 设置坐标类型
            option.setScanSpan(1800000); // 设置发起定位请求的间隔时间为1800000ms="30分钟"
            option.setLocationNotify(true); // 设置是否当GPS有效时按照1S1次频率输出GPS结果
            option.setIgnoreKillProcess(true);
            option.setEnableSimulateGps(false); // 设置是否需要过滤GPS仿真结果
            option.setIsNeedLocationDescribe(true); // 设置是否需要位置语义化结果
            option.setIsNeedLocationPoiList(true); // 设置是否需要POI结果
            mLocClient.setLocOption(option);
            mLocClient.start();
            mLocClient.requestLocation();


        } else {
            final PaymentDialog paymentDialog = new PaymentDialog(context, "请进入设置界面打开定位权限", new PaymentDialogListener() {
                @Override
                public void onListClickLeft(View v) {

                }

                @Override
                public void onListClickRight(View v) {
                    // 跳转到设置界面
                    Intent intent = new Intent("android.settings.SETTINGS");
                    startActivity(intent);

                }
            });
            paymentDialog.setS_left("取消");
            paymentDialog.setS_right("确认");
            paymentDialog.setCanceledOnTouchOutside(false);
            paymentDialog.show();
            SystemUtil.setDialog(paymentDialog, this);
        }
    }


    /**
     * Parses the "dinner/list" reply on the main thread and fills the screen; it writes the
     * activity's list, paymentTypes and store fields directly.
     */
    private class HandlerMain extends HandlerEx {

        public HandlerMain(Context context,boolean isShowLoadding){
            super(context,isShowLoadding);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Runs HandlerEx's own handling first, before this class looks at msg.what.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
                    if(id == 0){
                        KFCMainActivity.this.progress.dismiss();
                    }
                    String result = (String)msg.obj;
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject json = new JSONObject(result);
                            int ret = json.getInt("ret");
                            // Any nonzero ret is handled as a usable reply; a reply with ret 0, or
                            // an empty result, leaves the screen as it was.
                            if (ret != 0) {
                                String token = json.optString("token");
                                if (!TextUtils.isEmpty(token)) {
                                    // A new token in the reply replaces the stored one, so later
                                    // requests built from UserInfo send it.
                                    UserInfo.getInstance(KFCMainActivity.this.context).token = json.optString("token");
                                }
                                JSONArray jsonArray = json.optJSONArray("paymentType");
                                // If "paymentType" is absent, optJSONArray returns null and
                                // length() throws. The catch below then skips the rest of the
                                // response and shows the empty layout instead of items.
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    // Values are appended to whatever paymentTypes already holds.
                                    paymentTypes.add(jsonArray.getInt(j));
                                }

                                // Offers the scanner right after load when the store supports only
                                // payment type 1; item parsing below still continues.
                                if(paymentTypes.size() == 1 &&  paymentTypes.get(0)==1){
                                    PaymentDialog dialog = new PaymentDialog(KFCMainActivity.this.context, "本店仅支持扫码付，是否打开扫一扫", new PaymentDialogListener() {
                                        @Override
                                        public void onListClickLeft(View v) {

                                        }
                                        @Override
                                        public void onListClickRight(View v) {

                                            Intent intent = new Intent(KFCMainActivity.this.context,CaptureActivity.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                        }
                                    });
                                    dialog.setS_left("取消");
                                    dialog.setS_right("确认");
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.show();
                                    SystemUtil.setDialogDisappear(dialog, KFCMainActivity.this);
                                }

                                // No store name means no store was found: the title shows a prompt
                                // to pick a store by hand, the empty layout appears, and the
                                // method returns before any item is parsed, so the list, title bar
                                // and confirm button are not made visible.
                                if(SystemUtil.isNull(json.optString("dname"))){
                                    kfcm_name.setText("您还没到店铺，请手动选择店铺");
                                    findViewById(R.id.kfc_no_layout).setVisibility(View.VISIBLE);
                                    return;
                                }
                                JSONArray array = json.optJSONArray("act");
                                // If "act" is missing, array is null and length() throws; the
                                // catch below then shows the empty layout.
                                for(int i=0;i<array.length();i++){
                                    JSONObject object = array.optJSONObject(i);
                                    KFCEntity kfcEntity = new KFCEntity();
                                    // Each item keeps its "aid" as id, which the confirm click
                                    // later writes into the "id:quantity" order string.
                                    kfcEntity.setId(object.optInt("aid"));
                                    kfcEntity.setName(object.optString("name"));
                                    kfcEntity.setMoney(object.optString("m"));
                                    kfcEntity.setUrl(object.optString("pic"));
                                    // An item without bank offers ("actBank" missing or empty)
                                    // has no privilege. With two or more entries, only the first
                                    // two fill privilege 1 and 2.
                                    JSONArray actBanks =  object.optJSONArray("actBank");
                                    if(actBanks == null || actBanks.length() == 0){
                                    }else if(actBanks.length()<2){
                                        kfcEntity.setPrivilege1(actBanks.optJSONObject(0).optString("name"));
                                        kfcEntity.setPrivilege1_money(actBanks.optJSONObject(0).optString("m"));
                                    }else{
                                        kfcEntity.setPrivilege1(actBanks.optJSONObject(0).optString("name"));
                                        kfcEntity.setPrivilege1_money(actBanks.optJSONObject(0).optString("m"));
                                        kfcEntity.setPrivilege2(actBanks.optJSONObject(1).optString("name"));
                                        kfcEntity.setPrivilege2_money(actBanks.optJSONObject(1).optString("m"));
                                    }
                                    list.add(kfcEntity);
                                }
                                // A store with no items shows the empty layout and returns before
                                // did, tableNo and paymentMethod are stored.
                                if(list.size() == 0){
                                    findViewById(R.id.kfc_no_layout).setVisibility(View.VISIBLE);
                                    return;
                                }
                                // These fields are stored only once at least one item exists, so
                                // the confirm button, made visible just below, always sees the
                                // values from this reply.
                                kfcm_name.setText(json.optString("dname"));
                                did = json.optInt("did");
                                tableNo = json.optInt("tableNo");
                                paymentMethod = json.optInt("paymentMethod");
                                kfcm_title_layout.setVisibility(View.VISIBLE);
                                btn_kfcm_affirm.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.VISIBLE);

                                // The adapter shares list, so this refresh is enough to show the
                                // newly appended items.
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A reply it cannot read shows the empty layout, as one without items.
                            findViewById(R.id.kfc_no_layout).setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key behaves like the back button, finishing with the same slide-right
        // animation and consuming the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void onResume() {
        super.onResume();
        // onResume and onPause pair with the analytics agent so it can time the session of this
        // screen.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate; unregistering before super.onDestroy removes the
        // receiver while the activity is still valid.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_kfcmain, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id hides the store id field inside this method; it only holds the selected
        // menu item's id.
        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
