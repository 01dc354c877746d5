/*
 * Lets the user type feedback and sends it as a "comment" request, with the uid and token from
 * UserInfo, on a background thread; the reply comes back through HandlerMain. Text that is empty
 * after trimming is rejected with a toast before any request is made. The back panel, the Back key
 * and some replies all close the screen with the same slide-right animation, and onResume and
 * onPause report the screen to the analytics library.
 */
package cn.syveza.winnerc;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HttpRunnable;
import cn.syveza.utils.CustomToast;
import cn.syveza.utils.SystemUtil;
import cn.syveza.winnerc.entity.UserInfo;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 反馈
 */
public class FeedBackActivity extends BaseActivity {

    private LinearLayout back;

    private EditText feedbackEdit;

    private Button confirm;

    private Context context;

    private String feedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.feed_back);
        back = (LinearLayout) findViewById(R.id.back_panel);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden before finishing so it does not stay on screen over the
                // previous activity.
                SystemUtil.ConcealKeyboard(context, feedbackEdit);
                finish();
                FeedBackActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });
        feedbackEdit = (EditText) findViewById(R.id.fb_fknr);
        confirm = (Button) findViewById(R.id.btn_feed);
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Trimming means text of only spaces counts as empty and is rejected.
                feedback = feedbackEdit.getText().toString().trim();
                if (TextUtils.isEmpty(feedback)) {
                    CustomToast.showToast(context, "反馈内容不能为空");
                } else {
                    // Only the feedback text is encoded; uid and token are joined into the query
                    // as they are stored.
                    new Thread(new HttpRunnable("comment?uid="
                            + UserInfo.getInstance(context).uid + "&token="
                            + UserInfo.getInstance(context).token + "&comment="
                            + SystemUtil.encode(feedback), new HandlerMain(
                            context, true), context)).start();
                }
            }
        });
    }

    private class HandlerMain extends HandlerEx {

        public HandlerMain(Context context, boolean isShowLoadding) {
            super(context, isShowLoadding);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
            case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
                String result = (String) msg.obj;
                if (!TextUtils.isEmpty(result)) {
                    JSONObject json = null;
                    try {
                        // A reply without a numeric "ret" throws in getInt, is only logged, and
                        // leaves the screen open.
                        json = new JSONObject(result);
                        int ret = json.getInt("ret");
                        // When ret is 0, nothing happens here and the screen stays open; ret -1 is
                        // left to HandlerEx, which has opened the login screen.
                        if (ret != 0 && ret != -1) {
                            // A non-empty token in the reply replaces the stored one in memory;
                            // unlike DiscoverFragment, no save() call follows.
                            String token = json.optString("token");
                            if (!TextUtils.isEmpty(token)) {
                                UserInfo.getInstance(FeedBackActivity.this.context).token = json
                                        .optString("token");
                            }
                            finish();
                            FeedBackActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics library sees when this screen is
        // shown and left.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back finishes with the same slide animation as the back panel and returns true, so the
        // default Back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            FeedBackActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.feed_back, menu);
        return true;
    }

}
