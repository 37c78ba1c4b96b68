/*
 * Passes key, touch-intercept, touch and unhandled-move events to a DragController once one is
 * set, and uses plain FrameLayout handling while none is set.
 */
package com.pelvorix.android.ui.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DragLayer extends FrameLayout {
	DragController dragController;

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragController(DragController dragController) {
		this.dragController = dragController;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The controller sees key events first; the normal dispatch runs only if the controller
		// does not consume the event. An IllegalStateException from either path is swallowed and
		// reported as handled.
		try {
			return dragController != null ? dragController
					.dispatchKeyEvent(event) || super.dispatchKeyEvent(event)
					: super.dispatchKeyEvent(event);
		} catch (IllegalStateException ex) {
			return true;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While a controller is set, its answer is returned as is, and FrameLayout's own intercept
		// and touch handling is skipped completely.
		return dragController != null ? dragController
				.onInterceptTouchEvent(ev) : super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return dragController != null ? dragController.onTouchEvent(event)
				: super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchUnhandledMove(View focused, int direction) {
		return dragController != null ? dragController.dispatchUnhandledMove(
				focused, direction) : super.dispatchUnhandledMove(focused,
				direction);
	}

}
