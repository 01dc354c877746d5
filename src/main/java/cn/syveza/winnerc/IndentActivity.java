/*
 * Shows the user's transaction list a page at a time, with pull-down to reload and pull-up to load
 * more. onCreate requests page 1, and both pull listeners send the same "transaction" request with
 * a different cpage. Every reply comes back through HandlerMain on the main thread. HandlerMain
 * closes whichever pull indicator loadingMethod names, then appends to or replaces the parallel
 * dataList and childLists behind one IndentAdapter. index is the shared page cursor. It moves
 * forward before a footer request and is moved back when that page brings nothing, so the next
 * pull asks for the same page again.
 */
package cn.syveza.winnerc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HttpRunnable;
import cn.syveza.view.PullToRefreshView.PullToRefreshView;
import cn.syveza.view.PullToRefreshView.PullToRefreshView.OnFooterRefreshListener;
import cn.syveza.view.PullToRefreshView.PullToRefreshView.OnHeaderRefreshListener;
import cn.syveza.winnerc.adapter.IndentAdapter;
import cn.syveza.winnerc.entity.MessageEntity;
import cn.syveza.winnerc.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class IndentActivity extends BaseActivity {

	private Context context;

	private PullToRefreshView mPullToRefreshView;
	private long currentTimeStamp;
	private long timeStamp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_indent);
		findViewById(R.id.message_back_panel).setOnClickListener(backClickListener);
		lv = (ListView) findViewById(R.id.message_lv);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
		mPullToRefreshView.setFooter(false);
		mPullToRefreshView.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// timeStamp starts at 0, so the first pull always loads. A later pull within 15 s
				// of the last accepted one, for example 8000 ms after it, fails the test because
				// 8000 < 15000. It sends no request and only closes the spinner after one second.
				currentTimeStamp = System.currentTimeMillis();
				if (currentTimeStamp - timeStamp < 15 * 1000) {
					view.postDelayed(new Runnable() {
						@Override
						public void run() {
							mPullToRefreshView.onHeaderRefreshComplete();
						}
					}, 1000);
				} else {
					loadingMethod = 1;
					timeStamp = currentTimeStamp;
					// A header pull always restarts at page 1. The handler then clears both lists
					// before adding the new rows.
					index = 1;
					String url = "transaction?uid=" + UserInfo.getInstance(context).uid + "&token=" + UserInfo.getInstance(context).token + "&cpage=" + index + "&size=" + size;
					new Thread(new HttpRunnable(url, new HandlerMain(context, false), context)).start();
				}
			}
		});
		mPullToRefreshView.setOnFooterRefreshListener(new OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				loadingMethod = 2;
				// The pre-increment moves index to the next page before the URL is built, so index
				// 1 requests cpage=2. The handler lowers it again if that page brings nothing.
				String url = "transaction?uid=" + UserInfo.getInstance(context).uid + "&token=" + UserInfo.getInstance(context).token + "&cpage=" + (++index) + "&size=" + size;
				new Thread(new HttpRunnable(url, new HandlerMain(context, false), context)).start();
			}
		});
		// The first load leaves loadingMethod at 0, so the handler closes no pull indicator for
		// it. It passes true for the loading flag, where the pull requests pass false.
		String url = "transaction?uid=" + UserInfo.getInstance(context).uid + "&token=" + UserInfo.getInstance(context).token + "&cpage=" + index + "&size=" + size;
		new Thread(new HttpRunnable(url, new HandlerMain(context, true), context)).start();
	}

	/**
	 * The back key closes the screen with the same slide-out animation as the back panel and
	 * consumes the event. Other keys get the default handling.
	 */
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

	private class HandlerMain extends HandlerEx {
		public HandlerMain(Context context, boolean isShowLoadding) {
			super(context, isShowLoadding);
		}

		/**
		 * The superclass handles the message first. Only a finished download is acted on here, and
		 * its msg.obj is read as the reply text.
		 */
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:// 事务列表
				String result = (String) msg.obj;
				if (loadingMethod == 1) {
					mPullToRefreshView.onHeaderRefreshComplete();
				} else if (loadingMethod == 2) {
					mPullToRefreshView.onFooterRefreshComplete();
				}
				loadingMethod = 0;
				if (TextUtils.isEmpty(result)) {
					if (index > 1) {
						--index;
					}
					return;
				}
				// The row count before parsing lets the catch block tell whether this page added
				// any rows.
				int kept = dataList.size();
				try {
					JSONObject json = new JSONObject(result);
					int ret = json.optInt("ret");
					// Only a non-zero ret is parsed. A reply with ret 0 leaves the lists
					// unchanged and, as an empty reply, takes back a footer pull's page.
					if (ret == 0) {
						if (index > 1) {
							--index;
						}
					} else {
						// Page 1 replaces the list, whether it came from the first load or a
						// header pull. Any later page appends to it.
						if (index == 1) {
							dataList.clear();
							childLists.clear();
						}
						String token = json.optString("token");
						if (!TextUtils.isEmpty(token)) {
							// The server may return a fresh token. It replaces the stored one, so
							// later requests use it.
							UserInfo.getInstance(context).token = json.optString("token");
						}
						// getJSONArray throws when "data" is missing. That case goes to the catch
						// block below.
						JSONArray jsonArray = json.getJSONArray("data");
						JSONObject object;
						// dataList and childLists are kept parallel: childLists entry i holds the
						// children of dataList entry i.
						for (int i = 0; i < jsonArray.length(); i++) {
							object = jsonArray.getJSONObject(i);
							MessageEntity entity = new MessageEntity();
							entity.setId(object.optString("id"));
							entity.setName(object.optString("name"));
							entity.setMoney(object.optString("money"));
							dataList.add(entity);

							List<MessageEntity> list = new ArrayList<MessageEntity>();
							// A row without "children" gets an empty list, so both lists stay in
							// step.
							JSONArray array = object.optJSONArray("children");
							JSONObject child;
							for (int j = 0; array != null && j < array.length(); j++) {
								child = array.getJSONObject(j);
								MessageEntity childEntity = new MessageEntity();
								childEntity.setName(child.optString("name"));
								childEntity.setMoney(child.optString("m"));
								childEntity.setNumber(child.optString("c"));
								childEntity.setPic(child.optString("pic"));
								list.add(childEntity);
							}
							childLists.add(list);
						}
						if (dataList.size() != 0) {
							// Footer visibility is decided only from page 1. With size 10, a first
							// page of 7 rows hides the footer and a first page of 10 shows it.
							// Later pages leave it as it is.
							if (index == 1) {
								if (dataList.size() < size) {
									mPullToRefreshView.setFooter(false);
								} else {
									mPullToRefreshView.setFooter(true);
								}
							}

							// The adapter is built once around these same list objects. Later
							// pages only need a change notification.
							if (adapter == null) {
								adapter = new IndentAdapter(context, dataList, childLists);
								lv.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}

						} else {
							// With no rows at all, the list view is swapped for the layout's
							// message_data view.
							mPullToRefreshView.setVisibility(View.GONE);
							findViewById(R.id.message_data).setVisibility(View.VISIBLE);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					// The rows read so far are shown; a footer pull whose page brought none asks
					// for it again, as for an empty reply.
					if (index > 1 && dataList.size() == kept) {
						--index;
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
	}

	private int loadingMethod;// 刷新的方式；0，什么都不干；1，下拉刷新，重新获取数据；2，上拉加载默默在后面追加数据
	/**
	 * The page size is sent with every request and compared against page 1's row count.
	 */
	private int size = 10;
	/**
	 * The current page is 1-based and shared by the pull listeners and the handler.
	 */
	private int index = 1;
	private ListView lv;
	private List<MessageEntity> dataList = new ArrayList<MessageEntity>();
	private List<List<MessageEntity>> childLists = new ArrayList<List<MessageEntity>>();
	private IndentAdapter adapter = null;

	/**
	 * The back panel closes the screen with the same animation as the back key.
	 */
	OnClickListener backClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.message_back_panel:
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				break;
			}
		}
	};
}
