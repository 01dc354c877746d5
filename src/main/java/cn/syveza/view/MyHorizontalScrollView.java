package cn.syveza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cn.syveza.winnerc.adapter.HorizontalScrollViewAdapter;

/**
 * Horizontal strip of pictures. initDatas puts one view per adapter item into the scroll view's
 * row (its LinearLayout child, id_gallery in the layout); a tap on a picture is reported with its
 * position, and scrolling reports the first (leftmost) visible picture whenever it changes.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {
	private HorizontalScrollViewAdapter mAdapter;
	private ViewGroup mContainer;
	/** position reported last to the CurrentImageChangeListener */
	private int mCurrentIndex = -1;
	private CurrentImageChangeListener mListener;
	private OnItemClickListener mOnClickListener;

	/** Called with the leftmost visible picture and its view. */
	public interface CurrentImageChangeListener {
		void onCurrentImgChanged(int position, View viewIndicator);
	}

	public interface OnItemClickListener {
		void onClick(View view, int position);
	}

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurrentImageChangeListener(CurrentImageChangeListener listener) {
		mListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnClickListener = listener;
	}

	/** Fills the row with the adapter's views and reports the first one as current. */
	public void initDatas(HorizontalScrollViewAdapter adapter) {
		mAdapter = adapter;
		if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
			mContainer = (ViewGroup) getChildAt(0);
		} else {
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(LinearLayout.HORIZONTAL);
			addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			mContainer = row;
		}
		mContainer.removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int position = i;
			View view = mAdapter.getView(i, null, mContainer);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnClickListener != null) {
						mOnClickListener.onClick(v, position);
					}
				}
			});
			mContainer.addView(view);
		}
		mCurrentIndex = -1;
		scrollTo(0, 0);
		notifyCurrentImage();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		notifyCurrentImage();
	}

	/** Finds the leftmost picture still visible and reports it if it changed. */
	private void notifyCurrentImage() {
		if (mContainer == null || mContainer.getChildCount() == 0) {
			return;
		}
		int index = 0;
		while (index < mContainer.getChildCount() - 1 && mContainer.getChildAt(index).getRight() <= getScrollX()) {
			index++;
		}
		if (index != mCurrentIndex) {
			mCurrentIndex = index;
			if (mListener != null) {
				mListener.onCurrentImgChanged(index, mContainer.getChildAt(index));
			}
		}
	}
}
