/*
 * Shows the user's flow balances and a paged list of flow records grouped by month, and lets the
 * user donate flow to another phone number. onCreate requests the first page, and HandlerMain
 * parses every list reply. Each reply updates the three balance labels, the UserInfo singleton,
 * the donation and receipt rules, and the shared row and header-id lists that feed FlowAdapter.
 * Paging state lives in index, indexTemporary, isLoading and refresh. The footer click, the update
 * broadcast and a successful donation change that state before they send a new request. Donations
 * pass through a checked dialog and HandlerReceiveDonation, which reloads page one when the server
 * reports success.
 */
package cn.syveza.winnerc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HttpRunnable;
import cn.syveza.utils.CustomToast;
import cn.syveza.utils.HintPicture;
import cn.syveza.utils.SystemUtil;
import cn.syveza.view.PhoneFeeDialogListener;
import cn.syveza.view.PhoneFeeFlowDialog;
import cn.syveza.view.StickyListView.StickyListHeadersListView;
import cn.syveza.winnerc.adapter.FlowAdapter;
import cn.syveza.winnerc.entity.FlowEntity;
import cn.syveza.winnerc.entity.UserInfo;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every request URL is built from the uid and token held by the UserInfo singleton, so those must
 * be filled in before this screen opens.
 */
public class FlowActivity extends BaseActivity {

    private Context context;
    private StickyListHeadersListView lv;

    /**
     * The same string is added to the intent filter and checked again in onReceive, so any
     * broadcast with this action reloads page one.
     */
    public String FLOW_ACTION_NAME = "updateFlow";

    private TextView flow_usable;
    private TextView flow_get_text;
    private TextView flow_overall_text;

    private RelativeLayout moredata;
    private RelativeLayout moredata_no;

    /**
     * Rows per page. This value goes into every list URL and is also the threshold that decides
     * which footer the first page gets.
     */
    private int size = 20;
    /**
     * One-based page number of the most recent list request, sent as the index parameter.
     */
    private int index = 1;
    /**
     * Page number that the last load-more requested, so that an empty or failed reply can roll
     * index back to the page before it.
     */
    private int indexTemporary = 1;
    private LinearLayout moredata_layout;
    private TextView progressBarTextView;
    private ImageView progressBarView;
    private Animation loadingAnimation;

    private LayoutInflater inflater;

