/*
 * Turns touches into an ordered list of grid cells and paints that list. onTouchEvent passes each
 * position to detectAndAddHit, which uses getHit to find a row and column and addCell to append
 * the cell. mPattern keeps the joining order, and mPatternDrawLookup marks the same cells so a
 * used dot is found at once; every change is made to both. The listener hears of the start, of
 * each added cell, of the finished pattern and of a cancel, and always gets copies of the list.
 * onDraw reads both structures and the display mode, and in Animate mode it schedules its own next
 * frame.
 */
package com.syveza.pattern;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.syveza.winnerc.R;

/**
 * A 3x3 grid of dots on which a gesture password is drawn by joining dots with the finger. A dot
 * passed over between two joined dots is joined too, and no dot is used twice. The view reports
 * the drawing to its OnPatternListener. Dots and lines are painted, blue while correct and red in
 * Wrong mode; Animate replays the pattern one dot at a time.
 * The aspect attribute ("square", "lock_width" or "lock_height") sets how it is measured.
 */
public class LockPatternView extends View {
	/**
	 * Values of mAspect, chosen in the constructor; a missing or unknown attribute keeps the
	 * square default.
	 */
	private static final int ASPECT_SQUARE = 0;
	private static final int ASPECT_LOCK_WIDTH = 1;
	private static final int ASPECT_LOCK_HEIGHT = 2;
	/**
	 * One animation step in milliseconds; Animate shows one more dot per step.
	 */
	private static final int MILLIS_PER_CIRCLE_ANIMATING = 700;
	/** part of a cell around its dot that catches the finger */
	private static final float HIT_FACTOR = 0.6f;
	/**
	 * Ring colour of dots outside the pattern; joined dots and the line take COLOR_CORRECT, or
	 * COLOR_WRONG in Wrong mode.
	 */
	private static final int COLOR_NORMAL = 0xFFBABABA;
	private static final int COLOR_CORRECT = 0xFF28A0F0;
	private static final int COLOR_WRONG = 0xFFF85553;

