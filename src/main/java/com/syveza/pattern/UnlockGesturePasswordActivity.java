package com.syveza.pattern;

import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cn.syveza.winnerc.LoginActivity;
import cn.syveza.winnerc.NewMainActivity;
import cn.syveza.winnerc.R;
import cn.syveza.winnerc.UILApplication;
import cn.syveza.winnerc.entity.UserInfo;

import com.umeng.analytics.MobclickAgent;

/**
 * Asks for the gesture password. What a correct pattern leads to depends on the extras:
 * - "is"=true (AppStart): the main screen;
 * - "is"=true and "iscole"=true (Settings switch): the gesture password is turned off and removed;
 * - "is"=false (Settings, modify): CreateGesturePasswordActivity to draw the new one.
 * A wrong pattern shakes the tip with the tries left. After 5 wrong patterns the gesture password
 * is removed, the user is logged out (UserMessageGesturesClear) and LoginActivity opens.
 */
public class UnlockGesturePasswordActivity extends Activity {
	private static final int MAX_FAILED_ATTEMPTS = 5;
	/** shorter patterns are never a password, so they do not count as a failure */
	private static final int MIN_PATTERN_CELLS = 4;
	private static final long CLEAR_PATTERN_DELAY = 1000;

	private LockPatternView mLockPatternView;
	private TextView mFailTip;
	private Animation mShakeAnim;
	private int mFailedAttempts = 0;
	private boolean mIs, mIsCole;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesturepassword_unlock);
		mIs = getIntent().getBooleanExtra("is", false);
		mIsCole = getIntent().getBooleanExtra("iscole", false);
		mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
		mLockPatternView.setOnPatternListener(mPatternListener);
		mFailTip = (TextView) findViewById(R.id.gesturepwd_unlock_failtip);
		mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
		findViewById(R.id.gestures_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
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
		}

		@Override
		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
			// the view draws each dot itself; the pattern is checked once it is complete
		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (UILApplication.getInstance().getLockPatternUtils().checkPattern(pattern)) {
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
				mLockPatternView.disableInput();
				unlocked();
				return;
			}
			mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			if (pattern.size() >= MIN_PATTERN_CELLS) {
				mFailedAttempts++;
				int left = MAX_FAILED_ATTEMPTS - mFailedAttempts;
				if (left <= 0) {
					lockedOut();
					return;
				}
				mFailTip.setText("密码错误，还可以再输入" + left + "次");
			} else {
				mFailTip.setText(getString(R.string.lockpattern_recording_incorrect_too_short, MIN_PATTERN_CELLS));
			}
			mFailTip.setVisibility(View.VISIBLE);
			mFailTip.startAnimation(mShakeAnim);
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			mLockPatternView.postDelayed(mClearPatternRunnable, CLEAR_PATTERN_DELAY);
		}
	};

	private void unlocked() {
		if (mIs && mIsCole) {
			// turning the gesture password off
			UILApplication.getInstance().getLockPatternUtils().clearLock();
			UserInfo userInfo = UserInfo.getInstance(this);
			userInfo.isGesturesSwitch = false;
			userInfo.save();
			close();
		} else if (mIs) {
			startActivity(new Intent(this, NewMainActivity.class));
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		} else {
			Intent intent = new Intent(this, CreateGesturePasswordActivity.class);
			intent.putExtra("is", true);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}
	}

	/** Too many wrong patterns: forget the pattern, log out and ask for the login password. */
	private void lockedOut() {
		UILApplication.getInstance().getLockPatternUtils().clearLock();
		UserInfo.getInstance(this).UserMessageGesturesClear();
		Intent intent = new Intent(this, LoginActivity.class);
		if (mIs && !mIsCole) {
			// at the app's start nothing lies below: after the login go to the main screen
			intent.putExtra("jump", 1);
		}
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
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