    /**
     * Holds every loaded row across all pages. The adapter keeps this same object, so rows are
     * cleared and appended in place and never replaced.
     */
    private List<FlowEntity> list = new ArrayList<FlowEntity>();
    /**
     * One header id per row, always rebuilt to the same length as list after each successful
     * reply, so rows of the same month share a sticky header.
     */
    private List<Integer> listInteger = new ArrayList<Integer>();
    /**
     * Set to 1 before a reload from page one. HandlerMain then clears list before appending and
     * skips adding a second footer, and finally resets it to 0.
     */
    private int refresh;
    private FlowAdapter adapter = null;
    private PhoneFeeFlowDialog dialogPresentation = null;
    /**
     * These defaults apply until the first reply's "rule" object overwrites them. The donation
     * dialog checks input against donateMinimum and donateFormat.
     */
    private int donateFormat = 1, receiveFormat = 1, donateMinimum = 0, receiveMinimum = 0;
    private String donateHint = "", receiveHint = "";
    /**
     * One timer serves the whole activity. It only runs the delayed keyboard hiding and is
     * cancelled in onDestroy.
     */
    private Timer timer = new Timer();
    private HintPicture hintPicture = null;
    /**
     * True from the moment a load-more request is sent until HandlerMain gets a reply, which
     * blocks a second load-more in the meantime.
     */
    private boolean isLoading = false;
    private String month;
    /**
     * Chooses the receive texts (0) or the donation texts (1) for the result picture. The donation
     * path sets it to 1 before sending.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = FlowActivity.this;
        SystemUtil.initSystemBar(this);
        setContentView(R.layout.flow);

        findViewById(R.id.flow_back).setOnClickListener(clickListener);
        findViewById(R.id.flow_explain).setOnClickListener(clickListener);
        findViewById(R.id.flow_receive).setOnClickListener(clickListener);
        findViewById(R.id.flow_donation).setOnClickListener(clickListener);
        flow_usable = (TextView) findViewById(R.id.flow_usable);
        flow_get_text = (TextView) findViewById(R.id.flow_get_text);
        flow_overall_text = (TextView) findViewById(R.id.flow_overall_text);
        lv = (StickyListHeadersListView) findViewById(R.id.flow_lv);

        inflater = LayoutInflater.from(FlowActivity.this);
        // Both footers are inflated without a parent. Only one of them is attached to the list,
        // when the first page arrives.
        moredata = (RelativeLayout) inflater.inflate(R.layout.moredata, null);
        moredata_no = (RelativeLayout) inflater.inflate(R.layout.moredata_no, null);
        progressBarView = (ImageView) moredata.findViewById(R.id.loadmore_foot_progressbar);
        progressBarTextView = (TextView) moredata.findViewById(R.id.loadmore_foot_text);
        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);
        moredata_layout = (LinearLayout) moredata.findViewById(R.id.moredata_layout);
        moredata.findViewById(R.id.moredata_layout_big).setOnClickListener(clickListener);
        // The rotation starts once here and keeps running on the footer's progress image while
        // that footer is shown.
        progressBarView.startAnimation(loadingAnimation);
        String url = "flowRewards/mainAll?uid=" + UserInfo.getInstance(context).uid + "&token=" + UserInfo.getInstance(context).token + "&size=" + size + "&index=" + index;

        // Only this first request passes true for the showProgress flag of HandlerEx. Reloads and
        // later pages pass false.
        new Thread(new HttpRunnable(url, new HandlerMain(context, true), context))
                .start();

        // Registered once per creation and paired with unregisterReceiver in onDestroy.
        RegisterBoradcastReceiver();
    }

    public void RegisterBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(FLOW_ACTION_NAME);
        registerReceiver(BaseBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver BaseBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(FLOW_ACTION_NAME)) {
                // Starting again from page one with refresh set makes HandlerMain replace the list
                // instead of appending to it.
                index = 1;
                refresh = 1;
                String url = "flowRewards/mainAll?uid=" + UserInfo.getInstance(FlowActivity.this.context).uid + "&token=" + UserInfo.getInstance(FlowActivity.this.context).token + "&size=" + size + "&index=" + index;
                new Thread(new HttpRunnable(url, new HandlerMain(FlowActivity.this.context, false), FlowActivity.this.context))
                        .start();
                // Shows the cached UserInfo values straight away. The reply then overwrites both
                // labels with fresh ones.
                flow_get_text.setText(UserInfo.getInstance(FlowActivity.this.context).used_flow);
                flow_usable.setText(UserInfo.getInstance(FlowActivity.this.context).get_flow);
            }
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.flow_explain:
                    Intent explain = new Intent(context, WebActivity.class);
                    explain.putExtra("url", "http://api.service.example/flow.html?a=3");
                    explain.putExtra("title", "\u6d41\u91cf\u8bf4\u660e");
                    startActivity(explain);
                    overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
                    break;
                case R.id.flow_back:
                    finish();
                    overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
                    break;
                case R.id.flow_receive:
                    Intent receive = new Intent(context, FlowReceiveActivity.class);
                    // Passes the available amount exactly as shown on screen, trimmed, to the
                    // receive screen.
                    receive.putExtra("aggregate", flow_usable.getText().toString().trim());
                    startActivity(receive);
                    overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
                    break;
                case R.id.flow_donation:
                    // A new dialog is built on every tap, and the field always points to the
                    // newest one so the callbacks dismiss the right dialog.
                    dialogPresentation = new PhoneFeeFlowDialog(context, getResources().getString(R.string.text_zhuanzengliuliang), donateHint, 2, new PhoneFeeDialogListener() {

                        @Override
                        public void onListClickOne(String phone) {

                        }

                        @Override
                        public void onListClickTwo(String phone, String number) {
                            // Checks run in a fixed order and each failure shows one toast and
                            // stops: empty fields, phone format, own number, balance, minimum,
                            // then whole number and multiple.
                            if (SystemUtil.isNull(phone) || SystemUtil.isNull(number)) {
                                CustomToast.showToast(context, getResources().getString(R.string.text_kongdetishi));
                            } else {
                                if (!SystemUtil.isMobileNum(phone)) {
                                    CustomToast.showToast(context, getResources().getString(R.string.text_phone_number_no));
                                } else {
                                    if (phone.equals(UserInfo.getInstance(context).name)) {
                                        CustomToast.showToast(context, getResources().getString(R.string.text_no_donation_user));
                                    } else {
                                        // Compares the entered amount as a double with the cached
                                        // available balance string from UserInfo.
                                        if (Double.parseDouble(number) > Double.parseDouble(UserInfo.getInstance(context).get_flow)) {
                                            CustomToast.showToast(context, getResources().getString(R.string.text_flow_overstep_money));
                                        } else {
                                            if (donateMinimum > Double.parseDouble(number)) {
                                                CustomToast.showToast(context, getResources().getString(R.string.minimum_donation) + donateMinimum + getResources().getString(R.string.text_zhao));
                                            } else {
                                                // The amount must be digits only and a multiple of
                                                // donateFormat. For example, with donateFormat 10,
                                                // "30" passes while "35" or "30.0" shows the format
                                                // toast.
                                                if (number.matches("\\d+") && Integer.parseInt(number) % donateFormat == 0) {
                                                    // Set before the request, so HandlerReceiveDonation
                                                    // picks the donation success and failure texts.
                                                    type = 1;
                                                    String url = "flowRewards/give?uid=" + UserInfo.getInstance(context).uid + "&token=" + UserInfo.getInstance(context).token + "&phone=" + phone + "&number=" + number;

                                                    new Thread(new HttpRunnable(url, new HandlerReceiveDonation(context, true), context))
                                                            .start();
                                                    // The dialog is dismissed right after the request
                                                    // starts. The keyboard is hidden 200 ms later on the
                                                    // timer's thread.
                                                    dialogPresentation.dismiss();
                                                    timer.schedule(new TimerTask() {
                                                        @Override
                                                        public void run() {
                                                            SystemUtil.ConcealKeyboard(context, (EditText) findViewById(R.id.popping));
                                                        }
                                                    }, 200);
                                                } else {
                                                    CustomToast.showToast(context, getResources().getString(R.string.text_input_format_flow_money_no));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onListClickLeft(View v) {
                            dialogPresentation.dismiss();
                        }
                    });
                    dialogPresentation.setS_left(getResources().getString(R.string.text_cancel));
                    dialogPresentation.setS_right(getResources().getString(R.string.text_affirm_presentation));
                    dialogPresentation.setCanceledOnTouchOutside(false);
                    dialogPresentation.show();
                    SystemUtil.setDialogDisappear(dialogPresentation, FlowActivity.this);
                    break;
                case R.id.moredata_layout_big:
                    // Together with the check inside OnLoadingMore, this keeps repeated taps
                    // during a pending request from skipping pages.
                    if (!isLoading) {
                        OnLoadingMore();
                    }
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(FlowActivity.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(FlowActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(BaseBroadcastReceiver);
        // Cancelling drops a keyboard task that is still pending, so it cannot run after the
        // activity is gone.
        timer.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key finishes with the same slide animation as the on-screen back
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Requests the next page and appends it through HandlerMain. For example, with index 1 a tap
     * sets index to 2 and asks for rows 21 to 40 at size 20.
     */
    public void OnLoadingMore() {
        if (!isLoading) {
            moredata_layout.setVisibility(View.VISIBLE);
            progressBarTextView.setText(getResources().getString(R.string.in_the_load));
            // The flag is set before the thread starts, so a tap that arrives while the reply is
            // pending is ignored.
            isLoading = true;
            index++;
            String url = "flowRewards/mainAll?uid=" + UserInfo.getInstance(context).uid + "&token=" + UserInfo.getInstance(context).token + "&size=" + size + "&index=" + index;

            new Thread(new HttpRunnable(url, new HandlerMain(context, false), context))
                    .start();
            // Remembers the requested page. If the reply is empty, index becomes indexTemporary -
            // 1, so the next tap asks for the same page again.
            indexTemporary = index;
        }
    }

