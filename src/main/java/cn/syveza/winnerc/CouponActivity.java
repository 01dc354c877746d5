/*
 * Shows the user's coupons, fetched one page at a time from "coupon/list" and shown through
 * CouponAdapter. Each request runs on a new thread through HttpRunnable, and the reply comes back
 * to HandlerMain. HandlerMain parses the JSON into the list shared with the adapter and decides
 * whether the pull-up footer is offered. Pulling down reloads page 1, pulling up asks for the next
 * page, and the fields index, loadingMethod and timeStamp carry paging state between the listeners
 * and the handler. Back navigation first opens NewMainActivity when onResume saw a push click with
 * custom content.
 */
package cn.syveza.winnerc;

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
import cn.syveza.utils.CodeDialog;
import cn.syveza.utils.SystemUtil;
import cn.syveza.view.PullToRefreshView.PullToRefreshView;
import cn.syveza.winnerc.adapter.CouponAdapter;
import cn.syveza.winnerc.entity.CouponEntity;
import cn.syveza.winnerc.entity.UserInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponActivity extends BaseActivity{
	private Context context;
	private TextView coupon_text;
	private ListView coupon_lv;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Page size, sent as limit and compared with the first page's item count to decide whether
	 * paging is offered.
	 */
	private int size = 10;
	/**
	 * One-based page number; the handler clears the list only when it is 1, so a reply for page 1
	 * replaces the list and later pages append to it.
	 */
	private int index = 1;
	/**
	 * Sent as the status query parameter; never changed here, so every request asks for status 0.
	 */
	private int type = 0;
	/**
	 * Time of the last accepted pull-down refresh; it starts at 0, so the first pull is always
	 * accepted.
	 */
	private long timeStamp;
	private long currentTimeStamp;
	private CouponAdapter adapter = null;
	private List<CouponEntity> list = new ArrayList<CouponEntity>();
	/**
	 * 1 after a pull-down, 2 after a pull-up, reset to 0 by the handler, which uses it to know
	 * which refresh indicator to close.
	 */
	private int loadingMethod;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Set to 1 in onResume when the activity was opened from a push click carrying custom content.
	 */
	private int judge = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.coupon);
		// Clears the IsShowCoupon flag on the shared UserInfo and persists it as soon as the
		// screen opens.
		UserInfo.getInstance(context).IsShowCoupon = 0;
	    UserInfo.getInstance(context).save();
		findViewById(R.id.coupon_back).setOnClickListener(backClickListener);
		coupon_text = (TextView) findViewById(R.id.coupon_text);
		coupon_lv = (ListView) findViewById(R.id.coupon_lv);
		adapter = new CouponAdapter(context, list);
		coupon_lv.setAdapter(adapter);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
		// Paging stays off until a full first page arrives.
		mPullToRefreshView.setFooter(false);
		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(final PullToRefreshView view) {
				currentTimeStamp = System.currentTimeMillis();
				// ignore pulls within 15 seconds of the last refresh
				if (currentTimeStamp - timeStamp < 15000) {
					view.postDelayed(new Runnable() {
						public void run() {
							mPullToRefreshView.onHeaderRefreshComplete();
						}
					}, 1000);
				} else {
					loadingMethod = 1;
					// The refresh time is recorded only when a request is actually sent, so
					// repeated pulls within 15 seconds are measured from the last real load.
					timeStamp = currentTimeStamp;
					// Resetting to page 1 makes the handler clear the list before adding the fresh
					// results.
					index = 1;
					final String url = "coupon/list?uid=" + UserInfo.getInstance(context).uid + "&token=" + UserInfo.getInstance(context).token + "&status=" + type + "&limit=" + size + "&page=" + index;
					new Thread(new HttpRunnable(url, new HandlerMain(context, false), context)).start();
				}
			}
		});
		mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				loadingMethod = 2;
				// Pre-increment: the next page is requested before it is known to exist. An empty
				// or failed response rolls it back.
				final String url = "coupon/list?uid=" + UserInfo.getInstance(context).uid + "&token=" + UserInfo.getInstance(context).token + "&status=" + type + "&limit=" + size + "&page=" + (++index);
				new Thread(new HttpRunnable(url, new HandlerMain(context, false), context)).start();
			}
		});
		coupon_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Coupons without a code do nothing when tapped.
				if(SystemUtil.isNull(list.get(position).getCode()))return;
				// Raises screen brightness to the maximum value 255 before the code dialog is
				// shown.
				SystemUtil.setBrightness((CouponActivity)context, 255);
				CodeDialog codeDialog = new CodeDialog(context, list.get(position).getCode(),list.get(position).getCodeTip());
				codeDialog.show();
				SystemUtil.setDialogDisappear(codeDialog,(CouponActivity)context);
			}
		});
		String url = "coupon/list?uid=" + UserInfo.getInstance(context).uid + "&token=" + UserInfo.getInstance(context).token + "&status=" + type + "&limit=" + size + "&page=" + index;
		// The initial load passes true for isShowLoadding, whereas pull-triggered loads pass
		// false.
		new Thread(new HttpRunnable(url, new HandlerMain(context, true), context)).start();
	}
	
	View.OnClickListener backClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.coupon_back:
				// A push-opened screen has no main screen beneath it, so NewMainActivity is
				// started before this one finishes.
				if(judge == 1){
					startActivity(new Intent(context,NewMainActivity.class));
				}
				finish();
				CouponActivity.this.overridePendingTransition(
						R.anim.slide_right_in, R.anim.slide_right_out);
				break;
			}
		}
	};
	/**
	 * Handles the replies of every coupon request; only message code 2 is acted on, and any other
	 * code passes through to HandlerEx alone.
	 */
	private class HandlerMain extends HandlerEx {

		public HandlerMain(Context context, boolean isShowLoadding) {
			super(context, isShowLoadding);
		}

		@Override
		public void dispatchMessage(Message dispatchMsg) {
			super.dispatchMessage(dispatchMsg);
			switch (dispatchMsg.what) {
			case 2:
				// Closes whichever refresh indicator started this request before the response is
				// examined, so it closes even on failure.
				if (loadingMethod == 1) {
					mPullToRefreshView.onHeaderRefreshComplete();
				} else if (loadingMethod == 2) {
					mPullToRefreshView.onFooterRefreshComplete();
				}
				loadingMethod = 0;
				String response = (String) dispatchMsg.obj;
				if (TextUtils.isEmpty(response)) {
					if (index > 1) {
						index--;
					}
					return;
				}
				try{
					JSONObject json = new JSONObject(response);
					// getInt throws when "ret" is missing, which ends in the catch below; a ret of
					// 0 is treated as no data.
					int ret = json.getInt("ret");
					if(ret == 0){
						if (index > 1) {
							index--;
						}
						return;
					}
					if(index == 1){
						list.clear();
					}
					// Stores the "valid" count on UserInfo, or 0 when it is absent.
					UserInfo.getInstance(context).coupon_number = json.optInt("valid");
					JSONArray array = json.getJSONArray("coupon");
					for(int i=0;i<array.length();i++){
						JSONObject object = array.getJSONObject(i);
						CouponEntity entity = new CouponEntity();
						entity.setId(object.optString("couponId"));
						entity.setType(object.optInt("status"));
						entity.setCouponMoney(object.optDouble("money"));
						entity.setCouponName(object.optString("name"));
						entity.setVoucherIntroduce(object.optString("intro"));
						entity.setTime(object.optString("time"));
						entity.setColor(object.optInt("color"));
						entity.setCode(object.optString("code"));
						entity.setCodeTip(object.optString("codeTip"));
						list.add(entity);
					}
					// With nothing to show, the pull view is hidden and coupon_text is shown
					// instead.
					if(list.size() == 0){
						mPullToRefreshView.setVisibility(View.GONE);
						coupon_text.setVisibility(View.VISIBLE);
						return;
					}
					coupon_lv.setVisibility(View.VISIBLE);
					coupon_text.setVisibility(View.GONE);
					// The footer is decided only from the first page: with size 10, a first page
					// of 7 coupons disables paging and a page of 10 enables it.
					if (index == 1) {
						if (list.size() < size) {
							mPullToRefreshView.setFooter(false);
						}else{
							mPullToRefreshView.setFooter(true);
						}
					}
					adapter.notifyDataSetChanged();
				}catch(Exception ex){
					ex.printStackTrace();
					if (index > 1) {
						index--;
					}
				}
				break;

			default:
				break;
			}
		}
	}
	
	public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Returns the push click result when the activity was launched from a notification;
        // otherwise the null check below skips it.
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		
		if(click != null){
			String customContent = click.getCustomContent();
			if(!TextUtils.isEmpty(customContent)){
				judge = 1;
			}
		}
    }
	
	public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed (true is returned) and behaves like the on-screen back button;
        // other keys go to the base class.
        boolean back = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if(judge == 1){
				startActivity(new Intent(context,NewMainActivity.class));
			}
            finish();
            CouponActivity.this.overridePendingTransition(
    				R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            back = super.onKeyDown(keyCode, event);
        }
        return back;
    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so getIntent() returns the newest launch intent rather than
		// the one that created the activity.
		setIntent(intent);
	}
	
}
