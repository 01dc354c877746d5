package com.syveza.pattern;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.syveza.winnerc.R;
import cn.syveza.winnerc.UILApplication;
import cn.syveza.winnerc.entity.UserInfo;

import com.umeng.analytics.MobclickAgent;

/**
 * Sets the gesture password: the pattern is drawn (at least 4 dots), shown in the small preview
 * grid, and drawn again to confirm. A confirmed pattern is saved, the gesture switch is turned on
 * and saved, and the screen closes.
 * Extra "is" (boolean): true when it follows the check of the old pattern (modify), which only
 * changes the title; Settings passes false or nothing.
 */
public class CreateGesturePasswordActivity extends Activity {
	private static final int MIN_PATTERN_CELLS = 4;
	/** how long a wrong drawing stays before it is cleared */
	private static final long CLEAR_PATTERN_DELAY = 1000;
	private static final int[] PREVIEW_IDS = { R.id.gesturepwd_setting_preview_0,
			R.id.gesturepwd_setting_preview_1, R.id.gesturepwd_setting_preview_2,
			R.id.gesturepwd_setting_preview_3, R.id.gesturepwd_setting_preview_4,
			R.id.gesturepwd_setting_preview_5, R.id.gesturepwd_setting_preview_6,
			R.id.gesturepwd_setting_preview_7, R.id.gesturepwd_setting_preview_8 };

	private LockPatternView mLockPatternView;
	private TextView mHeaderText;
	private View[] mPreviewViews = new View[9];
	/** the first drawing, waiting to be confirmed; null until then */
	private List<LockPatternView.Cell> mChosenPattern = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesturepassword_create);
		if (getIntent().getBooleanExtra("is", false)) {
			((TextView) findViewById(R.id.gestures_title)).setText(R.string.text_xiugaishoushi);
		}
		findViewById(R.id.gestures1_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		mHeaderText = (TextView) findViewById(R.id.gesturepwd_create_text);
		mHeaderText.setText(R.string.lockpattern_recording_intro_header);
		for (int i = 0; i < PREVIEW_IDS.length; i++) {
			mPreviewViews[i] = findViewById(PREVIEW_IDS[i]);
		}
		updatePreview();
		mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
		mLockPatternView.setOnPatternListener(mPatternListener);
	}

	private final Runnable mClearPatternRunnable = new Runnable() {
		@Override
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	private final LockPatternView.OnPatternListener mPatternListener = new LockPatternView.OnPatternListener() {
		@Override
		public void onPatternStart() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			mHeaderText.setText(R.string.lockpattern_recording_inprogress);
		}

		@Override
		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
			// the view draws each dot itself; the pattern is read once it is complete
		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (mChosenPattern == null) {
				if (pattern.size() < MIN_PATTERN_CELLS) {
					mHeaderText.setText(getString(R.string.lockpattern_recording_incorrect_too_short, MIN_PATTERN_CELLS));
					showWrong();
					return;
				}
				mChosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
				updatePreview();
				mHeaderText.setText(R.string.lockpattern_need_to_confirm);
				mLockPatternView.clearPattern();
			} else if (mChosenPattern.equals(pattern)) {
				mHeaderText.setText(R.string.lockpattern_pattern_confirmed_header);
				mLockPatternView.disableInput();
				saveChosenPattern();
			} else {
				mHeaderText.setText(R.string.lockpattern_need_to_unlock_wrong);
				showWrong();
			}
		}
	};

	private void showWrong() {
		mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		mLockPatternView.removeCallbacks(mClearPatternRunnable);
		mLockPatternView.postDelayed(mClearPatternRunnable, CLEAR_PATTERN_DELAY);
	}

	/** Marks the dots of the first drawing in the small preview grid. */
	private void updatePreview() {
		for (int i = 0; i < mPreviewViews.length; i++) {
			if (mPreviewViews[i] != null) {
				mPreviewViews[i].setBackgroundResource(R.drawable.gesture_create_grid_bg);
			}
		}
		if (mChosenPattern != null) {
			for (LockPatternView.Cell cell : mChosenPattern) {
				View preview = mPreviewViews[cell.getRow() * 3 + cell.getColumn()];
				if (preview != null) {
					preview.setBackgroundResource(R.drawable.gesture_create_grid_selected);
				}
			}
		}
	}

	private void saveChosenPattern() {
		UILApplication.getInstance().getLockPatternUtils().saveLockPattern(mChosenPattern);
		UserInfo userInfo = UserInfo.getInstance(this);
		userInfo.isGesturesSwitch = true;
		userInfo.save();
		close();
	}

	private void close() {
		mLockPatternView.removeCallbacks(mClearPatternRunnable);
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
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
