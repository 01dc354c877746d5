/*
 * Shows the user's cards in a list fetched from card/list1 with the stored uid and token, and
 * opens a detail screen for a tapped card. The list field is shared by the adapter and
 * HandlerMain: the handler appends parsed cards to it and notifies the adapter, which holds the
 * same list object. A broadcast carrying the action in ACTION_NAME clears the list and repeats the
 * fetch; the receiver is registered in initView and removed in onDestroy. A footer row opens the
 * add-card screen, and the card_package control either launches the package named in packageName,
 * when onResume found it installed, or opens LinkWalletActivity.
 */
package cn.syveza.winnerc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HttpRunnable;
import cn.syveza.utils.SystemUtil;
import cn.syveza.winnerc.adapter.KBAdapter2;
import cn.syveza.winnerc.entity.KBEntity;
import cn.syveza.winnerc.entity.UserInfo;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的卡包
 * 
 */
public class KBPromptActivity extends BaseActivity {
	private ListView listView;
	private TextView kb_tv;
	private LinearLayout back;
	private Context context;
	private View below;
	private LinearLayout kb_blowe;
	private String packageName = "cn.unicompay.wallet";
	/**
	 * Refreshed on every onResume, so installing or removing the package while this screen is
	 * paused takes effect once the user returns.
	 */
	private boolean isInstallation;
	/**
	 * Changed in place and never replaced, so the adapter built in initView keeps seeing the
	 * current cards.
	 */
	private List<KBEntity> list = new ArrayList<KBEntity>();
	private KBAdapter2 adapter = null;
	/**
	 * Action string for the reload broadcast; any sender using the same string refreshes this
	 * list.
	 */
	private String ACTION_NAME = "cark";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_kbprompt);
		initView();
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.kbprompt_back);
		back.setOnClickListener(clickListener);
		findViewById(R.id.card_package).setOnClickListener(clickListener);
		listView = (ListView) findViewById(R.id.kb_lv);
		kb_tv = (TextView) findViewById(R.id.kb_tv);
		// Inflated with no parent and added as the list footer, so it takes the position right
		// after the last card, which is list.size().
		below = LayoutInflater.from(context).inflate(R.layout.kb_below2, null);
		kb_blowe = (LinearLayout) below.findViewById(R.id.kb_below);
		kb_blowe.setOnClickListener(clickListener);
		listView.addFooterView(below);
		adapter = new KBAdapter2(context, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Skips the footer row: with 3 cards the footer sits at position 3, and a tap
				// reaching the list there is ignored because the footer has its own click
				// listener.
				if (position != list.size()) {
					// Each extra carries one KBEntity field under the same key the server used for
					// it, so the detail screen gets the card without another request.
					Intent i = new Intent(context, KBDetailsActivity.class);
					i.putExtra("cid", list.get(position).getId());
					i.putExtra("cno", list.get(position).getCardnumber());
					i.putExtra("bankName", list.get(position).getCardname());
					i.putExtra("bankLogo", list.get(position).getLogeurl());
					i.putExtra("picBg", list.get(position).getBg1url());
					i.putExtra("cardName", list.get(position).getType());
					i.putExtra("platinum", list.get(position).getPlatinum());
					i.putExtra("isDefault", list.get(position).getDefault());
					i.putExtra("money", list.get(position).getMoney());
					startActivity(i);
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_left_out);

				}
			}
		});
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerBoradcastReceiver();
		// The request runs on a new thread and reports back through HandlerMain, created with its
		// loading flag set to true.
		new Thread(new HttpRunnable("card/list1?uid="
				+ UserInfo.getInstance(context).uid + "&token="
				+ UserInfo.getInstance(context).token, new HandlerMain(context,
				true), context)).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		isInstallation = SystemUtil.checkAPP(context, packageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isback = false;
		// Back finishes with the same reverse slide as the back button and consumes the key; any
		// other key goes to the default handling.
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

	// 点击事件
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.kbprompt_back:
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
				break;
			case R.id.card_package:
				// Uses the result of the latest onResume check.
				if (isInstallation) {
					SystemUtil.openCLD(packageName, context);
				} else {
					startActivity(new Intent(context, LinkWalletActivity.class));
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_left_out);
				}
				break;
			case R.id.kb_below:
				Intent intent = new Intent(context, AddCarkActivity.class);
				intent.putExtra("key", "kb");
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
				break;
			}
		}
	};

	/** 更新列表广播 **/
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_NAME)) {
				// Clearing first keeps the handler's append from duplicating cards already shown;
				// the notify empties the view while the new request runs.
				list.clear();
				adapter.notifyDataSetChanged();
				// Uses KBPromptActivity.this because the context parameter of onReceive shadows
				// the field.
				new Thread(new HttpRunnable("card/list1?uid="
						+ UserInfo.getInstance(KBPromptActivity.this).uid
						+ "&token="
						+ UserInfo.getInstance(KBPromptActivity.this).token,
						new HandlerMain(KBPromptActivity.this, true),
						KBPromptActivity.this)).start();
			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.kbprompt, menu);
		return true;
	}

	private class HandlerMain extends HandlerEx {
		public HandlerMain(Context context, boolean isShowLoadding) {
			super(context, isShowLoadding);
		}

		@Override
		public void dispatchMessage(Message msg) {
			// The base class gets the message first; the parsing below runs after it.
			super.dispatchMessage(msg);
			switch (msg.what) {
			case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
				String result = (String) msg.obj;
				// An empty or null response leaves the current list as it is.
				if (TextUtils.isEmpty(result))
					return;

				try {
					JSONObject json = new JSONObject(result);
					int ret = json.getInt("ret");
					// A ret of 0 returns before the token or the list is touched.
					if (ret == 0)
						return;
					// A non-empty token in the reply replaces the stored one so later requests
					// send it; an absent token keeps the old value.
					String token = json.optString("token");
					if (!TextUtils.isEmpty(token)) {
						UserInfo.getInstance(context).token = json
								.optString("token");
					}
					// A missing cards array throws into the catch, leaving kb_number unchanged;
					// missing card fields default to 0 or an empty string through the opt getters.
					JSONArray array = json.getJSONArray("cards");
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						KBEntity kb = new KBEntity();
						kb.setId(object.optInt("cid"));
						kb.setCardnumber(object.optString("cno"));
						kb.setCardname(object.optString("bankName"));
						kb.setLogeurl(object.optString("bankLogo"));
						kb.setBg1url(object.optString("picBg"));
						kb.setType(object.optString("cardName"));
						kb.setPlatinum(object.optInt("platinum"));
						kb.setDefault(object.optInt("isDefault"));
						kb.setMoney(object.optString("m"));
						list.add(kb);
					}
					// The count is stored as a string, for example 4 cards give "4", and saved
					// with the rest of the user info.
					UserInfo.getInstance(context).kb_number = list.size() + "";
					UserInfo.getInstance(context).save();
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}
}
