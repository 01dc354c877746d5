/*
 * Lets the user open the wallet app named by packageName, or download it when it is missing.
 * onResume runs SystemUtil.checkAPP each time the screen becomes visible, so isInstallation and
 * the button label follow an install or removal done while away. The confirm click relies on that
 * flag: installed means SystemUtil.openCLD opens the app, otherwise Update.request starts the
 * download for the same package.
 */
package cn.syveza.winnerc;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.syveza.http.Update;
import cn.syveza.utils.SystemUtil;

import com.umeng.analytics.MobclickAgent;

public class LinkWalletActivity extends BaseActivity {

    private Context context;
    private String packageName = "cn.unicompay.wallet";
    private TextView link_determine_tv;
    /**
     * Set only in onResume, which always runs before the user can tap, so the click handler never
     * reads a stale default.
     */
    private boolean isInstallation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.link_wallet);
        findViewById(R.id.link_back).setOnClickListener(clickListener);
        findViewById(R.id.link_determine).setOnClickListener(clickListener);
        link_determine_tv = (TextView) findViewById(R.id.link_determine_tv);
    }
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.link_back:
                    finish();
                    overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
                    break;
                case R.id.link_determine:
                        if (isInstallation) {
                            SystemUtil.openCLD(packageName, context);
                        }else {
                            new Update().request(context, null, true, packageName);
                        }
                    break;
            }
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Checked on every resume rather than once in onCreate, so returning after installing the
        // app switches the label from download to open.
        isInstallation = SystemUtil.checkAPP(context, packageName);
        if (isInstallation) {
            link_determine_tv.setText("进入联通手机钱包");
        } else {
            link_determine_tv.setText("下载联通手机钱包");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
