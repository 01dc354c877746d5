/*
 * Holds one shared list of members and sends the members request for a given fid. requestMembers
 * builds the query from the stored user's uid and token, runs it on a new thread through
 * HttpRunnable, and HandlerMembers receives the reply on the main looper. After the base handler's
 * common work, a nonzero ret overwrites and saves the stored uid, token, header and name, then
 * calls the callback's finished. The context and callback fields are set by the latest request, so
 * a second call before the reply arrives changes which callback fires.
 */
package cn.syveza.http;

import android.content.Context;
import android.os.Message;

import cn.syveza.utils.SystemUtil;
import cn.syveza.winnerc.entity.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class Family {
	RequestCallback callback;
	static Family instance=null;
	Context context;
	ArrayList<Member> memebers = new ArrayList<Member>();
	
	private Family() {
	}
	
	/**
	 * Creates the single shared instance on the first call and returns that same object on every
	 * later call.
	 */
	public static Family getInstance(){
		if (instance==null){
			instance = new Family();
		}
		return instance;
	}
	
	/**
	 * Sorts the shared list in place by ascending level before returning it, so indices later
	 * passed to getMember and remove follow this order; levels 3, 1, 2 become 1, 2, 3.
	 */
	public ArrayList<Member> getMembers(){
		//按等级排序
		Collections.sort(memebers,new SortByLevel());
		return memebers;
	}
	
	/**
	 * An index outside 0 to size minus 1 throws IndexOutOfBoundsException, and remove behaves the
	 * same way.
	 */
	public Member getMember(int index){
		return memebers.get(index);
	}
	
	public void remove(int index){
		memebers.remove(index);
	}
	
	/**
	 * isShowLoadding decides whether HandlerEx creates a progress dialog, shown on start and
	 * dismissed on finish or error.
	 */
	public void requestMembers(Context context,RequestCallback cb,String fid,boolean isShowLoadding){
		this.context = context;
		callback=cb;
		StringBuffer url = new StringBuffer("memebers.php");
		url.append("?uid=");
		url.append(UserInfo.getInstance(context).uid);
		url.append("&token=");
		url.append(UserInfo.getInstance(context).token);
		url.append("&fid=");
		url.append(fid);
		System.out.println("url:"+url);
		// The handler is bound to the context's main looper, so the runnable's start, finish and
		// error messages are handled on the UI thread.
		Thread thread = new Thread(new HttpRunnable(url.toString(),new HandlerMembers(context,isShowLoadding),this.context));
		thread.start();
	}
	
	private class HandlerMembers extends HandlerEx{

		public HandlerMembers(Context context, boolean isShowLoadding) {
			super(context, isShowLoadding);
		}
		@Override
		public void dispatchMessage(Message msg) {
			// Base handling runs first: dialog dismissal, the tip toast, the redirect to login on
			// ret -1, and the token refresh.
			super.dispatchMessage(msg);
			switch (msg.what) {
			case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
				String reply = (String) msg.obj;
				try {
					JSONObject json = new JSONObject(reply);
					// A reply that does not parse, or has no ret, throws into the catch below,
					// which logs it and skips the callback.
					int ret=json.getInt("ret");
					if (ret==0){
					}else{
						UserInfo.getInstance(context).uid = json.getString("uid");
						UserInfo.getInstance(context).token = json.getString("token");
						UserInfo.getInstance(context).header = json.optString("header");
						UserInfo.getInstance(context).name = SystemUtil.decode(json.getString("name"));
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
	
	class SortByLevel implements Comparator<Member> {
		@Override
		public int compare(Member o1, Member o2) {
			// Integer.compare orders levels ascending and avoids the overflow that subtracting
			// them could cause.
			return Integer.compare(o1.level, o2.level);
		}
	}
	
	public class Member{
		public String name;
		public String phone;
		public String header;
		public int uid;
		public int level;
	}
}
