/*
 * Lets the user reorder list rows by touch. A press inside a row's grabber view records that row
 * in dragPos and claims the gesture, so every later event of that gesture goes to onTouchEvent.
 * When the finger lifts, onTouchEvent reports the recorded row and the row under the finger to the
 * drop listener. dragPos is the only state shared between the two handlers: it is set on the press
 * and cleared on lift or cancel. setGrabberId and setDropListener configure which view starts a
 * drag and who hears about the drop.
 */
package de.belsatix.mortring;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows can be moved by dragging their grabber view. Releasing a dragged row over
 * another row reports both positions to the DropListener. Other touches stay ordinary list touches.
 */
public class TouchListView extends ListView {
	/**
	 * Callback, when a dragged row is released over another row.
	 */
	public interface DropListener {
		void drop(int from, int to);
	}

	/**
	 * Id of the view in a row that starts a drag.
	 */
	protected int grabberId = -1;

	protected DropListener dropListener = null;

	/**
	 * Adapter position of the dragged row, or INVALID_POSITION while nothing is dragged.
	 */
	protected int dragPos = INVALID_POSITION;

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGrabberId(int grabberId) {
		this.grabberId = grabberId;
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int pos = pointToPosition(x, y);
			// pointToPosition returns an adapter position, but getChildAt indexes only the visible
			// children, so the first visible position is subtracted. For example, position 7 with
			// first visible position 5 is child 2.
			View row = pos == INVALID_POSITION ? null : getChildAt(pos - getFirstVisiblePosition());
			View grabber = row == null ? null : row.findViewById(grabberId);
			if (grabber != null) {
				Rect rect = new Rect();
				grabber.getDrawingRect(rect);
				// getDrawingRect is in the grabber's own coordinates, so it is shifted into this
				// list's coordinates before being compared with the event's x and y.
				offsetDescendantRectToMyCoords(grabber, rect);
				if (rect.contains(x, y)) {
					// Start dragging: the following events come to onTouchEvent.
					dragPos = pos;
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no drag in progress, scrolling and item clicks behave as in a normal list.
		if (dragPos == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			int from = dragPos;
			// dragPos is cleared before the listener runs, so a cancel or a listener call never
			// leaves a drag pending.
			dragPos = INVALID_POSITION;
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			// A cancel ends the drag without reporting. A release over the starting row or outside
			// every row also reports nothing.
			if (action == MotionEvent.ACTION_UP && to != INVALID_POSITION && to != from && dropListener != null) {
				dropListener.drop(from, to);
			}
		}
		// Every event of a drag is consumed, so the list neither scrolls nor clicks while a row is
		// held.
		return true;
	}
}
