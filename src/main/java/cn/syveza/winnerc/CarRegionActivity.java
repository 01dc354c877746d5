/*
 * Shows a grid of regions and returns the tapped region's short form to the calling screen. The
 * screen creates the adapter over an empty list, starts a background request for the region list
 * using the stored uid and token, and the handler fills the list and refreshes the grid. A
 * trailing blank entry is always appended after the fetched ones, and taps on it are ignored. A
 * valid tap sets result code 1001 with the "region" extra and closes with a slide-right animation.
 */
package cn.syveza.winnerc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HttpRunnable;
import cn.syveza.winnerc.adapter.RegionAdapter;
import cn.syveza.winnerc.entity.CityEntity;
import cn.syveza.winnerc.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//洗车地区列表
public class CarRegionActivity extends BaseActivity {
	private Context context;

	//用来存储简写地区列表，供前面洗车地区的列表读取
	private List<CityEntity> list = new ArrayList<CityEntity>();
	private RegionAdapter adapter = null;
	//用来存储用户选着的省份
	private String car_province;
	//网格
	private GridView region_gridView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		setContentView(R.layout.activity_car_region);
		//获取用户要看那些地区
				car_province = getIntent().getStringExtra("car_province");

		//点击返回
		findViewById(R.id.cr_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CarRegionActivity.this.finish();
				CarRegionActivity.this.overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
				
			}
		});
		
		//网格
		region_gridView = (GridView) findViewById(R.id.region_gridView);
		
		// The adapter is given the same list that HandlerMain later fills before calling
		// notifyDataSetChanged.
		adapter = new RegionAdapter(context, list,car_province);
		
		region_gridView.setAdapter(adapter);
		
		//点击网格索要绑定的地区
		region_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//最后一个是空白项，点击不处理
				if(list.size() - 1 != position){
					Intent intent = new Intent();
					
					//把所点击的地区回传给上一个页面 即简写地区也是车牌号的第一个字母
					intent.putExtra("region",  list.get(position).getSimple());
					// The caller reads the result code 1001 and the "region" extra.
					setResult(1001, intent);
					
					CarRegionActivity.this.finish();
					CarRegionActivity.this.overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_right_out);
				}
				
			}
			
		});
		
		// The request carries the stored uid and token as query parameters. The true flag passed
		// to HandlerMain is its isShowLoadding argument.
		String url = "refueling/lregion?" + "uid=" + UserInfo.getInstance(context).uid
				+ "&token=" + UserInfo.getInstance(context).token;
		//获取这个省份所以对应的 城市 简写 和全写
		 new Thread(new HttpRunnable(url, new HandlerMain(context, true),
				 context)).start();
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
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_car_region, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 消息机制
	 */
	@SuppressLint("HandlerLeak")
	private class HandlerMain extends HandlerEx {
		public HandlerMain(Context context, boolean isShowLoadding) {
			super(context, isShowLoadding);
		}

		/**
		 * Lets HandlerEx handle the message first, then processes what 2. Parse errors are caught
		 * and printed, and the grid stays as it was.
		 */
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			// 成功
			case 2:
				// 获取网络的资源
				String result = (String) msg.obj;
				// 判断是否为空
				if (!TextUtils.isEmpty(result)) {
					try {
						// 封装成json格式
						JSONObject json = new JSONObject(result);
						// 获取返回的编码 0为失败
						int ret = json.getInt("ret");
						// A ret of 0 leaves the list untouched.
						if (ret == 0) {
							
						} else {
							String token = json.optString("token");
							// The stored token is replaced only when the response carries a
							// non-empty one.
							if (!TextUtils.isEmpty(token)) {
								UserInfo.getInstance(context).token = json.optString("token");
							}
							
							//获取这个省份所以对应的 城市 简写 和全写
							 JSONArray array = json.optJSONArray("rec");
							// Each "rec" element gives the short form from "s" and the full name
							// from "p".
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								CityEntity entity = new CityEntity();
								//简写
								entity.setSimple(object.optString("s"));
								//全写
								entity.setWhole(object.optString("p"));
								list.add(entity);
							}
							
							// The blank filler goes after all fetched regions, which matches the
							// last-position check in the click listener.
							CityEntity entity = new CityEntity();
							entity.setSimple("");
							entity.setWhole("");
							list.add(entity);
							adapter.notifyDataSetChanged();
							

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				break;
			}
		}
	}
}
