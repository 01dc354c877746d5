/*
 * Sends a login request with the given name and password on a worker thread and handles the reply
 * on the main looper through HandlerLogin. After HandlerEx's common handling, ret 0 calls the
 * callback's finished1. Any other ret stores the returned uid and the name passed to request,
 * saves them, and calls finished. request sets the context, callback and name fields, and the
 * handler reads them later.
 */
package cn.syveza.http;

import android.content.Context;
import android.os.Message;

import cn.syveza.utils.SystemUtil;
import cn.syveza.winnerc.entity.UserInfo;

import org.json.JSONObject;

public class Login {
	RequestCallback callback;
	Context context;
	String pwd;
	String name;
	public void request(Context context,RequestCallback cb,String name,String pwd,boolean isShowLoadding){
		this.context =context;
		callback=cb;
		StringBuffer url = new StringBuffer("login.php");
		url.append("?name=");
		url.append(name);
		url.append("&pwd=");
		url.append(pwd);
		this.pwd = pwd;
		this.name = name;
 		// The request goes out through HttpRunnable, which prefixes the host and appends the ver
 		// and plat parameters.
 		Thread thread = new Thread(new HttpRunnable(url.toString(),new HandlerLogin(context,isShowLoadding),this.context));
		thread.start();
	}
	
	private class HandlerLogin extends HandlerEx{

		public HandlerLogin(Context context, boolean isShowLoadding) {
			super(context, isShowLoadding);
		}
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
				String reply = (String) msg.obj;
				try {
					JSONObject json = new JSONObject(reply);
					int ret=json.getInt("ret");
					if (ret==0){
						// callback must be non-null when ret is 0, because this branch calls it
						// without a check.
						callback.finished1();
					}else{
						UserInfo.getInstance(context).uid = json.optString("uid");
						UserInfo.getInstance(context).name =  SystemUtil.decode(json.optString("name"));
						// The saved name is the one passed to request, which replaces the server
						// value assigned on the line above.
						UserInfo.getInstance(context).name = name;
						UserInfo.getInstance(context).save();
						if (callback!=null)
							callback.finished();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case HttpRunnable.ERROR_DOWNLOAD_MESSAGE:
				break;
			}
		}
	}
}
