/*
 * Lists shops near the user from "shopList/1", sending the stored latitude, longitude, location
 * city and selected city with a shop type filter. The first successful reply also fills a
 * horizontal strip of shop types, and tapping a type reloads page 1 with that type. Requests run
 * on new threads through HttpRunnable and return to HandlerMain, which parses the JSON into
 * DataList, updates the empty-state view and the footer, and creates the adapter on first use.
 * Pull-down refresh and pull-up paging share index, loadingMethod and timeStamp with the handler.
 * Tapping a shop opens Hot_DetailsActivity with the shop's did, sid, title and type.
 */
package cn.syveza.winnerc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HttpRunnable;
import cn.syveza.utils.SystemUtil;
import cn.syveza.view.HorizontalListView;
import cn.syveza.view.PullToRefreshView.PullToRefreshView;
import cn.syveza.winnerc.adapter.DataAdapter;
import cn.syveza.winnerc.adapter.DataTypeAdapter;
import cn.syveza.winnerc.entity.DataEntity;
import cn.syveza.winnerc.entity.UserInfo;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataActivity extends BaseActivity {

	private Context context;
	private LinearLayout back;
	private PullToRefreshView mPullToRefreshView;
	private ListView data;
	private DataAdapter adapter;
	/**
	 * Shops shown in the list; it is cleared whenever a page-1 reply arrives.
	 */
	private List<DataEntity> DataList = new ArrayList<DataEntity>();
	/**
	 * Shop types for the horizontal strip, filled once from the first reply that carries them and
	 * never cleared afterwards.
	 */
	private List<DataEntity> TypeList = new ArrayList<DataEntity>();

	private int index = 1;
	/**
	 * Page size; a first page shorter than this turns paging off.
	 */
	private int size = 20;
	/**
	 * Shop type filter sent with every request; it starts at -1, so the first load sends type=-1,
	 * and it changes only when a type is tapped.
	 */
	private int type = -1;
	private long timeStamp;
	private long currentTimeStamp;
	/**
	 * 1 for pull-down, 2 for pull-up, 0 otherwise; it tells the handler which refresh indicator to
	 * close.
	 */
	private int loadingMethod;
	private TextView sh_name;
	private int typePosition = 0;
	private int typeCache = 0;
	private DataTypeAdapter dataTypeAdapter;
	private HorizontalListView dataTypeListView;

	/**
	 * Wires the pull-down, pull-up, shop tap and type tap listeners, then starts the first load
	 * with type -1 and page 1.
	 */
	@SuppressLint("CutPasteId")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.data);
		back = (LinearLayout) findViewById(R.id.back_panel);
		back.setOnClickListener(backClickListener);
		data = (ListView) findViewById(R.id.data_lv);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
		mPullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(final PullToRefreshView view) {
						currentTimeStamp = System.currentTimeMillis();
						// ignore pulls within 15 seconds of the last refresh
						if (currentTimeStamp - timeStamp < 15000) {
							view.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullToRefreshView
											.onHeaderRefreshComplete();
								}
							}, 1000);
						} else {

							loadingMethod = 1;
							timeStamp = currentTimeStamp;
							// A refresh always restarts at page 1, so the handler replaces
							// DataList instead of appending to it.
							index = 1;
							final String url = "shopList/1"
									+ "?lat="
									+ UserInfo.getInstance(context).latitude
									+ "&lng="
									+ UserInfo.getInstance(context).longitude
									+ "&locCity="
									+ SystemUtil
											.encode(UserInfo
													.getInstance(context).location_city)
									+ "&type=" + type + "&city="
									+ SystemUtil.encode(UserInfo.getInstance(context).select_city) + "&index="
									+ index + "&size=" + size;
							new Thread(new HttpRunnable(url,
									new HandlerMain(context, false), context)).start();
						}
					}
				});
		mPullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						loadingMethod = 2;
						final String url = "shopList/1"
								+ "?lat="
								+ UserInfo.getInstance(context).latitude
								+ "&lng="
								+ UserInfo.getInstance(context).longitude
								+ "&locCity="
								+ SystemUtil.encode(UserInfo.getInstance(
										context).location_city) + "&type="
								+ type + "&city="
								+ SystemUtil.encode(UserInfo.getInstance(context).select_city) + "&index="
								+ (++index) + "&size=" + size;
						new Thread(new HttpRunnable(url,
								new HandlerMain(context, false), context)).start();
					}
				});

		sh_name = (TextView) findViewById(R.id.tv_title);
		
		String url = "shopList/1"
				+ "?lat="
				+ UserInfo.getInstance(context).latitude
				+ "&lng="
				+ UserInfo.getInstance(context).longitude
				+ "&locCity="
				+ SystemUtil.encode(UserInfo.getInstance(context).location_city)
				+ "&type=" + type + "&city="
				+ SystemUtil.encode(UserInfo.getInstance(context).select_city) + "&index="
				+ index + "&size=" + size;
		new Thread(new HttpRunnable(url, new HandlerMain(context,
				true), context)).start();
		
		data.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				Intent intent = new Intent(context, Hot_DetailsActivity.class);
				// The extras come from DataList at the tapped position, so the list and the
				// adapter must hold the same entries in the same order.
				intent.putExtra("did", DataList.get(position).getDid());
				intent.putExtra("sid", DataList.get(position).getSid());
				intent.putExtra("name", DataList.get(position).getTitle());
				intent.putExtra("type", DataList.get(position).getType());
				startActivity(intent);
				DataActivity.this.overridePendingTransition(
						R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});
		
		dataTypeListView = (HorizontalListView)findViewById(R.id.data_type_listview);
		dataTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Hides the empty-state view while the new type loads; the handler shows it again
				// if the result is empty.
				findViewById(R.id.data_data).setVisibility(View.GONE);
				typePosition = position;
				// Exactly one type entry ends up selected, the tapped one, and the strip is
				// redrawn to show it.
				for(int i = 0 ; i < TypeList.size() ; i++){
					if(i != typePosition){
						TypeList.get(i).setIsSelected(false);
					}else{
						TypeList.get(i).setIsSelected(true);
					}
				}
				dataTypeAdapter.notifyDataSetChanged();
				typeCache = type;
				type = TypeList.get(position).getType();
				// Starting again at page 1 makes the handler clear the old type's shops before
				// adding the new ones.
				index = 1;
				final String url = "shopList/1"
						+ "?lat="
						+ UserInfo.getInstance(context).latitude
						+ "&lng="
						+ UserInfo.getInstance(context).longitude
						+ "&locCity="
						+ SystemUtil.encode(UserInfo
								.getInstance(context).location_city)
						+ "&type=" + type + "&city="
						+ SystemUtil.encode(UserInfo.getInstance(context).select_city) + "&index="
						+ index + "&size=" + size;
				new Thread(new HttpRunnable(url,
						new HandlerMain(context, true), context)).start();
			}
		});
	}

	/**
	 * Handles the replies of every shop request; only message code 2 is acted on.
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
				// Closes the matching refresh indicator first, so it closes even when the response
				// is empty or rejected.
				if (loadingMethod == 1) {
					mPullToRefreshView.onHeaderRefreshComplete();
				} else if (loadingMethod == 2) {
					mPullToRefreshView.onFooterRefreshComplete();
				}
				loadingMethod = 0;
				String response = (String) dispatchMsg.obj;
				if (SystemUtil.isNull(response)) {
					if (index > 1) {
						index--;
					}
						return;
				}

				try {
					JSONObject json = new JSONObject(response);
					// optInt yields 0 when "ret" is missing, so the response is ignored like any
					// ret of 0, which undoes the page increment.
					int ret = json.optInt("ret");
					if (ret != 0) {
						if (index == 1) {
							DataList.clear();
						}
						// The type strip is built only once: later replies leave TypeList alone,
						// even though each reply may carry "shopType".
						if(TypeList.size() == 0){
							JSONArray jsonArray = json.getJSONArray("shopType");
							for(int i = 0 ; i < jsonArray.length() ; i++){
								JSONObject object = jsonArray.getJSONObject(i);
								DataEntity entity = new DataEntity();
								entity.setBname(object.optString("name"));
								entity.setType(object.optInt("type"));
								entity.setIsSelected(false);
								TypeList.add(entity);
							}
							// The first type is marked selected to match the first load, which is
							// not filtered by any tapped type.
							TypeList.get(0).setIsSelected(true);
							if(dataTypeAdapter == null){
								dataTypeAdapter = new DataTypeAdapter(context, TypeList);
								dataTypeListView.setAdapter(dataTypeAdapter);
							}else{
								dataTypeAdapter.notifyDataSetChanged();
							}
							
						}
						// getJSONArray throws when "shops" is missing, which ends in the catch
						// below.
						JSONArray jsonArray = json.getJSONArray("shops");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							DataEntity entity = new DataEntity();
								entity.setSid(object.optString("sid"));
								entity.setTitle(object.optString("title"));
								entity.setBinfo(object.optString("binfo"));
								entity.setBname(object.optString("bname"));
								entity.setDid(object.optString("did"));
								entity.setLogo(object.optString("logo"));
								entity.setDist(object.optString("dist"));
								entity.setType(object.optInt("type"));
								DataList.add(entity);
						}

						// An empty list hides the pull view and shows data_data, for example when
						// a tapped type has no shops.
						if (DataList.size() == 0) {
							mPullToRefreshView.setVisibility(View.GONE);
							findViewById(R.id.data_data).setVisibility(
									View.VISIBLE);
							return;
						}

						// Shows the pull view again, since an earlier empty result may have hidden
						// it.
						mPullToRefreshView.setVisibility(View.VISIBLE);
						findViewById(R.id.data_data)
								.setVisibility(View.GONE);
						// The footer is decided only from page 1: with size 20, a first page of 20
						// shops enables paging and 12 disables it.
						if (index == 1) {
							if (DataList.size() < size) {
								mPullToRefreshView.setFooter(false);
							} else {
								mPullToRefreshView.setFooter(true);
							}
						}
						// The adapter is created on the first non-empty result; after that,
						// changes to DataList only need a redraw.
						if (adapter == null) {
							adapter = new DataAdapter(context, DataList);
							data.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else if (index > 1) {
						index--;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					// A reply that fails to parse undoes the page increment too, and the list,
					// which may already be changed, is redrawn.
					if (index > 1) {
						index--;
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				break;

			}
		}
	}

	View.OnClickListener backClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_panel:
				finish();
				DataActivity.this.overridePendingTransition(
						R.anim.slide_right_in, R.anim.slide_right_out);

				break;
			}
		}
	};

	public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
	
	public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key finishes with the same slide animation as the back panel and reports
            // the key as handled; other keys go to the base class.
            finish();
            DataActivity.this.overridePendingTransition(
    				R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            back = super.onKeyDown(keyCode, event);
        }
        return back;
    }
	
}
