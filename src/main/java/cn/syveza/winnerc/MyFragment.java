/*
 * Shows the signed-in user's account summary on a pull-to-refresh screen, and each tappable row
 * opens another activity. The values shown come from the UserInfo singleton. A background
 * HttpRunnable request to "userMain/1" refreshes them: HandlerMain parses the reply, writes the
 * fields into UserInfo, saves it and calls FillData to repaint. onResume switches between the
 * logged-in and logged-out layouts and repaints from the cached values. An "UpdateInterface"
 * broadcast sends the push token through HandlerXinGe and starts another user reload. The
 * pull-down reload is limited by the timeStamp field.
 */
package cn.syveza.winnerc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HttpRunnable;
import cn.syveza.utils.SystemUtil;
import cn.syveza.view.PullToRefreshView.PullToRefreshView;
import cn.syveza.winnerc.entity.UserInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class MyFragment extends Fragment {
    /**
     * Root of the inflated layout; initView and initClick look up every child through it, so both
     * must run after onCreateView assigns it.
     */
    private View view;

    private LinearLayout my_integral_layout, my_indent_layout,
            my_coupon_layout;
    private FrameLayout my_kb_layout, my_phone_fee_layout, my_flow_layout;

    private TextView my_coupon_number, my_indent_number, my_user_name,
            my_user_privilege, my_card_number, my_flow_number,
            my_phone_fee_number;
    private LinearLayout yes_login_layout;
    private FrameLayout my_no_login_layout;

    private ImageView my_indent_new, my_message_new, startImg, my_code;

    private LinearLayout my_message_layout, my_setting_layout, my_share_layout;

    /**
     * timeStamp holds the time of the last reload a pull accepted, and currentTimeStamp holds the
     * time of the current pull; both are in milliseconds from System.currentTimeMillis.
     */
    private long currentTimeStamp, timeStamp;

    private PullToRefreshView mPullToRefreshView;

    /**
     * Shared Universal Image Loader instance, used by HandlerMain to load the start image URL from
     * the reply into startImg.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the pull throttle window at creation, so a pull within 15 s of creation does not
        // send a second request right after the one onCreateView starts.
        timeStamp = System.currentTimeMillis();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_my, container, false);
        // initView must come before initClick, because initClick sets listeners on the fields that
        // initView assigns.
        initView();
        initClick();
        // The receiver is registered on the host activity; the matching unregister is in
        // onDestroy.
        RegisterBoradcastReceiver();
        // Only logged-in users get the request; uid and token are read from UserInfo and sent as
        // query parameters, and the reply goes to a new HandlerMain.
        if (SystemUtil.isLogin(getActivity())) {
            new Thread(new HttpRunnable("userMain/1?uid="
                    + UserInfo.getInstance(getActivity()).uid + "&token="
                    + UserInfo.getInstance(getActivity()).token,
                    new HandlerMain(getActivity(), false, 1, 1), getActivity()))
                    .start();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including when the user comes back from a screen this fragment
        // opened, such as LoginActivity, so the layout matches the current login state. The cached
        // UserInfo values are painted before any network reply arrives.
        if (SystemUtil.isLogin(getActivity())) {
            yes_login_layout.setVisibility(View.VISIBLE);
            my_no_login_layout.setVisibility(View.GONE);
        } else {
            yes_login_layout.setVisibility(View.GONE);
            my_no_login_layout.setVisibility(View.VISIBLE);
        }
        FillData();
    }

    /**
     * Casts each view to the type the layout is expected to use; a mismatch between these casts
     * and fragment_my would throw ClassCastException here.
     */
    public void initView() {
        my_coupon_layout = (LinearLayout) view.findViewById(R.id.my_coupon_layout);
        my_integral_layout = (LinearLayout) view.findViewById(R.id.my_integral_layout);
        my_indent_layout = (LinearLayout) view.findViewById(R.id.my_indent_layout);

        my_message_layout = (LinearLayout) view.findViewById(R.id.my_message_layout);
        my_share_layout = (LinearLayout) view.findViewById(R.id.my_share_layout);
        my_setting_layout = (LinearLayout) view.findViewById(R.id.my_setting_layout);

        my_kb_layout = (FrameLayout) view.findViewById(R.id.my_kb_layout);
        my_phone_fee_layout = (FrameLayout) view.findViewById(R.id.my_phone_fee_layout);
        my_flow_layout = (FrameLayout) view.findViewById(R.id.my_flow_layout);

        my_coupon_number = (TextView) view.findViewById(R.id.my_coupon_number);
        my_indent_number = (TextView) view.findViewById(R.id.my_indent_number);

        my_user_name = (TextView) view.findViewById(R.id.my_user_name);
        my_user_privilege = (TextView) view.findViewById(R.id.my_user_privilege);
        my_card_number = (TextView) view.findViewById(R.id.my_card_number);
        my_flow_number = (TextView) view.findViewById(R.id.my_flow_number);
        my_phone_fee_number = (TextView) view.findViewById(R.id.my_phone_fee_number);

        my_indent_new = (ImageView) view.findViewById(R.id.my_indent_new);
        my_message_new = (ImageView) view.findViewById(R.id.my_message_new);
        startImg = (ImageView) view.findViewById(R.id.startImg);
        my_code = (ImageView) view.findViewById(R.id.my_code);

        yes_login_layout = (LinearLayout) view.findViewById(R.id.yes_login_layout);
        my_no_login_layout = (FrameLayout) view.findViewById(R.id.my_no_login_layout);

        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.my_refresh);
        // Only a header refresh listener is installed in initClick, which matches turning the
        // footer off here.
        mPullToRefreshView.setFooter(false);
    }


    /**
     * A single shared clickListener serves every clickable view; it tells them apart by view id.
     */
    public void initClick() {

        my_coupon_layout.setOnClickListener(clickListener);
        my_integral_layout.setOnClickListener(clickListener);
        my_indent_layout.setOnClickListener(clickListener);

        my_message_layout.setOnClickListener(clickListener);
        my_share_layout.setOnClickListener(clickListener);
        my_setting_layout.setOnClickListener(clickListener);

        my_kb_layout.setOnClickListener(clickListener);
        my_phone_fee_layout.setOnClickListener(clickListener);
        my_flow_layout.setOnClickListener(clickListener);

        my_code.setOnClickListener(clickListener);

        // The logged-out tap area is looked up here and not kept in a field, because nothing else
        // uses it.
        view.findViewById(R.id.my_no_login_area).setOnClickListener(clickListener);

        mPullToRefreshView
                .setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
                    @Override
                    public void onHeaderRefresh(final PullToRefreshView view) {
                        // Example: created at 0 ms, a pull at 10000 ms gives 10000 < 15000, so
                        // only the spinner is dismissed. A pull at 20000 ms sends the request and
                        // moves timeStamp to 20000, so the next accepted pull is at 35000 ms or
                        // later.
                        currentTimeStamp = System.currentTimeMillis();
                        // reload from the server at most once every 15 seconds
                        if (currentTimeStamp - timeStamp < 15000) {
                            // Even when no request is sent, the header must be told the refresh is
                            // complete or the spinner stays visible; the 1 s delay lets the
                            // animation show briefly.
                            view.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mPullToRefreshView.onHeaderRefreshComplete();
                                }
                            }, 1000);
                        } else {
                            if (SystemUtil.isLogin(getActivity())) {
                                // timeStamp moves only when a request is actually sent, so pulls
                                // while logged out do not restart the 15 s window.
                                timeStamp = currentTimeStamp;
                                new Thread(new HttpRunnable("userMain/1?uid="
                                        + UserInfo.getInstance(getActivity()).uid
                                        + "&token="
                                        + UserInfo.getInstance(getActivity()).token,
                                        new HandlerMain(getActivity(), false, 1,
                                                1), getActivity())).start();
                            } else {
                                // Logged-out pull: there is nothing to load, so the spinner is
                                // dismissed the same way as a throttled pull.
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
    }

    /**
     * Created as a field initializer, so it already exists when initClick assigns it. Every branch
     * pairs startActivity with the same slide-left transition. Coupon, integral, indent, message
     * and share fall back to LoginActivity when logged out. The rest open without a login check.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The tap area shown only in the logged-out layout opens the login screen.
                case R.id.my_no_login_area:
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    break;
                case R.id.my_code:
                    startActivity(new Intent(getActivity(), PaymentCodeActivity.class));
                    getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    break;
                // The card, phone fee and flow entries have no login check and open their screens
                // directly.
                case R.id.my_kb_layout:
                    Intent kb = new Intent(getActivity(),
                            KBPromptActivity.class);
                    startActivity(kb);
                    getActivity().overridePendingTransition(R.anim.slide_left_in,
                            R.anim.slide_left_out);
                    break;
                case R.id.my_phone_fee_layout:
                    startActivity(new Intent(getActivity(),
                            PhoneFeeMainActivity.class));
                    getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    break;
                case R.id.my_flow_layout:
                    Intent traffic = new Intent(getActivity(),
                            FlowActivity.class);
                    startActivity(traffic);
                    getActivity().overridePendingTransition(R.anim.slide_left_in,
                            R.anim.slide_left_out);
                    break;

                // Login-gated entry: a logged-out user is sent to LoginActivity instead of the
                // coupon list.
                case R.id.my_coupon_layout:
                    if (SystemUtil.isLogin(getActivity())) {
                        startActivity(new Intent(getActivity(), CouponActivity.class));
                        getActivity().overridePendingTransition(
                                R.anim.slide_left_in, R.anim.slide_left_out);
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                    break;
                case R.id.my_integral_layout:
                    if (SystemUtil.isLogin(getActivity())) {
                        startActivity(new Intent(getActivity(), IntegralActivity.class));
                        getActivity().overridePendingTransition(
                                R.anim.slide_left_in, R.anim.slide_left_out);
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                    break;
                case R.id.my_indent_layout:
                    if (SystemUtil.isLogin(getActivity())) {
                        startActivity(new Intent(getActivity(), IndentActivity.class));
                        getActivity().overridePendingTransition(
                                R.anim.slide_left_in, R.anim.slide_left_out);
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                    break;

                case R.id.my_message_layout:
                    if (SystemUtil.isLogin(getActivity())) {
                        startActivity(new Intent(getActivity(), MessageActivity.class));
                        getActivity().overridePendingTransition(
                                R.anim.slide_left_in, R.anim.slide_left_out);
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                    break;
                case R.id.my_share_layout:
                    if (SystemUtil.isLogin(getActivity())) {
                        startActivity(new Intent(getActivity(),
                                shareActivity.class));
                        getActivity().overridePendingTransition(
                                R.anim.slide_left_in, R.anim.slide_left_out);
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                    break;
                case R.id.my_setting_layout:
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                    getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    break;
                // Ids not listed above are ignored.
                default:
                    break;
            }
        }
    };

    /**
     * Repaints every summary view from the cached UserInfo values without any network call.
     * onResume calls it, and HandlerMain calls it after a successful reply.
     */
    private void FillData() {
        my_user_name.setText(UserInfo.getInstance(getActivity()).name);
        // An isWqp value of 0 shows the no-privilege string; any other value shows the privileged
        // string.
        if (UserInfo.getInstance(getActivity()).isWqp == 0) {
            my_user_privilege.setText(getResources().getString(
                    R.string.user_privilege_no));
        } else {
            my_user_privilege.setText(getResources().getString(
                    R.string.user_privilege_yes));
        }

        // The empty-string prefix turns each stored value into display text, whatever its field
        // type.
        my_card_number.setText(""
                + UserInfo.getInstance(getActivity()).kb_number);
        my_flow_number.setText(""
                + UserInfo.getInstance(getActivity()).get_flow);
        my_phone_fee_number.setText(""
                + UserInfo.getInstance(getActivity()).phone_fee);
        // The coupon count is followed by the measure word 张.
        my_coupon_number.setText(UserInfo.getInstance(getActivity()).coupon_number + "张");
        my_indent_number.setText(""
                + UserInfo.getInstance(getActivity()).integral_number);
        // Badge rule: new_indent or newMessage equal to 0 hides the badge, and any other value
        // shows it.
        if (UserInfo.getInstance(getActivity()).new_indent == 0) {
            my_indent_new.setVisibility(View.GONE);
        } else {
            my_indent_new.setVisibility(View.VISIBLE);
        }
        if (UserInfo.getInstance(getActivity()).newMessage == 0) {
            my_message_new.setVisibility(View.GONE);
        } else {
            my_message_new.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the "userMain" reply. super.dispatchMessage runs first so HandlerEx does its own
     * handling, and only FINISH_DOWNLOAD_MESSAGE is handled here.
     */
    private class HandlerMain extends HandlerEx {

        public HandlerMain(Context context, boolean isShowLoadding, int login,
                           int toast) {
            super(context, isShowLoadding, login, toast);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
                    String result = (String) msg.obj;
                    // The refresh header is completed before any parsing, so the spinner stops
                    // even when the reply is empty or fails to parse.
                    mPullToRefreshView.onHeaderRefreshComplete();
                    // An empty or null reply leaves UserInfo and the views unchanged.
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject json = new JSONObject(result);
                            int ret = json.getInt("ret");
                            // Stored user fields change only when ret is positive. When ret is zero
                            // or -1 the cached values and the screen stay as they were. A missing
                            // "ret" throws and is caught below.
                            if (ret > 0) {
                                UserInfo.getInstance(getActivity()).integral_number = json
                                        .optInt("point");
                                // pfee is parsed as a double and stored as text formatted by
                                // UILApplication.df.
                                UserInfo.getInstance(getActivity()).phone_fee = UILApplication.df.format(json
                                        .optDouble("pfee"));
                                UserInfo.getInstance(getActivity()).get_flow = json
                                        .optString("flow");
                                UserInfo.getInstance(getActivity()).kb_number = json
                                        .optString("card");
                                UserInfo.getInstance(getActivity()).isFirst = json
                                        .optString("cardA");
                                UserInfo.getInstance(getActivity()).operators = json
                                        .optString("operators");
                                UserInfo.getInstance(getActivity()).city = json
                                        .optString("city");
                                UserInfo.getInstance(getActivity()).province = json
                                        .optString("province");
                                UserInfo.getInstance(getActivity()).isWqp = json
                                        .optInt("isWqp");
                                UserInfo.getInstance(getActivity()).app_start_iv = json.optString("startImg");
                                // The start image loads as soon as its URL is stored, using the
                                // UILApplication.optionsAPPStart display options.
                                imageLoader.displayImage(UserInfo.getInstance(getActivity()).app_start_iv, startImg, UILApplication.optionsAPPStart);
                                // The stored code gets the literal prefix "identifyingCode" in
                                // front of the server's "code" value.
                                UserInfo.getInstance(getActivity()).codeUser = "identifyingCode" + json.optString("code");
                                UserInfo.getInstance(getActivity()).coupon_number = json.optInt("coupon");

                                // If "config" is missing, optJSONObject returns null and this line
                                // throws. The catch below then skips save and FillData, while the
                                // fields assigned above keep their new in-memory values.
                                int pushStatus = json.optJSONObject("config").optInt("pStatus");
                                // pStatus 0 turns _SwitchXX off and 1 turns it on; any other value
                                // leaves the previous setting in place.
                                if (pushStatus == 0) {
                                    UserInfo.getInstance(getActivity())._SwitchXX = false;
                                } else if (pushStatus == 1) {
                                    UserInfo.getInstance(getActivity())._SwitchXX = true;
                                }
                                UserInfo.getInstance(getActivity()).integral_url = json
                                        .optString("pointChange");
                                UserInfo.getInstance(getActivity()).newMessage = json
                                        .optInt("messageN");

                                // Saves all parsed fields before the broadcast and the repaint.
                                UserInfo.getInstance(getActivity()).save();
                                // The "UpdateMessage" broadcast goes out only when messageN is
                                // exactly 1. Other nonzero values still show the badge through
                                // FillData but send no broadcast.
                                if (UserInfo.getInstance(getActivity()).newMessage == 1) {
                                    getActivity().sendBroadcast(new Intent("UpdateMessage"));
                                }
                                FillData();

                            }
                        } catch (Exception ex) {
                            // Any parse or lookup failure is only printed, and the screen keeps
                            // its previous values.
                            ex.printStackTrace();
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles the reply to the "ptoken/update" request that the UpdateInterface receiver sends.
     */
    private class HandlerXinGe extends HandlerEx {

        public HandlerXinGe(Context context, boolean isShowLoadding, int login,
                            int toast) {
            super(context, isShowLoadding, login, toast);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
                    String result = (String) msg.obj;
                    // An empty reply starts one more identical token update with a fresh handler,
                    // five seconds later.
                    // Any non-empty reply, whatever its content, marks the push token as
                    // registered and persists that flag.
                    if (TextUtils.isEmpty(result)) {
                        // The URL is rebuilt when the empty reply arrives, so the retry uses the
                        // uid, token and XGToken stored at that moment. Its new HandlerXinGe can
                        // schedule yet another retry, so the chain goes on for as long as replies
                        // stay empty.
                        final Thread retry = new Thread(new HttpRunnable("ptoken/update?uid="
                                + UserInfo.getInstance(getActivity()).uid
                                + "&token="
                                + UserInfo.getInstance(getActivity()).token
                                + "&ptoken="
                                + UserInfo.getInstance(getActivity()).XGToken,
                                new HandlerXinGe(getActivity(), false, 1, 1),
                                getActivity()));
                        // postDelayed runs on this handler's looper, and the already-built retry
                        // thread is started from there after 5000 ms.
                        postDelayed(new Runnable() {
                            public void run() {
                                retry.start();
                            }
                        }, 5000);
                    } else {
                        // The flag is set to 1 and saved for any non-empty body, whatever the
                        // server put in it.
                        UserInfo.getInstance(getActivity()).XGIsSuccessful = 1;
                        UserInfo.getInstance(getActivity()).save();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 注册需要用到的广播
     */
    public void RegisterBoradcastReceiver() {
        // The filter matches only the "UpdateInterface" action, which the receiver below checks
        // again.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("UpdateInterface");
        getActivity().registerReceiver(BaseBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, while getActivity is still available to reach the
        // activity the receiver was registered on.
        getActivity().unregisterReceiver(BaseBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Reacts to "UpdateInterface": it sends the push token when one is stored, and then always
     * reloads the user summary.
     */
    private BroadcastReceiver BaseBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("UpdateInterface")) {
                // The token update is skipped when SystemUtil.isNull reports no stored XGToken.
                if (!SystemUtil.isNull(UserInfo.getInstance(getActivity()).XGToken)) {
                    new Thread(new HttpRunnable("ptoken/update?uid="
                            + UserInfo.getInstance(getActivity()).uid
                            + "&token="
                            + UserInfo.getInstance(getActivity()).token
                            + "&ptoken="
                            + UserInfo.getInstance(getActivity()).XGToken,
                            new HandlerXinGe(getActivity(), false, 1, 1),
                            getActivity())).start();
                }
                // This reload has no login check, does not go through the pull throttle and does
                // not update timeStamp. Its reply goes through HandlerMain like the others.
                new Thread(new HttpRunnable("userMain/1?uid="
                        + UserInfo.getInstance(getActivity()).uid + "&token="
                        + UserInfo.getInstance(getActivity()).token,
                        new HandlerMain(getActivity(), false, 1, 1),
                        getActivity())).start();

            }
        }
    };

}
