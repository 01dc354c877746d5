/*
 * ListView that delivers a tap only when the finger lifts over the same item it went down on. Move
 * events are swallowed, so dragging does not scroll the list, and onInterceptTouchEvent claims
 * each down event from the item views so this view tracks the whole gesture.
 */
package cn.syveza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class MyListView extends ListView {
	private int mPosition;

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = true;
		switch (ev.getActionMasked() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Remembers the item under the down point, or INVALID_POSITION if the point is on no
			// item.
			mPosition = this.pointToPosition((int) ev.getX(), (int) ev.getY());
			handled = super.dispatchTouchEvent(ev);
			break;

		case MotionEvent.ACTION_MOVE:
			// move events are consumed without being dispatched
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int currentPosition = this.pointToPosition((int) ev.getX(),
					(int) ev.getY());
			// Example: down on item 2 and up on item 3 clears the pressed state and returns true
			// without passing the up on, so no click fires.
			if (currentPosition == mPosition)
				handled = super.dispatchTouchEvent(ev);
			else {
				this.setPressed(false);
				this.invalidate();
				return handled;
			}
			break;

		default:
			handled = super.dispatchTouchEvent(ev);
			break;
		}
		return handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Intercepting the down sends the rest of the gesture to this list instead of to the
			// item views.
			intercept = true;
			break;
		default:
			intercept = super.onInterceptTouchEvent(ev);
		}
		return intercept;
	}
}
