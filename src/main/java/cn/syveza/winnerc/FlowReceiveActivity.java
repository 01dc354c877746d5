/*
 * Lets the user pick one traffic package and claim it from their traffic balance. Two grids are
 * filled by ListData: the first holds four numeric amounts (50, 100, 200, 300) and the second
 * holds a single "1.5G" entry, which counts as 1536. Only one item can be selected across both
 * grids, and only if the balance allows it. The enter button sends the selected amount and its
 * grid type to flowRewards/apply on a background thread. HandlerMain reads the reply; on success
 * it updates the stored balance, shows a dialog, broadcasts FLOW_ACTION_NAME and clears every
 * selection.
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
import android.widget.GridView;
import android.widget.TextView;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HttpRunnable;
import cn.syveza.utils.CustomToast;
import cn.syveza.utils.HintPicture;
import cn.syveza.utils.SystemUtil;
import cn.syveza.winnerc.adapter.FlowFourAdapter;
import cn.syveza.winnerc.adapter.FlowTwoAdapter;
import cn.syveza.winnerc.entity.FlowEntity;
import cn.syveza.winnerc.entity.UserInfo;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FlowReceiveActivity extends BaseActivity {
	/**
	 * Action of the broadcast sent after a successful claim, so other screens listening for it can
	 * refresh.
	 */
	public String FLOW_ACTION_NAME = "updateFlow";
	private GridView two_gridView,four_gridView;
	private Context context;
	private List<FlowEntity> listTwo = new ArrayList<FlowEntity>();
	private List<FlowEntity> listFour = new ArrayList<FlowEntity>();
	private FlowTwoAdapter flowTwoAdapter = null;
	private FlowFourAdapter flowFourAdapter = null;
	private HintPicture hintPicture = null;
	private TextView flow_sum;
	/**
	 * Balance text from the "aggregate" extra, later replaced by the server's "valid" value. Each
	 * grid click parses it with Integer.parseInt, so it has to be an integer string.
	 */
	private String aggregate;
	/**
	 * flow is the amount submitted on enter; type is 1 for a first-grid item and 2 for the 1.5G
	 * item, and keeps its last value until another click sets it.
	 */
	private int flow = 0,type = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.flow_receive);
		aggregate = getIntent().getStringExtra("aggregate");
		findViewById(R.id.flow_receive_back).setOnClickListener(clickListener);
		findViewById(R.id.flow_receive_btn_enter).setOnClickListener(clickListener);
		flow_sum = (TextView) findViewById(R.id.flow_sum);
		flow_sum.setText(aggregate);
		
		two_gridView = (GridView) findViewById(R.id.two_gridView);
		four_gridView = (GridView) findViewById(R.id.four_gridView);
		// Must run before the adapters are built, because both adapters take these lists.
		ListData();
		flowTwoAdapter = new FlowTwoAdapter(context,listTwo);
		two_gridView.setAdapter(flowTwoAdapter);
		// Called only after setAdapter, so the helper works on a grid that already holds its four
		// items; the second grid is not passed to it.
		SystemUtil.setListViewHeightBasedOnChildren(two_gridView);
		flowFourAdapter = new FlowFourAdapter(context,listFour);
		four_gridView.setAdapter(flowFourAdapter);
		
		two_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicking an item that is already selected does nothing, so a selection can only
				// be moved, never cleared by tapping it again.
				if (!listTwo.get(position).isSelected()) {
					type = 1;
					// Affordability check: with aggregate "120", items 50 and 100 can be selected,
					// while 200 shows the over-limit toast and leaves the current selection as it
					// was.
					if (listTwo.get(position).getFlowtwo() <= Integer.parseInt(aggregate)) {
						listTwo.get(position).setSelected(true);
						for (int i = 0; i < listTwo.size(); i++) {
							if (i != position) {
								listTwo.get(i).setSelected(false);
							}
						}
						// Clearing the other grid keeps a single selection across both grids.
						for (int i = 0; i < listFour.size(); i++) {
							listFour.get(i).setSelected(false);
						}
						flowTwoAdapter.notifyDataSetChanged();
						flowFourAdapter.notifyDataSetChanged();
					}else {
						CustomToast.showToast(context, getResources().getString(R.string.text_flow_overstep_money));
					}
				}
			}
		});

		four_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!listFour.get(position).isSelected()) {
					// 1536 is the fixed size of the 1.5G entry, which carries only a text label
					// and no number.
					if (1536 <= Integer.parseInt(aggregate)) {
						type = 2;
						for (int i = 0; i < listTwo.size(); i++) {
							listTwo.get(i).setSelected(false);
						}
						listFour.get(position).setSelected(true);
						for (int i = 0; i < listFour.size(); i++) {
							if (i != position) {
								listFour.get(i).setSelected(false);
							}
						}
						flowFourAdapter.notifyDataSetChanged();
						flowTwoAdapter.notifyDataSetChanged();
					}else {
						CustomToast.showToast(context, getResources().getString(R.string.text_flow_overstep_money));
					}
				}
			}
		});
		
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.flow_receive_back:
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
				break;
			case R.id.flow_receive_btn_enter:
				// flow is reset on every press. The first grid is searched first; only if nothing
				// is found there does a selected 1.5G item give 1536. For example, selecting 100
				// sends number=100&type=1.
				flow = 0;
				for (int i = 0; i < listTwo.size(); i++) {
					if (listTwo.get(i).isSelected()) {
						flow = listTwo.get(i).getFlowtwo();
						break;
					}
				}
				if (flow == 0) {
					for (int j = 0; j < listFour.size(); j++) {
						if (listFour.get(j).isSelected()) {
							flow = 1536;
							break;
						}
					}
				}
				// A flow of 0 means nothing is selected, so a prompt toast is shown instead of a
				// request.
				if (flow > 0) {
					String url = "flowRewards/apply?uid="
							+ UserInfo.getInstance(context).uid + "&token=" + UserInfo.getInstance(context).token + "&number=" + flow
							+ "&type=" + type;
					// The request runs on a new thread; HandlerMain receives the reply and passes
					// true to the loading-indicator flag of HandlerEx.
					new Thread(new HttpRunnable(url, new HandlerMain(context,
							true), context)).start();
				}else {
					CustomToast.showToast(context, getResources().getString(R.string.text_select_flow_package));
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Builds the fixed package lists with every item unselected. Only the first four items get a
	 * numeric flowtwo; the single listFour entry has just the "1.5G" label.
	 */
	public void ListData(){
		FlowEntity flow50 = new FlowEntity();
		flow50.setFlowtwo(50);
		flow50.setSelected(false);
		listTwo.add(flow50);
		FlowEntity flow100 = new FlowEntity();
		flow100.setFlowtwo(100);
		flow100.setSelected(false);
		listTwo.add(flow100);
		FlowEntity flow200 = new FlowEntity();
		flow200.setFlowtwo(200);
		flow200.setSelected(false);
		listTwo.add(flow200);
		FlowEntity flow300 = new FlowEntity();
		flow300.setFlowtwo(300);
		flow300.setSelected(false);
		listTwo.add(flow300);
		
		FlowEntity flow1536 = new FlowEntity();
		flow1536.setFlow("1.5G");
		flow1536.setSelected(false);
		listFour.add(flow1536);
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

	/**
	 * The hardware back key behaves like the on-screen back button, including the slide animation.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private class HandlerMain extends HandlerEx {

		public HandlerMain(Context context, boolean isShowLoadding) {
			super(context, isShowLoadding);
		}

		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			// Message code 2 carries the response body as a String in msg.obj.
			case 2:
				String result = (String) msg.obj;
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						int ret = json.getInt("ret");
						// A ret of 0 is reported as failure with the server's msg; any other value
						// is treated as success.
						if (ret == 0) {
							hintPicture = new HintPicture(
									context,
									R.drawable.failure_icom,getResources().getString(R.string.text_receive_failure),
									json.optString("msg"));
							SystemUtil.setDialogDisappear(hintPicture, FlowReceiveActivity.this);
							hintPicture.show();
						} else {
							hintPicture = new HintPicture(
									context,
									R.drawable.share_oil_payment,getResources().getString(R.string.text_receive_succeed),
									json.optString("msg"));
							SystemUtil.setDialogDisappear(hintPicture, FlowReceiveActivity.this);
							hintPicture.show();
							
							Intent mIntent = new Intent(FLOW_ACTION_NAME);
							sendBroadcast(mIntent);
							// Keeps only the part before the first dot, so "1024.50" becomes
							// "1024". The same value becomes the new aggregate that later clicks
							// check against.
							UserInfo.getInstance(context).get_flow = json.optString("valid").split("\\.")[0];
							UserInfo.getInstance(context).used_flow = json.optString("used").split("\\.")[0];
							flow_sum.setText(UserInfo.getInstance(context).get_flow);
							aggregate = UserInfo.getInstance(context).get_flow;
							UserInfo.getInstance(context).save();
							for (int i = 0; i < listTwo.size(); i++) {
								listTwo.get(i).setSelected(false);
							}
							// Index 0 is used because listFour holds a single entry.
							listFour.get(0).setSelected(false);
							flowTwoAdapter.notifyDataSetChanged();
							flowFourAdapter.notifyDataSetChanged();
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
