/*
 * The activity forwards each touch event to onTouchEvent, which clears gestureDetected, hands the
 * event to a GestureDetector that calls back onFling or onDoubleTap on this object, and then reads
 * the flag those callbacks set.
 */
package com.belvirix.backup.layout;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touch events an activity passes in into swipes (up, down, left, right) and double
 * taps for its SimpleGestureListener. In MODE_TRANSPARENT the events go on unchanged; in
 * MODE_SOLID an event that made a gesture is cancelled for the views beneath.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

	public static final int SWIPE_UP = 1;
	public static final int SWIPE_DOWN = 2;
	public static final int SWIPE_LEFT = 3;
	public static final int SWIPE_RIGHT = 4;

	public static final int MODE_TRANSPARENT = 0;
	public static final int MODE_SOLID = 1;

	/**
	 * A swipe needs more than 100 travel and more than 100 speed on its axis; more than 350 travel
	 * on either axis rejects the fling.
	 */
	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_MAX_DISTANCE = 350;
	private static final int SWIPE_MIN_VELOCITY = 100;

	private final GestureDetector detector;
	private final SimpleGestureListener listener;

	private int mode = MODE_TRANSPARENT;
	private boolean gestureDetected = false;

	public SimpleGestureFilter(Activity context, SimpleGestureListener listener) {
		this.detector = new GestureDetector(context, this);
		this.listener = listener;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void onTouchEvent(MotionEvent event) {
		// Cleared for each event, so the flag reflects only the callbacks this event triggers.
		gestureDetected = false;
		detector.onTouchEvent(event);

		if (mode == MODE_SOLID && gestureDetected) {
			// The action is rewritten on the same event object, so whatever handles it after this
			// call sees a cancel.
			event.setAction(MotionEvent.ACTION_CANCEL);
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// With no start event there is no distance to measure, so no swipe.
		if (e1 == null) {
			return false;
		}

		final float xDistance = Math.abs(e1.getX() - e2.getX());
		final float yDistance = Math.abs(e1.getY() - e2.getY());

		if (xDistance > SWIPE_MAX_DISTANCE || yDistance > SWIPE_MAX_DISTANCE) {
			return false;
		}

		// Horizontal wins when both axes qualify: travel of 150 across and 200 down, with both
		// speeds above 100, gives SWIPE_LEFT or SWIPE_RIGHT.
		if (Math.abs(velocityX) > SWIPE_MIN_VELOCITY && xDistance > SWIPE_MIN_DISTANCE) {
			listener.onSwipe(e1.getX() > e2.getX() ? SWIPE_LEFT : SWIPE_RIGHT);
			gestureDetected = true;
		} else if (Math.abs(velocityY) > SWIPE_MIN_VELOCITY && yDistance > SWIPE_MIN_DISTANCE) {
			listener.onSwipe(e1.getY() > e2.getY() ? SWIPE_UP : SWIPE_DOWN);
			gestureDetected = true;
		}

		return gestureDetected;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		listener.onDoubleTap();
		gestureDetected = true;
		return true;
	}

	public static interface SimpleGestureListener {
		void onSwipe(int direction);

		void onDoubleTap();
	}
}
