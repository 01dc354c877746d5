/*
 * Shows the user's points balance and a paged history of point records, grouped under sticky month
 * headers. onCreate fetches page 1 on a background thread. Tapping the footer calls OnLoadingMore
 * for the next page. Every reply lands in HandlerMain, which saves the balance, appends rows to
 * list, rebuilds the header indices in listInteger and refreshes the adapter. index,
 * indexTemporary and isLoading are shared between the click path and the handler, so a page number
 * is kept only when its reply brought rows.
 */
package cn.syveza.winnerc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import cn.syveza.winnerc.adapter.IntegralAdapter;
import cn.syveza.winnerc.entity.IntegralEntity;
import cn.syveza.winnerc.entity.UserInfo;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegralActivity extends BaseActivity {
	private Context context;
	private StickyListHeadersListView lv;
	private LayoutInflater inflater;
	private RelativeLayout moredata;
	private RelativeLayout moredata_no;
	private TextView integral_number;
	/**
	 * Rows behind the adapter; a reply handled while index is 1 clears them first, and later pages
	 * append.
	 */
	private List<IntegralEntity> list = new ArrayList<IntegralEntity>();
	/**
	 * Runs parallel to list: entry q is the header group number of row q, rebuilt by the handler
	 * after every reply.
	 */
	private List<Integer> listInteger = new ArrayList<Integer>();
	private IntegralAdapter adapter;
	/**
	 * Page last requested. It starts at 1 and is rolled back when a load-more returns nothing or
	 * fails.
	 */
	private int index = 1;
	/**
	 * Page number of the latest load-more, kept so the handler can set index to one below it; it
	 * stays 1 until the first load-more, which the footer choice relies on.
	 */
	private int indexTemporary = 1;
	/**
	 * Rows per page, sent as the size parameter and compared with list.size() to decide whether a
	 * load-more footer is offered.
	 */
	private int size = 20;
	private String month = "";
	/**
	 * True from a load-more request until its reply arrives; it blocks a second tap from sending
	 * another request meanwhile.
	 */
	private boolean isLoading = false;
	private LinearLayout moredata_layout;
	private ImageView progressBarView;
	private TextView progressBarTextView;
	private Animation loadingAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_integral);
		lv = (StickyListHeadersListView) findViewById(R.id.integral_lv);
		findViewById(R.id.integral_back).setOnClickListener(onClickListener);
		findViewById(R.id.integral_exchange_btn).setOnClickListener(
				onClickListener);
		findViewById(R.id.integral_explain_iv_btn).setOnClickListener(
				onClickListener);
		integral_number = (TextView) findViewById(R.id.integral_number);

		inflater = LayoutInflater.from(this);

		moredata = (RelativeLayout) inflater.inflate(R.layout.moredata, null);
		moredata_no = (RelativeLayout) inflater.inflate(R.layout.moredata_no,
				null);
		progressBarView = (ImageView) moredata
				.findViewById(R.id.loadmore_foot_progressbar);
		progressBarTextView = (TextView) moredata
				.findViewById(R.id.loadmore_foot_text);
		// 加载动画
		loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);
		moredata_layout = (LinearLayout) moredata
				.findViewById(R.id.moredata_layout);
		moredata.findViewById(R.id.moredata_layout_big).setOnClickListener(
				onClickListener);

		// The footer spinner is started once here; after that OnLoadingMore and the handler only
		// toggle moredata_layout around it.
		progressBarView.startAnimation(loadingAnimation);
		index = 1;
		String url = "point/list?uid=" + UserInfo.getInstance(context).uid
				+ "&token=" + UserInfo.getInstance(context).token + "&index="
				+ index + "&size=" + size;
		// Page 1 request; its reply goes to a HandlerMain built with true, while load-more builds
		// one with false.
		new Thread(new HttpRunnable(url, new HandlerMain(context, true),
				context)).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Re-read on each resume so the balance the handler saved into UserInfo shows up on
		// returning to this screen.
		integral_number.setText(UserInfo.getInstance(context).integral_number
				+ "");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 初始化监听器
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.integral_back:
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
				break;
			case R.id.integral_exchange_btn:
				intent = new Intent(context, WebActivity.class);
				// The exchange page is the stored points URL with the user's uid and token
				// appended as query parameters.
				intent.putExtra("url",
						UserInfo.getInstance(context).integral_url + "?uid="
								+ UserInfo.getInstance(context).uid + "&token="
								+ UserInfo.getInstance(context).token);
				intent.putExtra("title", "积分");
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
				break;
			case R.id.integral_explain_iv_btn:
				intent = new Intent(context, WebActivity.class);
				intent.putExtra("url", "https://api.walletpoints.example/point.html?uid="
						+ UserInfo.getInstance(context).uid + "&token="
						+ UserInfo.getInstance(context).token);
				intent.putExtra("title", "积分说明");
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
				break;
			case R.id.moredata_layout_big:
				OnLoadingMore();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The pre-increment moves index forward (1 to 2 on the first tap) and indexTemporary records
	 * it, so an empty, rejected or failed reply sets index back to 1 and the next tap asks for
	 * page 2 again.
	 */
	public void OnLoadingMore() {
		if (!isLoading) {
			moredata_layout.setVisibility(View.VISIBLE);
			progressBarTextView.setText("加载中...");
			isLoading = true;
			String url = "point/list?uid=" + UserInfo.getInstance(context).uid
					+ "&token=" + UserInfo.getInstance(context).token
					+ "&index=" + ++index + "&size=" + size;
			new Thread(new HttpRunnable(url, new HandlerMain(context, false),
					context)).start();
			indexTemporary = index;
		}
	}

	private class HandlerMain extends HandlerEx {

		public HandlerMain(Context mContext, boolean isShowLoadding) {
			super(mContext, isShowLoadding);
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 2:
				String result = (String) msg.obj;
				// The loading state is cleared before any check, so the user can tap again even
				// when this reply is empty or rejected.
				if (isLoading) {
					moredata_layout.setVisibility(View.GONE);
					progressBarTextView.setText("点击加载更多");
					isLoading = false;
				}

				if (TextUtils.isEmpty(result)) {
					index = indexTemporary - 1;
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					int ret = json.getInt("ret");
					// ret 0 is handled as a rejected reply: the page is rolled back and the
					// current rows stay as they are.
					if (ret == 0) {
						index = indexTemporary - 1;
						return;
					}
					findViewById(R.id.integral_layout).setVisibility(
							View.VISIBLE);
					if (index == 1 && list.size() > 0) {
						list.clear();
					}
					// The balance from the reply is written to UserInfo and saved, so onResume
					// shows the same value later.
					UserInfo.getInstance(context).integral_number = json
							.optInt("valid");
					UserInfo.getInstance(context).save();
					integral_number.setText(UserInfo
							.getInstance(context).integral_number
							+ "");
					JSONArray array = json.getJSONArray("rec");
					// An empty page rolls index back but the code below still runs, so on a first
					// page with no rows the no-more footer is still added.
					if (array.length() == 0) {
						index = indexTemporary - 1;
					}
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						IntegralEntity entity = new IntegralEntity();
						month = object.optString("time");
						try {
							// The month key is the time string minus its last three characters, so
							// rows whose times differ only there share a header. A time shorter
							// than three characters throws outside this catch, and the outer catch
							// then ends the reply.
							entity.setMonth(month.substring(0, month.length() - 3));
						} catch (NullPointerException e) {
							e.printStackTrace();
							entity.setMonth(month);
						}
						entity.setTime(object.optString("time"));
						entity.setExplain(object.optString("remark"));
						entity.setNumber(object.optString("number"));
						list.add(entity);
					}
					// The footer is chosen once, from the first page (no load-more has set
					// indexTemporary yet). A full page (20 or more rows) offers loading more; a
					// shorter one shows the no-more footer.
					if (indexTemporary == 1) {
						if (list.size() >= size) {
							lv.addFooterView(moredata);
						} else {
							lv.addFooterView(moredata_no);
						}
					}
					
					if (list.size() > 0) {
						if (listInteger.size() > 0) {
							listInteger.clear();
						}
						// Header indices are recomputed over the whole list: row 0 gets 0, and
						// each later row keeps the previous index when its month equals the row
						// before, else adds 1, so months A, A, B, A give 0, 0, 1, 2.
						for (int q = 0; q < list.size(); q++) {
							if (q == 0) {
								listInteger.add(q);
							} else {
								if (list.get(q - 1)
										.getMonth()
										.equals(list.get(q).getMonth())) {
									listInteger.add(listInteger.get(q - 1));
								} else {
									listInteger
											.add(listInteger.get(q - 1).intValue() + 1);
								}
							}
						}
						// The adapter is built once with list and listInteger; later replies
						// change those same lists and only call notifyDataSetChanged.
						if (adapter == null) {
							adapter = new IntegralAdapter(context, list,
									listInteger);
							lv.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse error rolls the page back, but rows already added from this reply
					// stay in list.
					index = indexTemporary - 1;
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with the same slide-right transition as the back button,
		// and returning true skips the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			this.overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
