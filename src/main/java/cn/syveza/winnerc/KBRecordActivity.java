/*
 * Pages through the consumption records of one card, chosen by the cid extra, from card/consume
 * and shows them grouped by month in a sticky-header list. onCreate requests the page in index,
 * and the footer's click calls OnLoadingMore, which asks for index + 1 while isLoading blocks a
 * second request. HandlerMain appends each page to dataList, rebuilds sectionIds for the whole
 * list and either creates the adapter on the first non-empty result or notifies it. While no
 * records have arrived at all, the list is hidden and the kbrecord_tv view is shown instead.
 */
package cn.syveza.winnerc;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HttpRunnable;
import cn.syveza.view.StickyListView.StickyListHeadersListView;
import cn.syveza.winnerc.adapter.KBRelieveAdapter;
import cn.syveza.winnerc.entity.KBEntity;
import cn.syveza.winnerc.entity.UserInfo;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消费记录
 * 
 */
public class KBRecordActivity extends BaseActivity {
	private Context context;
	private StickyListHeadersListView lv;
	private RelativeLayout moredata;
	private LayoutInflater inflater;
	private ImageView progressBarView;
	private TextView progressBarTextView;
	private Animation loadingAnimation;
	private LinearLayout moredata_layout;
	private KBRelieveAdapter adapter;
	/**
	 * The last page shown. The first request uses 1 and each load-more asks for the next, raising
	 * it once that page brings records, so a failed or empty load asks for the same page again.
	 */
	private int index = 1;
	/**
	 * Page size sent with every request, 50 records per page.
	 */
	private int size = 50;
	private List<KBEntity> dataList = new ArrayList<KBEntity>();
	/**
	 * Runs parallel to dataList: entry q is the section number of record q, rebuilt after each
	 * page.
	 */
	private List<Integer> sectionIds = new ArrayList<Integer>();
	/**
	 * True from OnLoadingMore until its reply arrives; the handler also reads it to tell a
	 * load-more reply from the first page.
	 */
	private boolean isLoading = false;
	private int cid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_kbrecord);
		findViewById(R.id.kbrecord_back).setOnClickListener(clickListener);
		// Without the extra, cid is 0 and that 0 is sent in every request.
		cid = getIntent().getIntExtra("cid", 0);
		lv = (StickyListHeadersListView) findViewById(R.id.kbrecord_lv);
		inflater = LayoutInflater.from(this);
		moredata = (RelativeLayout) inflater.inflate(R.layout.moredata, null);
		progressBarView = (ImageView) moredata
				.findViewById(R.id.loadmore_foot_progressbar);
		progressBarTextView = (TextView) moredata
				.findViewById(R.id.loadmore_foot_text);
		loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);
		moredata_layout = (LinearLayout) moredata
				.findViewById(R.id.moredata_layout);
		moredata.findViewById(R.id.moredata_layout_big).setOnClickListener(clickListener);
		progressBarView.startAnimation(loadingAnimation);
		lv.addFooterView(moredata);
		// First page request; its handler shows loading, unlike the load-more one.
		new Thread(new HttpRunnable("card/consume?uid="
				+ UserInfo.getInstance(context).uid + "&token="
				+ UserInfo.getInstance(context).token + "&cid=" + cid
				+ "&index=" + index + "&size=" + size, new HandlerMain(context,
				true), context)).start();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.kbrecord_back:
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
				break;
			case R.id.moredata_layout_big:
				OnLoadingMore();
				break;
			}
		}
	};

	public void OnLoadingMore() {
		// A tap while a request is pending does nothing, so rapid taps cannot append the same page
		// twice.
		if (!isLoading) {
			moredata_layout.setVisibility(View.VISIBLE);
			progressBarTextView.setText("加载中...");
			isLoading = true;
			// Asks for the next page; index itself moves only in the handler once records come
			// back.
			String url = "card/consume?uid="
					+ UserInfo.getInstance(context).uid + "&token="
					+ UserInfo.getInstance(context).token + "&index="
					+ (index + 1) + "&size=" + size + "&cid=" + cid;
			new Thread(new HttpRunnable(url, new HandlerMain(context, false),
					context)).start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isback = false;
		if (keyCode == event.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
			isback = true;
		} else {
			isback = super.onKeyDown(keyCode, event);
		}
		return isback;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_kbrecord, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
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
				// Captured before isLoading is reset below, so the page advance later in this
				// method still knows this reply came from a load-more.
				boolean more = isLoading;
				if (isLoading) {
					moredata_layout.setVisibility(View.GONE);
					progressBarTextView.setText("点击加载更多");
					isLoading = false;
				}
				// The footer reset above runs even for an empty reply, so it can be tapped again
				// after a failed load.
				if (TextUtils.isEmpty(result))
					return;
				try {
					JSONObject json = new JSONObject(result);
					int ret = json.getInt("ret");
					// A ret of 0 returns with the token, list and index unchanged.
					if (ret == 0)
						return;
					String token = json.optString("token");
					if (!TextUtils.isEmpty(token)) {
						UserInfo.getInstance(context).token = json
								.optString("token");
					}
					JSONArray jsonArray = json.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						KBEntity entity = new KBEntity();
						entity.setTime1(object.optString("month"));
						entity.setTime(object.optString("time"));
						entity.setMoney(object.optString("m"));
						entity.setCardname(object.optString("desc"));
						entity.setType(object.optString("orderType"));
						dataList.add(entity);
					}
					// Example: with index 1, a load-more for page 2 that returns 10 records sets
					// index to 2; the first page never raises index.
					if (more && jsonArray.length() > 0) {
						index++;
					}
					// dataList is cumulative, so this branch is taken as soon as any page has
					// brought records.
					if (dataList.size() != 0) {
						if (sectionIds.size() > 0)
							sectionIds.clear();
						// Only neighbours are compared: months A, A, B, B, C give ids 0, 0, 1, 1,
						// 2, and a month that reappears after a different one gets a new id.
						for (int q = 0; q < dataList.size(); q++) {
							if (q == 0) {
								sectionIds.add(q);
							} else {
								if (dataList.get(q - 1).getTime1()
										.equals(dataList.get(q).getTime1())) {
									sectionIds.add(sectionIds.get(q - 1));
								} else {
									sectionIds.add(sectionIds.get(q - 1) + 1);
								}
							}
						}
						// The adapter holds dataList and sectionIds themselves, so later pages only
						// need a notify.
						if (adapter == null) {
							adapter = new KBRelieveAdapter(context, dataList,
									sectionIds);
							lv.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else {
						// Reached only while no page has brought records, such as a first page
						// with an empty data array.
						lv.setVisibility(View.GONE);
						findViewById(R.id.kbrecord_tv).setVisibility(
								View.VISIBLE);
					}
				} catch (Exception e) {
					// A missing data array lands here after the footer has already been reset, so
					// more can still be requested.
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}
}
