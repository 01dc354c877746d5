/*
 * Shows the details of one transaction: shop, order number, card, amounts and the list of paid
 * items. onCreate fetches the order named by the "id" extra. onResume fetches again when the
 * screen was opened from a push notification, using the notification's orderId. Both requests end
 * in HandlerMain, which fills the text views and rebuilds the item list from the reply. onResume
 * and onPause make paired calls to analytics and to the push library.
 */
package cn.syveza.winnerc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HttpRunnable;
import cn.syveza.utils.SystemUtil;
import cn.syveza.winnerc.adapter.OilPaymentAdapter;
import cn.syveza.winnerc.entity.OilEntity;
import cn.syveza.winnerc.entity.UserInfo;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class IndentDetailsActivity extends BaseActivity {

	private Context context;

	private String id;

	private TextView oil_name;
	private TextView oil_shop;
	private TextView oil_indent_number;
	private TextView oil_time;
	private TextView oil_card_number;
	private TextView oil_practical_money;
	private TextView oil_deduction_money;
	private TextView oil_pay_money;
	private TextView oil_pfee;
	private TextView oil_flow;
	private ListView oil_listview;
	
	private OilPaymentAdapter oilPaymentAdapter;
	private List<OilEntity> op_list = new ArrayList<OilEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.indent_details);
		id = getIntent().getStringExtra("id");

		oil_name = (TextView) findViewById(R.id.oil_name);
		oil_shop = (TextView) findViewById(R.id.oil_shop);
		oil_indent_number = (TextView) findViewById(R.id.oil_indent_number);
		oil_time = (TextView) findViewById(R.id.oil_time);
		oil_card_number = (TextView) findViewById(R.id.oil_card_number);
		oil_practical_money = (TextView) findViewById(R.id.oil_practical_money);
		oil_deduction_money = (TextView) findViewById(R.id.oil_deduction_money);
		oil_pay_money = (TextView) findViewById(R.id.oil_pay_money);
		oil_pfee = (TextView) findViewById(R.id.oil_pfee);
		oil_flow = (TextView) findViewById(R.id.oil_flow);
		oil_listview = (ListView) findViewById(R.id.oil_listview);
		
		
		findViewById(R.id.message_details_back_panel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});

		// The fetch is skipped when SystemUtil.isNull reports no id. The details are filled only
		// from a reply.
		if (!SystemUtil.isNull(id)) {
			String url = "transaction/result?uid=" + UserInfo.getInstance(context).uid + "&token=" + UserInfo.getInstance(context).token + "&id=" + id;
			new Thread(new HttpRunnable(url, new HandlerMain(context, true), context)).start();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// A non-null result carries the clicked notification's custom content. That content is
		// read as JSON with an "orderId" key.
		XGPushClickedResult clickedResult = XGPushManager.onActivityStarted(this);
		if (clickedResult != null) {
			String customContent = clickedResult.getCustomContent();
			if (!SystemUtil.isNull(customContent)) {
				try {
					JSONObject json = new JSONObject(customContent);
					// optString returns an empty string when "orderId" is missing, and the request
					// is still sent. Invalid JSON is only logged.
					String url = "transaction/result?uid=" + UserInfo.getInstance(context).uid + "&token=" + UserInfo.getInstance(context).token + "&id=" + json.optString("orderId");
					new Thread(new HttpRunnable(url, new HandlerMain(context, true), context)).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Pairs with the analytics and push calls in onResume.
		XGPushManager.onActivityStoped(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the newest intent so that getIntent returns it. This method sends no request
		// itself.
		setIntent(intent);
	}

	private class HandlerMain extends HandlerEx {
		public HandlerMain(Context context, boolean isShowLoadding) {
			super(context, isShowLoadding);
		}

		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
				String result = (String) msg.obj;
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						// getInt throws when "ret" is absent, so such a reply is only logged. A
						// ret of 0 leaves the screen unchanged.
						int ret = json.getInt("ret");
						if (ret == 0) {
						} else {
							// The scroll view is shown only once a reply with a non-zero ret
							// arrives.
							findViewById(R.id.share_scrollView).setVisibility(View.VISIBLE);
							String token = json.optString("token");
							if (!TextUtils.isEmpty(token)) {
								UserInfo.getInstance(context).token = json.optString("token");
							}
							// A reply that lacks "data" or "items" throws inside the try and is
							// only logged. This happens before any field is set.
							JSONObject data = json.optJSONObject("data");
							JSONArray array = data.optJSONArray("items");
							JSONObject item;
							// Each reply holds the whole order, so its items replace those shown.
							op_list = new ArrayList<OilEntity>();
							for (int i = 0; i < array.length(); i++) {
								item = array.getJSONObject(i);
								OilEntity entity = new OilEntity();
								entity.setName(item.optString("name"));
								entity.setMoney(item.optString("m"));
								op_list.add(entity);
							}
							 // A new adapter is set over the new list. The height helper is called
							 // after that, so it sees the new rows.
							 oilPaymentAdapter = new OilPaymentAdapter(context, op_list);
							 oil_listview.setAdapter(oilPaymentAdapter);
							 SystemUtil.setHeightBasedOnChildren(oil_listview);
							
							// optString turns missing keys into empty text rather than failing.
							oil_name.setText(data.optString("shopName"));
							oil_shop.setText(data.optString("doorName"));
							oil_indent_number.setText(data.optString("orderId"));
							oil_time.setText(data.optString("ltime"));
							oil_card_number.setText(data.optString("card"));
							oil_practical_money.setText(data.optString("om"));
							oil_deduction_money.setText(data.optString("cm"));
							oil_pay_money.setText(data.optString("m"));
							oil_pfee.setText(data.optString("pfee"));
							oil_flow.setText(data.optString("flow"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}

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
}