    /**
     * Handles the reply to a donation request. The server's ret value picks the failure picture
     * (0) or a page-one reload plus the success picture (any other value).
     */
    private class HandlerReceiveDonation extends HandlerEx {

        public HandlerReceiveDonation(Context context, boolean showProgress) {
            super(context, showProgress);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The base HandlerEx runs first. Only what == 2, which carries the reply text in
            // msg.obj, is handled here.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 2:
                    String result = (String) msg.obj;
                    // An empty reply is ignored, so neither picture is shown.
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject json = new JSONObject(result);
                            int ret = json.getInt("ret");
                            if (ret == 0) {
                                if(type == 0){
                                    // The failure picture shows the server's "msg" text under the
                                    // receive or donation title, depending on type.
                                    hintPicture = new HintPicture(context, R.drawable.failure_icom,getResources().getString(R.string.text_receive_failure),json.optString("msg"));
                                }else if(type == 1){
                                    hintPicture = new HintPicture(context, R.drawable.failure_icom,getResources().getString(R.string.text_donation_failure),json.optString("msg"));
                                }
                                SystemUtil.setDialogDisappear(hintPicture, FlowActivity.this);
                                hintPicture.show();
                            } else {
                                // Success reloads the list from page one with refresh set, so the
                                // list is rebuilt to include the new record.
                                index = 1;
                                refresh = 1;
                                String url = "flowRewards/mainAll?uid=" + UserInfo.getInstance(context).uid + "&token=" + UserInfo.getInstance(context).token + "&size=" + size + "&index=" + index;
                                new Thread(new HttpRunnable(url, new HandlerMain(context, false), context))
                                        .start();

                                // Cuts off the decimal part. For example, "12.50" is shown as
                                // "12", and a missing field gives an empty string.
                                UserInfo.getInstance(context).used_flow = json.optString("used").split("\\.")[0];
                                flow_get_text.setText(UserInfo.getInstance(context).used_flow);
                                UserInfo.getInstance(context).get_flow = json.optString("valid").split("\\.")[0];
                                flow_usable.setText(UserInfo.getInstance(context).get_flow);
                                // Saves the new balances so that other screens reading UserInfo
                                // see them.
                                UserInfo.getInstance(context).save();

                                if(type == 0){
                                    hintPicture = new HintPicture(context, R.drawable.share_oil_payment,getResources().getString(R.string.text_receive_succeed),json.optString("msg"));
                                }else if(type == 1){
                                    hintPicture = new HintPicture(context, R.drawable.share_oil_payment,getResources().getString(R.string.text_donation_succeed),json.optString("msg"));
                                }
                                SystemUtil.setDialogDisappear(hintPicture, FlowActivity.this);
                                hintPicture.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Handles every list reply: the first load, reloads and load-more pages. It updates the
     * balances, rules, rows, header ids and footer.
     */
    private class HandlerMain extends HandlerEx {

        public HandlerMain(Context context, boolean showProgress) {
            super(context, showProgress);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 2:
                    String result = (String) msg.obj;
                    // Any what == 2 reply ends a pending load-more and resets the footer text,
                    // even when the reply is empty or fails to parse.
                    if (isLoading) {
                        moredata_layout.setVisibility(View.GONE);
                        progressBarTextView.setText(getResources().getString(R.string.yes_more_recorded));
                        isLoading = false;
                    }
                    if (TextUtils.isEmpty(result)) {
                        // Empty reply: rolls back to the page before the requested one. For
                        // example, requesting page 2 leaves index at 1.
                        index = indexTemporary - 1;
                    } else {
                        try {
                            JSONObject json = new JSONObject(result);
                            int ret = json.getInt("ret");
                            // Only a non-zero "ret" counts as success here, the same convention
                            // HandlerReceiveDonation uses, where 0 shows the failure picture. Any
                            // other reply leaves the screen as it was and rolls a later page back.
                            if (ret != 0) {
                                // The donation and receive buttons stay hidden until a reply with
                                // a non-zero ret arrives.
                                findViewById(R.id.flow_btn_layout).setVisibility(View.VISIBLE);

                                UserInfo.getInstance(context).used_flow = json.optString("used").split("\\.")[0];
                                flow_get_text.setText(UserInfo.getInstance(context).used_flow);
                                UserInfo.getInstance(context).get_flow = json.optString("valid").split("\\.")[0];
                                flow_usable.setText(UserInfo.getInstance(context).get_flow);
                                // The total amount is shown only from the reply and is not cached
                                // in UserInfo.
                                flow_overall_text.setText(json.optString("total").split("\\.")[0]);
                                UserInfo.getInstance(context).save();
                                JSONArray array = json.getJSONArray("rec");
                                // An empty later page means no more records, so index rolls back
                                // and the same page can be requested again.
                                if (index > 1) {
                                    if (array.length() == 0) {
                                        index = indexTemporary - 1;
                                    }
                                }
                                // A reload clears the old rows before the new page is appended. A
                                // load-more (refresh 0) keeps them.
                                if (refresh == 1) {
                                    if (list.size() > 0) {
                                        list.clear();
                                    }
                                }
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    FlowEntity entity = new FlowEntity();
                                    month = object.optString("time");
                                    try {
                                        // The header month is the time string minus its last three
                                        // characters. For example, a 10-character time keeps 7
                                        // characters. Under 3 characters, substring throws and the
                                        // whole time is used.
                                        entity.setMonth(month.substring(0, month.length() - 3));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        entity.setMonth(month);
                                    }
                                    entity.setTime(object.optString("time"));
                                    // The amount has its decimal part cut off, in the same way as
                                    // the balances.
                                    entity.setFlow(object.optString("number").split("\\.")[0]);
                                    entity.setRemark(object.optString("remark"));
                                    list.add(entity);
                                }

                                // The rules come again with every reply, so the latest reply
                                // always decides the donation limits.
                                JSONObject ruleObject = json.optJSONObject("rule");

                                donateMinimum = ruleObject.optInt("gm");
                                donateFormat = ruleObject.optInt("gt");
                                receiveMinimum = ruleObject.optInt("am");
                                receiveFormat = ruleObject.optInt("at");

                                // The hint joins the resource strings with the minimum and the
                                // multiple, and is passed to the next donation dialog.
                                donateHint = getResources().getString(R.string.minimum_donation) + donateMinimum + getResources().getString(R.string.text_zhao) +
                                        getResources().getString(R.string.text_yishangxushi) + donateFormat + getResources().getString(R.string.text_debeishu);
                                receiveHint = getResources().getString(R.string.minimum_receive) + receiveMinimum + getResources().getString(R.string.text_zhao) +
                                        getResources().getString(R.string.text_yishangxushi) + receiveFormat + getResources().getString(R.string.text_debeishu);

                                // A footer is added only on a page-one reply that is not a
                                // refresh, which is the first load. A full page (20 rows at size
                                // 20) gets the load-more footer, and 7 rows get the no-more
                                // footer.
                                if (index == 1) {
                                    if (refresh == 1) {
                                        refresh = 0;
                                    } else {
                                        if (list.size() >= size) {
                                            lv.addFooterView(moredata);
                                        } else {
                                            lv.addFooterView(moredata_no);
                                        }
                                    }
                                }

                                if (list.size() > 0) {
                                    findViewById(R.id.flow_record_layout).setVisibility(View.GONE);
                                    lv.setVisibility(View.VISIBLE);
                                    if (listInteger.size() > 0) {
                                        listInteger.clear();
                                    }
                                    // Ids increase only when a row's month differs from the row
                                    // before it. For example, months A, A, B, A give ids 0, 0, 1,
                                    // 2.
                                    for (int q = 0; q < list.size(); q++) {
                                        if (q == 0) {
                                            listInteger.add(q);
                                        } else {
                                            if (list.get(q - 1).getMonth().equals(list.get(q).getMonth())) {
                                                listInteger.add(listInteger.get(q - 1));
                                            } else {
                                                listInteger.add(listInteger.get(q - 1) + 1);
                                            }
                                        }
                                    }
                                    // The adapter is created once with the shared lists. Later
                                    // replies only notify it, because it already holds the updated
                                    // lists.
                                    if (adapter == null) {
                                        adapter = new FlowAdapter(context, list, listInteger);
                                        lv.setAdapter(adapter);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // An empty first result hides the list and shows the
                                    // empty-record layout instead, until a reload brings rows.
                                    findViewById(R.id.flow_record_layout).setVisibility(View.VISIBLE);
                                    lv.setVisibility(View.GONE);
                                }
                            } else if (index > 1) {
                                index = indexTemporary - 1;
                            }
                        } catch (Exception e) {
                            // A parse error only prints the stack trace. index stays at the
                            // requested page and the screen keeps its old content.
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }
}
