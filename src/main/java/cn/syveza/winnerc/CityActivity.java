/*
 * Lets the user pick the city the app works in, either the one found by a single Baidu location
 * fix or one from the server list. The location fix and the list request both start in onCreate
 * and finish independently. The location callback writes coordinates, address, city and province
 * into UserInfo and updates the header, while HandlerMain refills list and refreshes CityAdapter.
 * Both ways of picking end in selectCity, which saves the choice and replaces this screen with the
 * main screen.
 */
package cn.syveza.winnerc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HttpRunnable;
import cn.syveza.utils.SystemUtil;
import cn.syveza.winnerc.entity.CityEntity;
import cn.syveza.winnerc.entity.UserInfo;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择城市: the located city (header) and the cities from "city/list?", reply
 * {"ret":1,"tip":"","city":[{"name":..,"letter":..}]}, shown sorted by letter. A pick saves
 * UserInfo.select_city and goes on to NewMainActivity.
 */
public class CityActivity extends Activity {

	private Context context;
	private ListView city_lv;
	private TextView positioning_city;
	private List<CityEntity> list = new ArrayList<CityEntity>();
	private CityAdapter adapter;
	private LocationClient mLocClient;
	/**
	 * Stays null until a fix yields a non-empty city; the header click checks it, so tapping
	 * before then, or after a failed fix, does nothing.
	 */
	private String locationCity;// 本次定位到的城市

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.city);
		findViewById(R.id.city_back).setOnClickListener(clickListener);
		city_lv = (ListView) findViewById(R.id.city_lv);
		View head = LayoutInflater.from(context).inflate(R.layout.city_head, null);
		positioning_city = (TextView) head.findViewById(R.id.positioning_city);
		positioning_city.setOnClickListener(clickListener);
		// Added as not selectable, so taps on it arrive only through the click listener on
		// positioning_city.
		city_lv.addHeaderView(head, null, false);
		adapter = new CityAdapter();
		city_lv.setAdapter(adapter);
		city_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count the header, so it is subtracted: with one header, a tap at
				// position 3 picks list index 2.
				selectCity(list.get(position - city_lv.getHeaderViewsCount()).getName());
			}
		});
		myLocation();
		new Thread(new HttpRunnable("city/list?", new HandlerMain(context, true), context)).start();
	}

	/**
	 * 定位一次，成功后保存经纬度、城市、省份和地址
	 */
	private void myLocation() {
		positioning_city.setText("定位中...");
		mLocClient = new LocationClient(context);
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Stopped on the first result, matching the scan span of 0, so no further fixes
				// are requested.
				mLocClient.stop();
				// A null location or a criteria error shows the failure text and saves nothing.
				if (location == null || location.getLocType() == BDLocation.TypeCriteriaException) {
					positioning_city.setText("定位失败");
					return;
				}
				// Coordinates are stored as strings, made by appending an empty string to the
				// doubles.
				UserInfo.getInstance(context).latitude = location.getLatitude() + "";
				UserInfo.getInstance(context).longitude = location.getLongitude() + "";
				UserInfo.getInstance(context).address = location.getAddrStr();
				if (!SystemUtil.isNull(location.getCity())) {
					locationCity = location.getCity();
					UserInfo.getInstance(context).location_city = locationCity;
					UserInfo.getInstance(context).positioning_province = location.getProvince();
				}
				// Saved even when the city is empty, so the coordinates and address are kept
				// without a city.
				UserInfo.getInstance(context).save();
				positioning_city.setText(SystemUtil.isNull(locationCity) ? "定位失败" : locationCity);
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(0);// 只定位一次
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * 保存所选城市；之前已选过城市（切换）时通知发现页刷新
	 */
	private void selectCity(String name) {
		// True only if a city was chosen before, so the very first pick does not broadcast
		// UpdateDiscover.
		boolean change = !SystemUtil.isNull(UserInfo.getInstance(context).select_city);
		UserInfo.getInstance(context).select_city = name;
		UserInfo.getInstance(context).city = name;
		UserInfo.getInstance(context).save();
		if (change) {
			sendBroadcast(new Intent("UpdateDiscover"));
		}
		startActivity(new Intent(context, NewMainActivity.class));
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.city_back:
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				break;
			case R.id.positioning_city:
				// 定位成功后才能选择定位城市
				if (!SystemUtil.isNull(locationCity)) {
					selectCity(locationCity);
				}
				break;
			default:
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
			super.dispatchMessage(msg);
			switch (msg.what) {
			case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
				String result = (String) msg.obj;
				if (SystemUtil.isNull(result)) {
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					// Any nonzero ret counts as success; otherwise the current list is left as it
					// is.
					if (json.getInt("ret") != 0) {
						list.clear();
						JSONArray array = json.getJSONArray("city");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							CityEntity entity = new CityEntity();
							entity.setName(object.optString("name"));
							// optString gives an empty string for a missing letter, so the
							// comparator below never meets null.
							entity.setLetter(object.optString("letter"));
							list.add(entity);
						}
						// Collections.sort is stable, so cities sharing a letter keep the server's
						// order: A-city1, B-city, A-city2 sorts to A-city1, A-city2, B-city.
						Collections.sort(list, new Comparator<CityEntity>() {
							@Override
							public int compare(CityEntity a, CityEntity b) {
								return a.getLetter().compareTo(b.getLetter());
							}
						});
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	private class CityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public CityEntity getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row passed in as convertView is reused; only the city name is rebound.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.city_item, null);
			}
			((TextView) convertView.findViewById(R.id.city_name)).setText(list.get(position).getName());
			return convertView;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The client is created in onCreate, so it exists here and is stopped even if no fix ever
		// arrived.
		mLocClient.stop();
		super.onDestroy();
	}
}