	/** A dot of the grid; there is one instance per dot, so cells compare by identity. */
	public static class Cell {
		/**
		 * Filled once when the class loads; of() returns only these nine instances, which is why
		 * cells can be compared by identity.
		 */
		private static final Cell[][] sCells = new Cell[3][3];
		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					sCells[i][j] = new Cell(i, j);
				}
			}
		}
		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		/**
		 * Indices must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException from the
		 * array.
		 */
		public static Cell of(int row, int column) {
			return sCells[row][column];
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	public enum DisplayMode {
		/** the pattern drawn is (or is being drawn) as it should */
		Correct,
		/** replays the pattern */
		Animate,
		/** the pattern drawn is wrong */
		Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private int mAspect = ASPECT_SQUARE;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	/**
	 * At most nine entries, because a dot that is already used is refused.
	 */
	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	/**
	 * Indexed [row][column]; true for exactly the cells held in mPattern.
	 */
	private final boolean[][] mPatternDrawLookup = new boolean[3][3];
	private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
	private boolean mInputEnabled = true;
	/**
	 * True from the first hit until UP or a reset; while true, onDraw runs the line on to the
	 * finger.
	 */
	private boolean mPatternInProgress = false;
	private float mInProgressX = -1, mInProgressY = -1;
	private long mAnimatingPeriodStart;
	/**
	 * Size of one cell inside the padding; both are zero until the first onSizeChanged.
	 */
	private float mSquareWidth, mSquareHeight;
	private OnPatternListener mOnPatternListener;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the aspect string is read, so the TypedArray can be recycled at once.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LockPatternView);
		String aspect = a.getString(R.styleable.LockPatternView_aspect);
		a.recycle();
		if ("lock_width".equals(aspect)) {
			mAspect = ASPECT_LOCK_WIDTH;
		} else if ("lock_height".equals(aspect)) {
			mAspect = ASPECT_LOCK_HEIGHT;
		}
		// Widths are in dp and scaled to pixels; for example, density 3 gives a 6 px ring and a 12
		// px path.
		float density = getResources().getDisplayMetrics().density;
		mPaint.setStrokeWidth(2 * density);
		mPathPaint.setStyle(Paint.Style.STROKE);
		mPathPaint.setStrokeJoin(Paint.Join.ROUND);
		mPathPaint.setStrokeCap(Paint.Cap.ROUND);
		mPathPaint.setStrokeWidth(4 * density);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		mOnPatternListener = onPatternListener;
	}

	/** Shows the given pattern in the given mode. */
	public void setPattern(DisplayMode displayMode, List<Cell> pattern) {
		// Clears first so the given cells replace the current pattern; the mode set afterwards
		// overrides the Correct that resetPattern leaves.
		resetPattern();
		for (Cell cell : pattern) {
			mPattern.add(cell);
			mPatternDrawLookup[cell.row][cell.column] = true;
		}
		setDisplayMode(displayMode);
	}

	public void setDisplayMode(DisplayMode displayMode) {
		mPatternDisplayMode = displayMode;
		// Each switch to Animate restarts the replay from an empty grid.
		if (displayMode == DisplayMode.Animate) {
			mAnimatingPeriodStart = SystemClock.elapsedRealtime();
		}
		invalidate();
	}

	public void clearPattern() {
		resetPattern();
		invalidate();
	}

	/**
	 * Does not invalidate; its callers do that after it.
	 */
	private void resetPattern() {
		mPattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				mPatternDrawLookup[i][j] = false;
			}
		}
		mPatternDisplayMode = DisplayMode.Correct;
		mPatternInProgress = false;
	}

	public void disableInput() {
		mInputEnabled = false;
	}

	public void enableInput() {
		mInputEnabled = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			height = width;
		} else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = height;
		}
		// Example with 1080 by 1500 offered: square gives 1080 by 1080, lock_width gives 1080 by
		// 1080, and lock_height gives 1080 by 1500.
		if (mAspect == ASPECT_SQUARE) {
			width = height = Math.min(width, height);
		} else if (mAspect == ASPECT_LOCK_WIDTH) {
			height = Math.min(width, height);
		} else {
			width = Math.min(width, height);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mSquareWidth = (w - getPaddingLeft() - getPaddingRight()) / 3.0f;
		mSquareHeight = (h - getPaddingTop() - getPaddingBottom()) / 3.0f;
	}

	private float getCenterXForColumn(int column) {
		return getPaddingLeft() + column * mSquareWidth + mSquareWidth / 2f;
	}

	private float getCenterYForRow(int row) {
		return getPaddingTop() + row * mSquareHeight + mSquareHeight / 2f;
	}

	/** @return the row (column) whose dot area holds the coordinate, or -1 */
	private int getHit(float pos, float start, float square) {
		// Only the middle part of a cell catches the finger. Example: with start 0 and square 300
		// the band is ±90; pos 140 lies 10 from centre 150 and returns 0, while pos 260 lies 110
		// from 150 and 190 from 450 and returns -1.
		float hitSize = square * HIT_FACTOR;
		for (int i = 0; i < 3; i++) {
			float center = start + i * square + square / 2f;
			if (Math.abs(pos - center) <= hitSize / 2f) {
				return i;
			}
		}
		return -1;
	}

	/** Adds the dot under (x, y) if it is free, with a free dot lying half way to it. */
	private Cell detectAndAddHit(float x, float y) {
		int row = getHit(y, getPaddingTop(), mSquareHeight);
		int column = getHit(x, getPaddingLeft(), mSquareWidth);
		// Both axes must hit, and a used dot is ignored.
		if (row < 0 || column < 0 || mPatternDrawLookup[row][column]) {
			return null;
		}
		Cell cell = Cell.of(row, column);
		if (!mPattern.isEmpty()) {
			Cell last = mPattern.get(mPattern.size() - 1);
			int dRow = row - last.row;
			int dColumn = column - last.column;
			// There is a middle dot only when neither step is ±1. From (2,2) to (0,2), dRow is -2
			// and dColumn 0, so the middle is (1,2); a step of 2 and 1 has no middle.
			if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
				Cell middle = Cell.of(last.row + dRow / 2, last.column + dColumn / 2);
				if (!mPatternDrawLookup[middle.row][middle.column]) {
					// Added before the target, so the list keeps the crossing order and the
					// listener hears of the middle dot first.
					addCell(middle);
				}
			}
		}
		addCell(cell);
		return cell;
	}

	private void addCell(Cell cell) {
		mPatternDrawLookup[cell.row][cell.column] = true;
		mPattern.add(cell);
		if (mOnPatternListener != null) {
			mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
		}
	}

	private void notifyPatternStarted() {
		if (mOnPatternListener != null) {
			mOnPatternListener.onPatternStart();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// If DOWN is not consumed, the view gets no more events of that gesture.
		if (!mInputEnabled || !isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			resetPattern();
			// A DOWN between dots starts nothing; the MOVE branch starts the pattern on the first
			// dot the finger reaches.
			if (detectAndAddHit(x, y) != null) {
				mPatternInProgress = true;
				notifyPatternStarted();
			}
			mInProgressX = x;
			mInProgressY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			// a drawing may also start by moving onto a first dot
			if (detectAndAddHit(x, y) != null && !mPatternInProgress) {
				mPatternInProgress = true;
				notifyPatternStarted();
			}
			mInProgressX = x;
			mInProgressY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// A gesture that hit no dot ends with no callback.
			if (!mPattern.isEmpty()) {
				mPatternInProgress = false;
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			resetPattern();
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternCleared();
			}
			invalidate();
			return true;
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = mPattern.size();
		// The live lookup is used unless Animate swaps in a partial copy.
		boolean[][] drawLookup = mPatternDrawLookup;
		if (mPatternDisplayMode == DisplayMode.Animate) {
			// one more dot every period; the whole pattern stays for one period, then it restarts
			int oneCycle = (count + 1) * MILLIS_PER_CIRCLE_ANIMATING;
			long spent = (SystemClock.elapsedRealtime() - mAnimatingPeriodStart) % oneCycle;
			count = (int) (spent / MILLIS_PER_CIRCLE_ANIMATING);
			drawLookup = new boolean[3][3];
			for (int i = 0; i < count; i++) {
				Cell cell = mPattern.get(i);
				drawLookup[cell.row][cell.column] = true;
			}
			// Waits until the next step boundary; for example, when spent is 2150 the next frame
			// comes after 650 ms.
			postInvalidateDelayed(MILLIS_PER_CIRCLE_ANIMATING - spent % MILLIS_PER_CIRCLE_ANIMATING);
		}
		int color = mPatternDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
		// The ring's diameter is 0.6 of the smaller cell side, the same share as HIT_FACTOR.
		float radius = Math.min(mSquareWidth, mSquareHeight) * 0.3f;

		if (count > 0) {
			mPath.rewind();
			for (int i = 0; i < count; i++) {
				Cell cell = mPattern.get(i);
				float cx = getCenterXForColumn(cell.column);
				float cy = getCenterYForRow(cell.row);
				if (i == 0) {
					mPath.moveTo(cx, cy);
				} else {
					mPath.lineTo(cx, cy);
				}
			}
			if (mPatternInProgress) {
				mPath.lineTo(mInProgressX, mInProgressY);
			}
			mPathPaint.setColor(color);
			canvas.drawPath(mPath, mPathPaint);
		}

		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				float cx = getCenterXForColumn(j);
				float cy = getCenterYForRow(i);
				boolean selected = drawLookup[i][j];
				// Style and colour are set again for each dot because a selected dot leaves the
				// shared paint in FILL.
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setColor(selected ? color : COLOR_NORMAL);
				canvas.drawCircle(cx, cy, radius, mPaint);
				if (selected) {
					mPaint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(cx, cy, radius / 3f, mPaint);
				}
			}
		}
	}
}
