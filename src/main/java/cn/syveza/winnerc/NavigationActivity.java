package cn.syveza.winnerc;

import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.syveza.winnerc.entity.UserInfo;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.Locale;

/**
 * Route screen opened by the route-plan listeners (onJumpToNavigator) of the store screens. They
 * put one BNRoutePlanNode under "routePlanNode", taken here as the destination; the start is the
 * user's location, built as those screens build their start node (bd09ll converted to GCJ-02).
 * No layout exists for it, so its views are made in code: start, end and straight-line distance.
 */
public class NavigationActivity extends BaseActivity {

	public static final String ROUTE_PLAN_NODE = "routePlanNode";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("< 导航");
		title.setTextSize(18);
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setPadding(30, 30, 30, 30);
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});
		TextView route = new TextView(this);
		route.setTextSize(16);
		route.setPadding(30, 30, 30, 30);
		layout.addView(title);
		layout.addView(route);
		setContentView(layout);

		// The store screens plan a route only when the user's coordinates are not "0".
		UserInfo user = UserInfo.getInstance(this);
		BDLocation location = new BDLocation();
		location.setLongitude(Double.parseDouble(user.longitude));
		location.setLatitude(Double.parseDouble(user.latitude));
		location.setCoorType("bd09ll");
		BDLocation start = LocationClient.getBDLocationInCoorType(location, "bd09ll2gcj");
		StringBuilder text = new StringBuilder();
		text.append("起点：").append(user.address).append("\n(").append(start.getLongitude()).append(", ")
				.append(start.getLatitude()).append(")\n\n");
		Serializable extra = getIntent().getSerializableExtra(ROUTE_PLAN_NODE);
		if (extra instanceof BNRoutePlanNode) {
			BNRoutePlanNode end = (BNRoutePlanNode) extra;
			text.append("终点：").append(end.getName()).append("\n(").append(end.getLongitude()).append(", ")
					.append(end.getLatitude()).append(")\n\n");
			float[] distance = new float[1];
			Location.distanceBetween(start.getLatitude(), start.getLongitude(), end.getLatitude(),
					end.getLongitude(), distance);
			if (distance[0] < 1000) {
				text.append("直线距离：").append(Math.round(distance[0])).append("米");
			} else {
				text.append("直线距离：").append(String.format(Locale.US, "%.1f", distance[0] / 1000)).append("公里");
			}
		} else {
			// No destination node came with the intent.
			text.append("终点：没有路线信息");
		}
		route.setText(text.toString());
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
}
