/*
 * Lists the user's messages ten per page, fetched from message/list with the stored uid and token
 * on a background thread, each reply parsed by the inner HandlerMain. Pulling down reloads page 1,
 * at most once every 15 seconds, and pulling up requests the next page. The fields index,
 * loadingMethod and list are shared between the pull listeners and the handler: the listeners set
 * them before a request, and the handler closes the matching spinner, rolls index back on failure
 * and replaces or extends the items. A tap opens WebActivity on the message's url. When onResume
 * finds the screen was opened from a push notification, leaving goes to NewMainActivity.
 */
package cn.syveza.winnerc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HttpRunnable;
import cn.syveza.view.PullToRefreshView.PullToRefreshView;
import cn.syveza.winnerc.adapter.MessageAdapter;
import cn.syveza.winnerc.entity.MessageEntity;
import cn.syveza.winnerc.entity.UserInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息中心
 *
 */
public class MessageActivity extends Activity {

    private Context context;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Page size sent with each request, and the count the first page is compared with to decide
     * whether more pages may exist.
     */
    private int size = 10;
    /**
     * 1-based page number of the latest request; the footer listener raises it before sending and
     * the handler lowers it again when that page brings nothing.
     */
    private int index = 1;
    //ListView列表
    private ListView message_lv;
    private TextView message_text;
    private MessageAdapter messageAdapter;
    private List<MessageEntity> list = new ArrayList<MessageEntity>();

