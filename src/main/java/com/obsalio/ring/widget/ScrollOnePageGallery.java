/*
 * Makes a Gallery move exactly one item per swipe and share touches with its children by gesture
 * direction. dispatchTouchEvent records where each gesture starts, and orientation locks the
 * direction once movement passes the thresholds. Horizontal gestures set intercept so the gallery
 * takes the touch; vertical ones leave it to children while onScroll ignores them. The locked and
 * intercept flags persist across calls until the next ACTION_DOWN.
 */
package com.obsalio.ring.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Scroll one page a time
 * 
 */
public class ScrollOnePageGallery extends Gallery {
	/**
	 * A move must exceed these distances on either axis before the direction is fixed.
	 */
	private final static int MOTION_EVENT_X_MAX = 10;
	private final static int MOTION_EVENT_Y_MAX = 10;
	private final static int ORIENTATION_HORIZONTAL = 0;
	private final static int ORIENTATION_VERTICAL = 1;
	private float start_x;
	private float start_y;
	private boolean locked = false;
	private boolean intercept = false;

	public ScrollOnePageGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Vertically locked gestures are dropped; otherwise the fling becomes one DPAD key press,
		// so velocity never moves the gallery more than one item.
		if(!locked || intercept){
			int kEvent;
			if (isScrollingLeft(e1, e2)) {
				kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
			} else {
				kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
			}
			onKeyDown(kEvent, null);
		}

		return true;
	}

	/**
	 * Checks if the user was scrolling left
	 * 
	 * @param e1
	 *            MotionEvent - 1st event
	 * @param e2
	 *            MotionEvent - 2nd event
	 * @return True if left scrolling
	 */
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		// A finger moving right reveals the left item; null events fall through to right.
		if (e1 != null && e2 != null && e2.getX() > e1.getX()) {
			return true;
		}

		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Each new gesture unlocks and stops intercepting, so its direction is decided again.
			locked = false;
			intercept = false;
			start_x = ev.getX();
			start_y = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (locked) {
				ev.setAction(MotionEvent.ACTION_MOVE);
			} else {
				float end_x = ev.getX();
				float end_y = ev.getY();
				// Start (100,100), move to (115,104): dx 15 exceeds 10, so the gesture is locked
				// horizontal and intercepted.
				int orient = orientation(start_x, start_y, end_x, end_y);
				switch (orient) {
				case ORIENTATION_HORIZONTAL:
					intercept = true;
					return super.dispatchTouchEvent(ev);
				case ORIENTATION_VERTICAL:
					intercept = false;
					return super.dispatchTouchEvent(ev);
				}
			}
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return intercept;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return (locked && !intercept) ? true : super.onScroll(e1, e2,
				distanceX, distanceY);
	}

	private int orientation(float start_x, float start_y, float end_x,
			float end_y) {
		// The int cast truncates first, so a 10.9 move counts as 10 and stays under the threshold.
		int delta_x = Math.abs((int) (end_x - start_x));
		int delta_y = Math.abs((int) (end_y - start_y));
		if (delta_x > MOTION_EVENT_X_MAX || delta_y > MOTION_EVENT_Y_MAX) {
			locked = true;
			return delta_x > delta_y ? ORIENTATION_HORIZONTAL
					: ORIENTATION_VERTICAL;
		}
		// Below both thresholds nothing is locked, so a later move can still choose horizontal.
		return ORIENTATION_VERTICAL;
	}
}
