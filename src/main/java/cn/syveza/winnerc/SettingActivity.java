/*
 * Shows the app's settings screen and routes each row tap to its action. Rows open password,
 * gesture-lock, feedback, login and web pages, offer a phone call or an update check, or log the
 * user out. The gesture-lock switch and push-message switch icons are redrawn from the shared
 * UserInfo flags in onResume, so they match again after any screen opened from here closes. The
 * push toggle sends a request on a background thread, and HandlerXinGeSwitch receives the reply,
 * flips the local flag and updates the icon.
 */
package cn.syveza.winnerc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HttpRunnable;
import cn.syveza.http.Update;
import cn.syveza.utils.SystemUtil;
import cn.syveza.view.PaymentDialog;
import cn.syveza.view.PaymentDialogListener;
import cn.syveza.winnerc.entity.UserInfo;

import com.syveza.pattern.CreateGesturePasswordActivity;
import com.syveza.pattern.UnlockGesturePasswordActivity;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
	/**
	 * Switch icons whose backgrounds are set in onResume and, for the message icon, again in
	 * HandlerXinGeSwitch once the server replies.
	 */
	private ImageView setting_gesture_switch_icon,setting_gesture_message_icon;
	private LinearLayout setting_gesture_modify_layout;
	private View setting_gesture_modify_layout_line;
	private TextView setting_app_versions,setting_exit;
	/**
	 * Holds this activity so the anonymous listeners and the handler can build intents and look up
	 * UserInfo without qualifying the outer class.
	 */
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_setting);
		// initView must run before initClick, because initClick attaches a listener to
		// setting_gesture_modify_layout, which initView assigns.
		initView();
		initClick();
		showLoginLayouts();
		// Prefixes the version name with "v", so a version name of 2.1 is shown as v2.1.
		setting_app_versions.setText("v"+SystemUtil.getVersionName(context));
	}

	public void initView(){
		setting_gesture_modify_layout = (LinearLayout) findViewById(R.id.setting_gesture_modify_layout);
		setting_gesture_modify_layout_line = findViewById(R.id.setting_gesture_modify_layout_line);
		setting_app_versions = (TextView) findViewById(R.id.setting_app_versions);
		setting_gesture_switch_icon = (ImageView) findViewById(R.id.setting_gesture_switch_icon);
		setting_gesture_message_icon = (ImageView) findViewById(R.id.setting_gesture_message_icon);
	}

	public void initClick(){
		findViewById(R.id.setting_return).setOnClickListener(onClickListener);
		findViewById(R.id.my_modify_password_layout).setOnClickListener(onClickListener);
		findViewById(R.id.my_gesture_switch_layout).setOnClickListener(onClickListener);
		setting_gesture_modify_layout.setOnClickListener(onClickListener);
		findViewById(R.id.setting_message_layout).setOnClickListener(onClickListener);
		findViewById(R.id.setting_customer_service_layout).setOnClickListener(onClickListener);
		findViewById(R.id.setting_feedback_layout).setOnClickListener(onClickListener);
		findViewById(R.id.setting_examine_update_layout).setOnClickListener(onClickListener);
		findViewById(R.id.setting_user_agreement_layout).setOnClickListener(onClickListener);
		findViewById(R.id.setting_about_app_layout).setOnClickListener(onClickListener);
		setting_exit = (TextView) findViewById(R.id.setting_exit);
		setting_exit.setOnClickListener(onClickListener);
	}
	/**
	 * One shared listener for every row, dispatched on the clicked view's id; ids not matched by
	 * any case do nothing.
	 */
	View.OnClickListener onClickListener  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_return:
				// Finishing first and then overriding the transition gives the slide-right exit,
				// the same as the back key in onKeyDown.
				SettingActivity.this.finish();
				SettingActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				break;
			case R.id.my_modify_password_layout:
			//修改密码
				SettingActivity.this.startActivity(new Intent(context,ChangePasswordActivity.class));
				SettingActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				break;
			case R.id.my_gesture_switch_layout:
				//是否开启手势密码
				if (UserInfo.getInstance(context).isGesturesSwitch) {
					Intent intent = new Intent(context,UnlockGesturePasswordActivity.class);
					intent.putExtra("is", true);
					intent.putExtra("iscole", true);
					SettingActivity.this.startActivity(intent);
					SettingActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}else {
					PaymentDialog dialog = new PaymentDialog(context, "是否设置手势密码？",new PaymentDialogListener() {
                          @Override
                          public void onListClickLeft(View v) {
                          }
                          @Override
                          public void onListClickRight(View v) {
                        	  //设置手势密码跳转
                        	  Intent intent = new Intent(context,CreateGesturePasswordActivity.class);
							  intent.putExtra("is", false);
							  SettingActivity.this.startActivity(intent);
							  SettingActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        }
                        });
					    dialog.setS_left("取消");
					    dialog.setS_right("确认");
					    // Touches outside the dialog do not close it, so only its buttons close
					    // it; the left button's callback is empty.
					    dialog.setCanceledOnTouchOutside(false);
					    dialog.show();
					    SystemUtil.setDialogDisappear(dialog, SettingActivity.this);
				}
				break;
			case R.id.setting_gesture_modify_layout:
				//修改手势密码
				if (UILApplication.getInstance().getLockPatternUtils().savedPatternExists()) {
					Intent intent = new Intent(context,UnlockGesturePasswordActivity.class);
					intent.putExtra("is", false);
					SettingActivity.this.startActivity(intent);
					SettingActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}else {
					Intent intent = new Intent(context,CreateGesturePasswordActivity.class);
					SettingActivity.this.startActivity(intent);
					SettingActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
				break;
			case R.id.setting_message_layout:
				//消息推送
				if (UserInfo.getInstance(context)._SwitchXX) {
					new Thread(new HttpRunnable("ptoken/config?uid="+UserInfo.getInstance(context).uid+"&token="+UserInfo.getInstance(context).token+"&status=0", new HandlerXinGeSwitch(context, true), context)).start();
				}else {
					new Thread(new HttpRunnable("ptoken/config?uid="+UserInfo.getInstance(context).uid+"&token="+UserInfo.getInstance(context).token+"&status=1", new HandlerXinGeSwitch(context, true), context)).start();
				}
				break;
			case R.id.setting_customer_service_layout:
				//客服电话
				PaymentDialog dialog = new PaymentDialog(context, "是否拨打客服电话",new PaymentDialogListener() {
                     @Override
                     public void onListClickLeft(View v) {
                     }
                     @Override
                     public void onListClickRight(View v) {
                   	 	   Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel://" + getResources().getString(R.string.text_kefudianhua_phone)));
						   SettingActivity.this.startActivity(intent);
					       SettingActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                   }
                   });
				    dialog.setS_left("取消");
				    dialog.setS_right("确认");
				    dialog.setCanceledOnTouchOutside(false);
				    dialog.show();
				    SystemUtil.setDialogDisappear(dialog, SettingActivity.this);
				break;
			case R.id.setting_feedback_layout:
				//意见反馈
				if (SystemUtil.isLogin(context)) {
					SettingActivity.this.startActivity(new Intent(context,FeedBackActivity.class));
					SettingActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}else {
					SettingActivity.this.startActivity(new Intent(context,LoginActivity.class));
					SettingActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
				break;
			case R.id.setting_examine_update_layout:
				//检查更新
				new Update().request(context, null, true, "cn.syveza.winnerc",1);
				break;
			case R.id.setting_user_agreement_layout:
				//用户协议
				Intent intent = new Intent(context,WebActivity.class);
                // The current uid and token are appended as query parameters so the web page
                // receives the session.
                intent.putExtra("url", "https://api.payapp.example/protocol.html?uid="+UserInfo.getInstance(context).uid+"&token="+UserInfo.getInstance(context).token);
                intent.putExtra("title", "用户协议");
                SettingActivity.this.startActivity(intent);
                SettingActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				break;
			case R.id.setting_about_app_layout:
				//关于
				Intent about = new Intent(context,WebActivity.class);
				about.putExtra("url", "https://api.payapp.example/about.html?uid="+UserInfo.getInstance(context).uid+"&token="+UserInfo.getInstance(context).token);
				about.putExtra("title", "关于沃·佰付美");
                SettingActivity.this.startActivity(about);
                SettingActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				break;
			case R.id.setting_exit:
				//退出登录
				PaymentDialog exitDialog = new PaymentDialog(context, "您确定退出登录？",new PaymentDialogListener() {
                  @Override
                  public void onListClickLeft(View v) {
                  }
                  @Override
                  public void onListClickRight(View v) {
                	  //清除webview缓存
              	      SystemUtil.clearWebViewCache(context);
				      //退出登录
				      UserInfo.getInstance(context).UserMessageClear();
				      Intent intentExit = new Intent(context,LoginActivity.class);
				      startActivity(intentExit);
				      SettingActivity.this.finish();
				      SettingActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                  }
                });
                exitDialog.setS_left("取消");
                exitDialog.setS_right("确认");
                exitDialog.setCanceledOnTouchOutside(false);
                exitDialog.show();
                SystemUtil.setDialogDisappear(exitDialog, SettingActivity.this);
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every return to this screen. The modify-gesture row and its divider are shown
		// only while the gesture switch is on, and each icon shows the yes or no drawable for its
		// flag.
		if (UserInfo.getInstance(context).isGesturesSwitch) {
			setting_gesture_switch_icon.setBackgroundResource(R.drawable.new_switch_yes);
			setting_gesture_modify_layout.setVisibility(View.VISIBLE);
			setting_gesture_modify_layout_line.setVisibility(View.VISIBLE);
		}else {
			setting_gesture_switch_icon.setBackgroundResource(R.drawable.new_switch_no);
			setting_gesture_modify_layout.setVisibility(View.GONE);
			setting_gesture_modify_layout_line.setVisibility(View.GONE);
		}
		if (UserInfo.getInstance(context)._SwitchXX) {
			setting_gesture_message_icon.setBackgroundResource(R.drawable.new_switch_yes);
		}else {
			setting_gesture_message_icon.setBackgroundResource(R.drawable.new_switch_no);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void showLoginLayouts(){
		// When logged in, only setting_no_login_layout is made visible and quit_login_layout keeps
		// its layout state. When logged out, both are hidden.
		if (SystemUtil.isLogin(context)) {
			findViewById(R.id.setting_no_login_layout).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.setting_no_login_layout).setVisibility(View.GONE);
			findViewById(R.id.quit_login_layout).setVisibility(View.GONE);
		}
	}
	
	//接收后台回调
	private class HandlerXinGeSwitch extends HandlerEx{
	    /**
	     * Receives the reply to the push-switch request started from the message row. It is built
	     * on the UI thread in the click listener, which is where it touches the icon.
	     */
	    public HandlerXinGeSwitch(Context context, boolean isShowLoadding) {
		   super(context, isShowLoadding);
	    }
            @Override
	     public void dispatchMessage(Message msg) {
		      // The base class handles the message first; this override then acts only on
		      // FINISH_DOWNLOAD_MESSAGE, whose obj is the response body.
		      super.dispatchMessage(msg);
		      switch (msg.what) {
		         case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
			   String result = (String) msg.obj;
			   // An empty body is ignored. A body that is not JSON or has no integer ret throws,
			   // and the exception is caught and printed, so the switch is left as it was.
			   if (!TextUtils.isEmpty(result)) {
		       try {
					JSONObject json = new JSONObject(result);
					int ret = json.getInt("ret");
					// The local push flag and its icon flip only when ret is nonzero, so a zero
					// ret, or -1 (the session ended: HandlerEx opens login), leaves the switch unchanged.
					if (ret != 0 && ret != -1) {
						// Toggles the flag instead of setting it from the request's status, so it
						// stays in step only if one reply arrives per request.
						boolean pushOn = UserInfo.getInstance(context)._SwitchXX;
						if (pushOn) {
						    UserInfo.getInstance(context)._SwitchXX = false;
							setting_gesture_message_icon.setBackgroundResource(R.drawable.new_switch_no);
						}else {
						    UserInfo.getInstance(context)._SwitchXX = true;
							setting_gesture_message_icon.setBackgroundResource(R.drawable.new_switch_yes);
						}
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key finishes with the same slide-right animation as the return button and
		// reports the key as handled. All other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SettingActivity.this.finish();
			SettingActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			flag = true;
		}else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
}
