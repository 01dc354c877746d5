package cn.syveza.winnerc;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * 品牌详情: shows the brand introduction that Hot_DetailsActivity passes as extra "intro".
 * OfferDetailsActivity is the same screen with its own layout and extra.
 */
public class BrandActivity extends BaseActivity {
	private final int layout, textId, backId;
	private final String extra;

	public BrandActivity() {
		this(R.layout.activity_brand, R.id.br_xq, "intro", R.id.b_back_panel);
	}

	/** A screen of the layout whose textId view shows the extra and whose backId panel closes it. */
	protected BrandActivity(int layout, int textId, String extra, int backId) {
		this.layout = layout;
		this.textId = textId;
		this.extra = extra;
		this.backId = backId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		((TextView) findViewById(textId)).setText(getIntent().getStringExtra(extra));
		findViewById(backId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});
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
