/*
 * Gives access to a separate card top-up app. Each onResume checks whether that package is
 * installed and sets the button label to match. A tap opens the app when it is installed, or
 * starts a download when it is not. Because the check is repeated in onResume, returning after an
 * install switches the button from download to open.
 */
package cn.syveza.winnerc;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.syveza.http.Update;
import cn.syveza.utils.SystemUtil;
import cn.syveza.utils.UpdateManager;

import com.umeng.analytics.MobclickAgent;

//圈存充值
public class CircleDepositActivity extends BaseActivity {
	private Context context;

	//返回
	private LinearLayout back;
	//这个apk的包名
	private String packageName = "com.handpay.nfcatm";
	//跳转这个的下载地址
	private String apkUrl = "http://203.0.113.10/bfm/upgrade/com.handpay.nfcatm.apk";
	// 升级工具类
	private UpdateManager mUpdateManager;
	//手机中是否安装了这个软件
	private boolean isInstallation;
	
	private RelativeLayout determine;
	//判断里面的文字
	private TextView tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		setContentView(R.layout.activity_circle_deposit);
		
		back = (LinearLayout) findViewById(R.id.circle_back);
		determine = (RelativeLayout) findViewById(R.id.determine);
		tv = (TextView) findViewById(R.id.determine_tv);
		
		// Built with the download URL above.
		mUpdateManager = new UpdateManager(this, apkUrl);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CircleDepositActivity.this.finish();
				CircleDepositActivity.this.overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
		});
		
		
		determine.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the value from the latest onResume, so the label and the action always
				// agree.
				if(isInstallation){
					//已安装则打开
					SystemUtil.openCLD(packageName, context);
				}else{
					//下载
					new Update().request(context,null,true,packageName);
				}
			}
		});
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		//判断是否安装了
		isInstallation = SystemUtil.checkAPP(context, packageName);
		if(isInstallation){
			tv.setText("  进入迷你ATM");
		}else{
			tv.setText("  下载迷你ATM");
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
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


}
