/*
 * Acts as a drop target zone that, while enabled, shows itself pressed and vibrates when a drag
 * enters, reports a dwell to its OnDropListener if the drag stays 250 ms, and forwards drops to
 * that listener. A disabled zone refuses drops, ignores enter and exit, and greys its image with a
 * colour filter. isInRange tests whether a point is near the corner of a rectangle chosen by
 * setPosition. The dwell runnable calls the listener without a null check, so setOnDropListener
 * must be called before a drag can stay over the zone.
 */
package com.pelvorix.android.ui.drag;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.file.es.explorer.cleaner.manager.R;

public class DragActionZone extends LinearLayout implements DropTarget {

	private Handler handler = new Handler();
	private Runnable hoverAction;
	/** The drag that is over the zone now, which the dwell reports. */
	private DragObject hoverObject;
	private Object hoverInfo;
	private Vibrator vibrator;
	private int position;
	/**
	 * defStyle is not passed on; super receives only the attributes.
	 */
	public DragActionZone(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public DragActionZone(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}
	
	public void setOnDropListener(OnDropListener dropListener) {
		this.dropListener = dropListener;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	/**
	 * The grey filter is chosen from the current enabled state, so calling setImage before or
	 * after setEnabled gives the same look.
	 */
	public void setImage(Drawable drawable) {
		ImageView iv = findViewById(R.id.drag_action_image);
		iv.setImageDrawable(drawable);
		if (!isEnabled()) {
            // The multiplier 1 scales red and green to zero and blue to 1/255, and the add term is
            // 0x888888, so every pixel becomes a flat grey of about 0x88 per channel while keeping
            // its alpha.
            LightingColorFilter lcf = new LightingColorFilter(1, 0xff888888);
            iv.setColorFilter(lcf);
        }
        else {
        	iv.setColorFilter(null);
        }
	}
	
	private OnDropListener dropListener;

	@Override
	public void onDrop(DragObject dragObject, int x, int y, int xOffset, int yOffset, DragSource dragSource, Object info) {
		if (!isEnabled()) {
            return;
        }
        if (dropListener != null) {
            dropListener.onDrop(dragObject, info);
        }
	}

	@Override
	public void onDragEnter(final DragObject dragObject, int x, int y, int xOffset, int yOffset, DragSource dragSource, final Object info) {
		if (!isEnabled()) {
			return;
		}
		setPressed(true);
		vibrator.vibrate(40);
		// The runnable is built once and reports the dragObject and info of the drag now over the
		// zone.
		hoverObject = dragObject;
		hoverInfo = info;
		// The runnable is created once and reused, so that removeCallbacks in onDragExit removes
		// the very instance that was posted.
		if (hoverAction == null) {
			hoverAction = new Runnable() {
				@Override
				public void run() {
					dropListener.onDwell(hoverObject, hoverInfo);
				}
			};
		}
		// If the drag leaves within 250 ms, onDragExit removes the pending run and no dwell is
		// reported. A new enter before that time posts the same runnable a second time.
		handler.postDelayed(hoverAction, 250);
	}

	@Override
	public void onDragExit(final DragObject dragObject, int x, int y, int xOffset, int yOffset, DragSource dragSource, final Object info) {
		if (!isEnabled()) {
			return;
		}
		setPressed(false);
		// The runnable is built here too, so removeCallbacks always gets a non-null runnable even
		// if exit comes before any enter.
		if (hoverAction == null) {
			hoverAction = new Runnable() {
				@Override
				public void run() {
					dropListener.onDwell(hoverObject, hoverInfo);
				}
			};
		}
		handler.removeCallbacks(hoverAction);
	}

	@Override
	public boolean canAcceptDrop(DragObject dragObject, int x, int y, int xOffset, int yOffset, DragSource dragSource, Object info) {
		return isEnabled();
	}

    // True if (x, y) lies closer than the background width to the corner of bounds selected by position.
    public boolean isInRange(Rect bounds, int x, int y) {
        // Example: for position 0, bounds.left and bounds.top equal to 0, and a point at (30, 40),
        // dist is 50, which is in range if the background is wider than 50. A position outside 0
        // to 3 leaves dist at Integer.MAX_VALUE, so the result is false.
        int gap = getBackground().getIntrinsicWidth();
        int dist = Integer.MAX_VALUE;
        switch (position) {
        case 0:
            dist = (int) Math.sqrt((x - bounds.left) * (x - bounds.left) + (y - bounds.top) * (y - bounds.top));
        	break;
        case 1:
            dist = (int) Math.sqrt((x - bounds.right) * (x - bounds.right) + (y - bounds.top) * (y - bounds.top));
        	break;
        case 2:
            dist = (int) Math.sqrt((x - bounds.left) * (x - bounds.left) + (y - bounds.bottom) * (y - bounds.bottom));
        	break;
        case 3:
            dist = (int) Math.sqrt((x - bounds.right) * (x - bounds.right) + (y - bounds.bottom) * (y - bounds.bottom));
        	break;
        }
        return (dist < gap);
    }
    
	/**
	 * Nothing happens here; only onDragExit clears the pressed state.
	 */
	@Override
	public void onDragEnded(DragObject dragObject, int x, int y, int xOffset, int yOffset, DragSource dragSource, Object info) {
	}
	
	public static interface OnDropListener {
		void onDrop(DragObject dragObject, Object info);
		void onDwell(DragObject dragObject, Object info);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		ImageView iv = findViewById(R.id.drag_action_image);
		if (enabled) {
        	iv.setColorFilter(null);
        }
        else {
            LightingColorFilter lcf = new LightingColorFilter(1, 0xff888888);
            iv.setColorFilter(lcf);
        }
	}
}
