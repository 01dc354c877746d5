/*
 * Shows today's screenings of one film at one cinema, using the film id, cinema id, version tag
 * and title passed in the starting intent. onCreate builds a movie/scene request from the stored
 * uid and token and runs it on a background thread. HandlerMain parses the response, fills the
 * header views, turns each scene object into a FilmEntity and binds the list to FilmHouseAdapter.
 * A receiver registered in onCreate and unregistered in onDestroy lets any sender of the
 * "filmfinish" action close this screen.
 */
package cn.syveza.winnerc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HttpRunnable;
import cn.syveza.utils.SystemUtil;
import cn.syveza.winnerc.adapter.FilmHouseAdapter;
import cn.syveza.winnerc.adapter.FilmHouseAdapter2;
import cn.syveza.winnerc.entity.FilmEntity;
import cn.syveza.winnerc.entity.UserInfo;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilmHouseActivity extends BaseActivity {
	private Context context;
	private TextView fih_title;
	private ListView fih_listview;
	private ListView fih_listview2;

	private TextView fih_name;
	private TextView fih_address;
	private TextView fih_film_name;
	private TextView fih_score;
	private TextView fih_time;
	private TextView fih_introduce;

	private FilmHouseAdapter adapter;
	private FilmHouseAdapter2 adapter2;
	/**
	 * Backing data for adapter; the handler only appends to it, so the adapter must keep pointing
	 * at this same instance.
	 */
	private List<FilmEntity> list = new ArrayList<FilmEntity>();
	private List<FilmEntity> list1 = new ArrayList<FilmEntity>();

	private String id;
	private String did;
	/**
	 * Version label shown after the film name in the header and handed on to the adapter.
	 */
	private String tag;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_film_house);
		id = getIntent().getStringExtra("id");
		did = getIntent().getStringExtra("did");
		tag = getIntent().getStringExtra("tag");
		name = getIntent().getStringExtra("name");
		findViewById(R.id.fih_back).setOnClickListener(clickListener);//返回
		fih_listview = (ListView) findViewById(R.id.fih_listview);//列表
		fih_listview2 = (ListView) findViewById(R.id.fih_listview2);
		fih_name = (TextView) findViewById(R.id.fih_name);//名称
		fih_address = (TextView) findViewById(R.id.fih_address);//地址
		fih_film_name = (TextView) findViewById(R.id.fih_film_name);//电影名+分型版本
		fih_score = (TextView) findViewById(R.id.fih_score);//评分
		fih_time = (TextView) findViewById(R.id.fih_time);
		fih_introduce = (TextView) findViewById(R.id.fih_introduce);//简介：片长
		fih_title = (TextView) findViewById(R.id.fih_title);
		fih_title.setText(name);
		// movie/scene?uid=&token=&movieId=&did=
		String url = "movie/scene?uid=" + UserInfo.getInstance(context).uid + "&token=" + UserInfo.getInstance(context).token + "&did=" + did + "&movieId=" + id;
		// HandlerMain receives the result of the request, with true passed as isShowLoadding to
		// HandlerEx.
		new Thread(new HttpRunnable(url, new HandlerMain(context, true), context)).start();

		// Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		registerBoradcastReceiver();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.fih_back:
					finish();
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					break;

			}
		}
	};

	private class HandlerMain extends HandlerEx {
		public HandlerMain(Context context, boolean isShowLoadding) {
			super(context, isShowLoadding);
		}

		@Override
		public void dispatchMessage(Message msg) {
			// The base handler processes the message before the case below reads the result
			// string.
			super.dispatchMessage(msg);
			switch (msg.what) {
				case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:

					String result = (String) msg.obj;
					if (!TextUtils.isEmpty(result)) {
						try {
							// the response carries the session token, so it is not logged
							Log.i("", "==========电影院选择111=========");
							JSONObject json = new JSONObject(result);
							int ret = json.getInt("ret");
							// Views are filled only when ret is nonzero; any other value leaves
							// the scroll view's visibility and the list unchanged.
							if (ret != 0) {

								findViewById(R.id.fih_scrollView).setVisibility(View.VISIBLE);
								String token = json.optString("token");
								// The stored token is replaced only when the response carries a
								// non-empty one, so later requests keep the current token
								// otherwise.
								if (!TextUtils.isEmpty(token)) {
									UserInfo.getInstance(FilmHouseActivity.this.context).token = json.optString("token");
								}
								fih_name.setText(json.optString("dname"));
								fih_address.setText(json.optString("addr"));
								// For example, mname "Alpha" with tag "IMAX" shows "Alpha (IMAX)";
								// this same text is later passed to the adapter.
								fih_film_name.setText(json.optString("mname") + " (" + tag + ")");
								fih_score.setText(json.optString("score"));
								// For example, duration "120" is shown as "片长：120分钟".
								fih_introduce.setText("片长：" + json.optString("duration") + "分钟");
								fih_time.setText("今天" + json.optString("date"));
								JSONArray scenes = json.optJSONArray("scene");
								// Each scene becomes one FilmEntity holding start and end time,
								// language, hall, the prices m and om, and an integer enable flag.
								// Absent fields become an empty string or zero through optString
								// and optInt.
								for (int i = 0; i < scenes.length(); i++) {
									JSONObject scene = scenes.optJSONObject(i);
									FilmEntity entity = new FilmEntity();
									entity.setId(scene.optInt("sceneId"));
									entity.setTime(scene.optString("startTime"));
									entity.setTime1(scene.optString("endTime"));
									entity.setIntroduce(scene.optString("language"));
									entity.setIntroduce1(scene.optString("hall"));
									entity.setMoney(scene.optString("m"));
									entity.setMoney1(scene.optString("om"));
									entity.setEnable(scene.optInt("enable"));
									list.add(entity);
								}
								// With no scenes the list is hidden, and the return skips the
								// height adjustment.
								if (list.size() == 0) {
									fih_listview.setVisibility(View.GONE);
									return;
								} else if (adapter == null) {
									adapter = new FilmHouseAdapter(FilmHouseActivity.this.context, list, fih_film_name.getText().toString(), tag);
									fih_listview.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
								SystemUtil.setHeightBasedOnChildren1(fih_listview);

							}
						} catch (Exception e) {
							// Any parsing failure is printed and the views keep whatever they
							// already showed.
							e.printStackTrace();
						}
					}

					break;

			}
		}
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private String ACTION_NAME = "filmfinish";
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A broadcast closes the screen without the slide transition used on the back paths.
			if (action.equals(ACTION_NAME)) {
				finish();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here so that it plays the same slide-right animation as the
		// back button; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		
	    // Umeng session tracking; paired with MobclickAgent.onPause below.
	    MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	
		 MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, matching the registration in onCreate.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_film_house, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed without any other action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
