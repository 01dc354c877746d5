/*
 * Tracks a vertical drag in raw screen coordinates, decides from the content's scroll position
 * whether it starts a pull, and turns the finger distance into the header's top margin, the one
 * value that places the whole column. onInterceptTouchEvent takes a move away from the content
 * once a pull is recognised. onTouchEvent then updates the margin while the finger moves. On
 * release it either opens the header or footer and calls its listener, or puts the column back.
 * The header and footer each keep their own state, separate from the direction of the current
 * drag, and no new pull begins while either is refreshing.
 */
package cn.syveza.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.syveza.winnerc.R;

/**
 * Vertical layout of a refresh header, the content (an AdapterView or a ScrollView) and a load
 * footer. The header sits above the view with a negative top margin; that margin moves the whole
 * column, so pulling down at the top of the content shows the header and pulling up at its
 * bottom shows the footer. Released past the header's (footer's) height, the header (footer)
 * stays open and its listener is called until onHeaderRefreshComplete (onFooterRefreshComplete).
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * States of the header and of the footer, held in mHeaderState and mFooterState. They are
	 * never compared with mPullState, so PULL_TO_REFRESH and PULL_UP sharing the value 2 does not
	 * mix them up.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;
	/** finger distance is scaled down so the pull feels heavy */
	private static final float PULL_RATIO = 0.4f;

	private View mHeaderView, mFooterView;
	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;
	private int mHeaderViewHeight, mFooterViewHeight;
	private ImageView mHeaderImageView, mFooterImageView;
	private ProgressBar mHeaderProgressBar, mFooterProgressBar;
	private TextView mHeaderTextView, mHeaderUpdateTextView, mFooterTextView;
	private RotateAnimation mFlipAnimation, mReverseFlipAnimation;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	private int mPullState = PULL_NONE;
	/**
	 * mDownY is where the finger went down and mPullStartY is where the move was first recognised
	 * as a pull. The margin is measured from mPullStartY, so the touch slop already travelled does
	 * not make the header jump.
	 */
	private int mDownY, mPullStartY;
	/**
	 * Moves shorter than this many pixels are not taken as pulls, so taps and small jitters still
	 * reach the content.
	 */
	private int mTouchSlop;
	/** false: pulling up does nothing */
	private boolean mFooter = true;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// The arrow turns half a turn when the pull passes the release point and turns back when
		// it falls below it. Fill-after holds the arrow in its end pose between the two.
		mFlipAnimation = flip(0, -180);
		mReverseFlipAnimation = flip(-180, 0);
		// the header is added first, so the children of the layout file come after it
		mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_header, null);
		mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_sub_text);
		// Measured before any layout pass because the negative margin needs the height now; with
		// it the header starts fully hidden above the top edge.
		mHeaderViewHeight = measureHeight(mHeaderView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the XML children are added, so the footer lands after them and the child
		// order is header, content views, footer.
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, null);
		mFooterImageView = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterViewHeight = measureHeight(mFooterView);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
		// Only the children between the header at index 0 and the footer at the end are searched,
		// and the search stops at the first match. With no match, isContentAtTop reports true and
		// isContentAtBottom reports false.
		for (int i = 1; i < getChildCount() - 1 && mAdapterView == null && mScrollView == null; i++) {
			findContent(getChildAt(i));
		}
	}

	/** The content is the first AdapterView or ScrollView among the children (searched in depth). */
	private void findContent(View view) {
		if (view instanceof AdapterView<?>) {
			mAdapterView = (AdapterView<?>) view;
		} else if (view instanceof ScrollView) {
			mScrollView = (ScrollView) view;
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount() && mAdapterView == null && mScrollView == null; i++) {
				findContent(group.getChildAt(i));
			}
		}
	}

	private static RotateAnimation flip(float from, float to) {
		RotateAnimation animation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		return animation;
	}

	private static int measureHeight(View child) {
		// UNSPECIFIED with size 0 lets the child report its natural height without any limit from
		// a parent.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(spec, spec);
		return child.getMeasuredHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Raw Y is relative to the screen, so the deltas stay correct even while the margin shifts
		// this layout under the finger.
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = y;
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture away from the child, and the pull is
			// then measured from this point rather than from the down point.
			if (isRefreshViewScroll(y - mDownY)) {
				mPullStartY = y;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// reached only when no child took the touch
			mDownY = y;
			mPullState = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Recognises the pull here when no child handled the touch. Until the move passes the
			// slop, each move is consumed without changing the margin.
			if (mPullState == PULL_NONE) {
				if (!isRefreshViewScroll(y - mDownY))
					return true;
				mPullStartY = y;
			}
			// Example with a 60 px header: a drag of +150 px gives -60 + 60 = 0, the header fully
			// shown and the release point. A drag of -300 px gives -60 - 120 = -180, which lifts
			// the column by 120 px.
			int topMargin = -mHeaderViewHeight + (int) ((y - mPullStartY) * PULL_RATIO);
			if (mPullState == PULL_DOWN) {
				// Down pulls are clamped so the header never goes above its hidden position; up
				// pulls are clamped so the column never drops below its resting position.
				headerPrepareToRefresh(Math.max(topMargin, -mHeaderViewHeight));
			} else {
				footerPrepareToRefresh(Math.min(topMargin, -mHeaderViewHeight));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Released past the threshold, the header or footer stays open and refreshes;
			// otherwise the column returns to its resting margin. A release with no pull leaves
			// the margin as it was.
			if (mPullState == PULL_DOWN) {
				if (mHeaderState == RELEASE_TO_REFRESH) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			} else if (mPullState == PULL_UP) {
				if (mFooterState == RELEASE_TO_REFRESH) {
					footerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			mPullState = PULL_NONE;
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Decides whether a vertical move of deltaY starts a pull: down while the content shows its
	 * top, or up (footer enabled) while it shows its bottom. Nothing starts while refreshing.
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		// Blocked while either side is refreshing, so a second request cannot start and the open
		// header or footer is not moved.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING || Math.abs(deltaY) < mTouchSlop)
			return false;
		if (deltaY > 0 && isContentAtTop()) {
			mPullState = PULL_DOWN;
			return true;
		}
		if (deltaY < 0 && mFooter && isContentAtBottom()) {
			mPullState = PULL_UP;
			return true;
		}
		return false;
	}

	private boolean isContentAtTop() {
		if (mAdapterView != null) {
			// An adapter view with no children counts as being at its top. Otherwise the first
			// visible item must be position 0 and must not be scrolled above the padding.
			View child = mAdapterView.getChildAt(0);
			return child == null || (mAdapterView.getFirstVisiblePosition() == 0
					&& child.getTop() >= mAdapterView.getPaddingTop());
		}
		return mScrollView == null || mScrollView.getScrollY() <= 0;
	}

	private boolean isContentAtBottom() {
		if (mAdapterView != null) {
			// Mirror of the top check: the last visible position must be the adapter's last item,
			// with its bottom inside the padding. An adapter view with no children counts as being
			// at its bottom.
			View child = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
			return child == null || (mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
					&& child.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom());
		}
		if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			// The scroll view's child is compared with the visible height plus the scroll offset.
			// For example, a 1000 px child in a 600 px view is at the bottom once scrolled 400 px.
			return child == null || child.getMeasuredHeight() <= mScrollView.getHeight() + mScrollView.getScrollY();
		}
		return false;
	}

	private void headerPrepareToRefresh(int topMargin) {
		setHeaderTopMargin(topMargin);
		// Text and arrow change only when the margin crosses 0, not on every move, so the flip
		// animation is not restarted over and over.
		if (topMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderTextView.setText(R.string.pull_to_refresh_release_label);
			mHeaderImageView.clearAnimation();
			mHeaderImageView.startAnimation(mFlipAnimation);
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (topMargin < 0 && mHeaderState == RELEASE_TO_REFRESH) {
			mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
			mHeaderImageView.clearAnimation();
			mHeaderImageView.startAnimation(mReverseFlipAnimation);
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	private void footerPrepareToRefresh(int topMargin) {
		setHeaderTopMargin(topMargin);
		// The footer is fully shown once the column is lifted by the footer's height beyond the
		// hidden header. With a 60 px header and a 50 px footer, that is a margin of -110 or
		// lower.
		boolean open = -topMargin >= mHeaderViewHeight + mFooterViewHeight;
		if (open && mFooterState != RELEASE_TO_REFRESH) {
			mFooterTextView.setText(R.string.pull_to_refresh_footer_release_label);
			mFooterImageView.clearAnimation();
			mFooterImageView.startAnimation(mFlipAnimation);
			mFooterState = RELEASE_TO_REFRESH;
		} else if (!open && mFooterState == RELEASE_TO_REFRESH) {
			mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
			mFooterImageView.clearAnimation();
			mFooterImageView.startAnimation(mReverseFlipAnimation);
			mFooterState = PULL_TO_REFRESH;
		}
	}

	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		setHeaderTopMargin(0);
		mHeaderImageView.clearAnimation();
		mHeaderImageView.setVisibility(View.GONE);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// Lifts the column by the footer's height, so the footer stays fully in view at the bottom
		// while loading.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterImageView.clearAnimation();
		mFooterImageView.setVisibility(View.GONE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}

	/** Closes the header and notes the time of this refresh under its text. */
	public void onHeaderRefreshComplete() {
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderImageView.clearAnimation();
		mHeaderImageView.setVisibility(View.VISIBLE);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
		// Records the completion time, formatted to the minute in the default locale.
		mHeaderUpdateTextView.setText(getResources().getString(R.string.pull_to_refresh_header_last_time)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));
		mHeaderUpdateTextView.setVisibility(View.VISIBLE);
		mHeaderState = PULL_TO_REFRESH;
	}

	public void onFooterRefreshComplete() {
		// The footer is closed by restoring the header's resting margin, which drops the whole
		// column back.
		setHeaderTopMargin(-mHeaderViewHeight);
		mFooterImageView.clearAnimation();
		mFooterImageView.setVisibility(View.VISIBLE);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
		mFooterState = PULL_TO_REFRESH;
	}

	/** @param footer false: pulling up no longer shows the footer nor loads more */
	public void setFooter(boolean footer) {
		mFooter = footer;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