    private PullToRefreshView mPullToRefreshView;
    /**
     * Which spinner the pending reply must close: 1 for a header refresh, 2 for a footer load, 0
     * for the initial load, which has no spinner.
     */
    private int loadingMethod;
    /**
     * Start time of the last header refresh that actually sent a request; starting at 0 lets the
     * first pull always go through.
     */
    private long timeStamp;
    private long currentTimeStamp;
    //判断是直接打开app还是通过推送通知打开
    private int judge = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_message);
        event();
    }

    /**
     * 初始化控件和点击事件，并加载第一页消息
     */
    private void event() {
        /**
         * 返回
         */
        findViewById(R.id.message_return).setOnClickListener(clickListener);
        message_text = (TextView) findViewById(R.id.message_text);
        message_lv = (ListView) findViewById(R.id.message_lv);
        // Image loading pauses while the user scrolls with a finger but carries on during a fling.
        message_lv.setOnScrollListener(new PauseOnScrollListener(
                imageLoader, true, false));
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // The footer stays off until the first page shows there may be more items.
        mPullToRefreshView.setFooter(false);
        mPullToRefreshView
                .setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

                    @Override
                    public void onHeaderRefresh(PullToRefreshView view) {
                        currentTimeStamp = System.currentTimeMillis();
                        // A pull within 15 s of the last sent refresh sends nothing; for example,
                        // last refresh at 100000 ms and a pull at 110000 ms gives 10000 < 15000,
                        // so the spinner is just closed after a second.
                        if (currentTimeStamp - timeStamp < 15 * 1000) {
                            view.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mPullToRefreshView.onHeaderRefreshComplete();
                                }
                            }, 1000);
                            return;
                        } else {
                            loadingMethod = 1;
                            timeStamp = currentTimeStamp;
                            // A refresh always restarts from page 1, which the handler treats as
                            // replacing the whole list.
                            index = 1;
                            String url = "message/list?uid="
                                    + UserInfo.getInstance(context).uid
                                    + "&token="
                                    + UserInfo.getInstance(context).token
                                    + "&size=" + size + "&index=" + index;
                            // Passes false for the isShowLoadding flag, where the initial load
                            // below passes true.
                            new Thread(new HttpRunnable(url,
                                    new HandlerMain(context, false), context))
                                    .start();
                        }
                    }
                });

        /**
         * 上拉加载
         */
        mPullToRefreshView
                .setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

                    @Override
                    public void onFooterRefresh(PullToRefreshView view) {
                        loadingMethod = 2;
                        String url = "message/list?uid="
                                + UserInfo.getInstance(context).uid
                                + "&token="
                                + UserInfo.getInstance(context).token + "&size="
                                + size + "&index=" + (++index);
                        new Thread(new HttpRunnable(url, new HandlerMain(
                                context, false), context)).start();
                    }
                });
        /**
         * ListView列表条目点击
         */
        message_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("title", list.get(position).getName());
                // The uid and token are appended after a "?" to the message's own url.
                intent.putExtra("url", list.get(position).getWeb_url() + "?uid=" + UserInfo.getInstance(context).uid + "&token=" + UserInfo.getInstance(context).token);
                startActivity(intent);
            }
        });

        String url = "message/list?uid=" + UserInfo.getInstance(context).uid
                + "&token=" + UserInfo.getInstance(context).token + "&size="
                + size + "&index=" + index;
        // The first page is requested as soon as the views are set up.
        new Thread(new HttpRunnable(url, new HandlerMain(context, true),
                context)).start();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.message_return:
                    // judge becomes 1 in onResume when the screen was opened from a push
                    // notification; the main screen is then started before this one finishes.
                    if (judge == 1) {
                        startActivity(new Intent(context, NewMainActivity.class));
                    }
                    finish();
                    overridePendingTransition(R.anim.slide_right_in,
                            R.anim.slide_right_out);
                    break;
                default:
                    break;
            }
        }
    };

    private class HandlerMain extends HandlerEx {
        public HandlerMain(Context context, boolean isShowLoadding) {
            super(context, isShowLoadding);
        }

        @Override
        public void dispatchMessage(Message msg) {

            // The base handler runs first; this override then acts only on
            // FINISH_DOWNLOAD_MESSAGE, whose obj is the reply text.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
                    // 返回的数据
                    String json = (String) msg.obj;

                    // 上拉加载和下拉刷新释放的状态
                    if (loadingMethod == 1)
                        mPullToRefreshView.onHeaderRefreshComplete();
                    else if (loadingMethod == 2)
                        mPullToRefreshView.onFooterRefreshComplete();
                    // Clearing the mode keeps a later reply from closing a spinner that is not
                    // showing.
                    loadingMethod = 0;
                    // 判断json是否正确
                    if (TextUtils.isEmpty(json)) {
                        // An empty reply undoes the page increment made by the footer listener;
                        // page 1 is never lowered.
                        if (index > 1)
                            --index;
                        return;
                    }
                    try {
                        // The new-message count is reset and saved before parsing, even when the
                        // reply turns out to hold no messages.
                        UserInfo.getInstance(context).newMessage = 0;
                        UserInfo.getInstance(context).save();
                        JSONObject jo = new JSONObject(json);
                        int ret = jo.getInt("ret");
                        // ret 0 counts as no data: the page increment is undone and the shown list
                        // stays as it is.
                        if (ret == 0) {
                            if (index > 1)
                                --index;
                        } else {
                            // 清空
                            if (index == 1)
                                list.clear();

                            JSONArray jsonArray = jo.getJSONArray("rec");

                            // Page 1 has just cleared the list, while later pages append;
                            // optString gives an empty string for a missing field instead of
                            // throwing.
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                JSONObject jsonArrayItem = jsonArray
                                        .getJSONObject(i);
                                MessageEntity msgEntity = new MessageEntity();

                                msgEntity.setName(jsonArrayItem.optString("title"));
                                msgEntity.setTime(jsonArrayItem.optString("time"));
                                msgEntity.setUrl(jsonArrayItem.optString("img"));
                                msgEntity.setWeb_url(jsonArrayItem.optString("url"));
                                msgEntity.setMessage(jsonArrayItem.optString("content"));
                                list.add(msgEntity);
                            }

                            // An empty list after parsing hides the whole pull view and shows the
                            // text view instead.
                            if (list.size() == 0) {
                                mPullToRefreshView.setVisibility(View.GONE);
                                message_text.setVisibility(View.VISIBLE);
                                return;
                            }
                            // With items to show, the list is made visible; the footer is then set
                            // only when index is 1, for example 7 items against a size of 10 turns
                            // it off and 10 turns it on, while later pages leave it unchanged.
                            message_lv.setVisibility(View.VISIBLE);
                            message_text.setVisibility(View.GONE);

                            // 判断是否要加载
                            if (index == 1)
                                if (list.size() < size)
                                    mPullToRefreshView.setFooter(false);
                                else
                                    mPullToRefreshView.setFooter(true);

                            // The adapter is built once around this same list object, so later
                            // pages only need notifyDataSetChanged.
                            if (messageAdapter == null) {
                                messageAdapter = new MessageAdapter(context, list);
                                message_lv.setAdapter(messageAdapter);
                            } else {
                                messageAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure also undoes the page increment, but items already
                        // appended from this reply stay in the list.
                        if (index > 1)
                            --index;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // 客户端点击推送通知打开该页面，关闭客户端则返回首页
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        if (click != null) {
            String customContent = click.getCustomContent();
            if (!TextUtils.isEmpty(customContent)) {
                //从通知界面打开
                judge = 1;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Paired with the onActivityStarted call in onResume.
        XGPushManager.onActivityStoped(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls, including those during the following
        // onResume, see it rather than the intent that created the activity.
        setIntent(intent);
    }

    // 点击返回键，关闭客户端则返回首页
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the return button and returns true so default back handling is
        // skipped; other keys fall through to the default.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (judge == 1) {
                startActivity(new Intent(context, NewMainActivity.class));
            }
            finish();
            overridePendingTransition(R.anim.slide_right_in,
                    R.anim.slide_right_out);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
