/*
 * Base handler for HTTP replies, bound to the context's main looper so that HttpRunnable's
 * worker-thread messages are handled on the UI thread. On start it shows an optional progress
 * dialog. On finish it dismisses the dialog, toasts the server's decoded tip, opens LoginActivity
 * when ret is -1, and saves any returned token. On error it toasts a no-network message.
 * Subclasses call super.dispatchMessage first and then parse the same reply for their own fields.
 */
package cn.syveza.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.syveza.utils.CustomProgressDialog;
import cn.syveza.utils.CustomToast;
import cn.syveza.utils.SystemUtil;
import cn.syveza.winnerc.LoginActivity;
import cn.syveza.winnerc.R;
import cn.syveza.winnerc.entity.UserInfo;

import java.net.URLDecoder;

import org.json.JSONObject;

public class HandlerEx extends Handler {
  /**
   * Zero finishes the current activity when redirecting to login; a nonzero value leaves it open.
   */
  private int      login    = 0;
  /**
   * A nonzero value suppresses every toast this class shows, including the server tip and the
   * no-network message.
   */
  private int      toast    = 0;
  private Context  context;
  private CustomProgressDialog  progress;

  /**
   * The dialog is created only when isShowProgress is true, and the null checks in dispatchMessage
   * rely on that.
   */
  public HandlerEx(Context context, boolean isShowProgress) {
    super(context.getMainLooper());
    this.context = context;
    login = 0;
    if(isShowProgress){
      progress = CustomProgressDialog.createDialog(context);
      progress.setCanceledOnTouchOutside(false);
    }
  }

  public HandlerEx(Context context, boolean isShowProgress, int login) {
    super(context.getMainLooper());
    this.context = context;
    this.login = login;
    if(isShowProgress){
      progress = CustomProgressDialog.createDialog(context);
      progress.setCanceledOnTouchOutside(false);
    }
  }

  public HandlerEx(Context context, boolean isShowProgress, int login,int toast) {
    super(context.getMainLooper());
    this.context = context;
    this.login = login;
    this.toast = toast;
    if(isShowProgress){
      progress = CustomProgressDialog.createDialog(context);
      progress.setCanceledOnTouchOutside(false);
    }
  }

  @Override
  public void dispatchMessage(Message msg) {
    switch (msg.what) {
      case HttpRunnable.START_DOWNLOAD_MESSAGE:
        if(progress!=null) {
          progress.show();
        }
        break;
      case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
        if(progress!=null) {
          progress.dismiss();
        }
        String reply = (String) msg.obj;
        // An empty reply toasts the no-network message. Parsing it then throws, and the catch ends
        // the processing.
        if (toast == 0 && TextUtils.isEmpty(reply)){
            CustomToast.showToast(context,"最遥远的距离就是没有网");
        }
        try {
          JSONObject json = new JSONObject(reply);
          if(toast == 0) {
          // When toasts are on, getString throws if tip is missing, so such a reply skips the ret
          // and token handling below.
          String tip = json.getString("tip");
          if (!TextUtils.isEmpty(tip)) {
            // The tip is URL-decoded as UTF-8 first and then passed through SystemUtil.decode
            // before it is shown.
            tip= URLDecoder.decode(tip, "UTF-8");
            CustomToast.showToast(context,SystemUtil.decode(tip));
          }
          }
          int ret = json.getInt("ret");
          // ret -1 sends the user to LoginActivity. The context must be an Activity, because it is
          // cast to finish it and to set the slide transition.
          if (ret == -1) {
            context.startActivity(new Intent(context, LoginActivity.class));
            if(login == 0){
              ((Activity)context).finish();
            }
            ((Activity) context).overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
          }
          String token = json.optString("token");
          // The stored token is overwritten and saved only when SystemUtil.isNull reports the
          // returned token as present.
          if(!SystemUtil.isNull(token)){
            UserInfo.getInstance(context).token = json.optString("token");
            UserInfo.getInstance(context).save();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      case HttpRunnable.ERROR_DOWNLOAD_MESSAGE:
        // An error message does not parse any reply; it only warns the user and closes the dialog.
        if(toast == 0) {
          CustomToast.showToast(context,"最遥远的距离就是没有网");
        }
        if(progress!=null) {
          progress.dismiss();
        }
        break;
    }
  }
}
