/*
 * The constructor hands this controller to the DragLayer, and startDrag adds a label view to the
 * layer and arms the drag. While the drag runs, every touch moves the label and looks for the
 * registered drop target under the raw touch point. The target is told of enter and exit only when
 * that changes. A lift, cancel or Back ends the drag. Targets come from addDropTarget and the list
 * is emptied when each drag ends, so they must be added again before the next startDrag.
 */
package com.pelvorix.android.ui.drag;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.esclasses.ThemedInflater;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a drag on a DragLayer: a label follows the finger, the drop target under it is told when
 * the finger enters and leaves it, and gets the drop when the finger lifts there.
 */
public class DragController {

    public interface DragListener {
        void onDragStart();

        void onDragEnd();
    }

    private final DragLayer dragLayer;
    private final List<DropTarget> targets = new ArrayList<>();
    private DragListener listener;
    /**
     * Non-null exactly while a drag runs; isDragging, and so every event method, rests on it.
     */
    private DragObject dragObject;
    private DragSource source;
    private Object info;
    /**
     * The target last sent onDragEnter, or null; compared on each move so enter and exit fire only
     * when the target under the finger changes.
     */
    private DropTarget current;

    public DragController(DragLayer dragLayer) {
        this.dragLayer = dragLayer;
        dragLayer.setDragController(this);
    }

    public void setDragListener(DragListener listener) {
        this.listener = listener;
    }

    public void addDropTarget(DropTarget target) {
        targets.add(target);
    }

    public boolean isDragging() {
        return dragObject != null;
    }

    /** Starts dragging info, shown by the label, from the source. */
    public void startDrag(DragSource source, Object info, String label) {
        // Inflated with dragLayer as parent so it gets that layout's params, but attached only by
        // the addView below.
        TextView view = (TextView) ThemedInflater.from(dragLayer.getContext()).inflate(R.layout.drag_label, dragLayer, false);
        view.setText(label);
        dragLayer.addView(view);
        this.dragObject = new DragObject(view);
        this.source = source;
        this.info = info;
        if (listener != null) {
            listener.onDragStart();
        }
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back ends a running drag with no target, so the source hears of a failed drop; the key
        // is consumed only then.
        if (isDragging() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            endDrag(null, 0, 0);
            return true;
        }
        return false;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While dragging, every touch is taken from the layer's children so the drag sees the
        // whole gesture.
        return isDragging();
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!isDragging()) {
            return false;
        }
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        View view = dragObject.dragView;
        // Centres the label over the finger with its bottom edge at it: a 100x40 label under a
        // touch at (300, 500) in the layer goes to (250, 460). Layer coordinates place the view,
        // while the raw ones read above pick the target.
        view.setX(event.getX() - view.getWidth() / 2f);
        view.setY(event.getY() - view.getHeight());
        DropTarget target = findTarget(x, y);
        if (target != current) {
            if (current != null) {
                current.onDragExit(dragObject, x, y, 0, 0, source, info);
            }
            if (target != null) {
                target.onDragEnter(dragObject, x, y, 0, 0, source, info);
            }
            current = target;
        }
        // A lift offers the drop to whatever target is under the finger; a cancelled gesture ends
        // with no target, so nothing is offered.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            endDrag(target, x, y);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            endDrag(null, x, y);
        }
        return true;
    }

    /**
     * Returns the first target in the order added that is shown and whose visible rectangle holds
     * the point, or null; every target must be a View, as each is cast.
     */
    private DropTarget findTarget(int x, int y) {
        Rect rect = new Rect();
        for (DropTarget target : targets) {
            View view = (View) target;
            if (view.isShown() && view.getGlobalVisibleRect(rect) && rect.contains(x, y)) {
                return target;
            }
        }
        return null;
    }

    private void endDrag(DropTarget target, int x, int y) {
        // A refusing target, or none, means a failed drop; a refusing target gets onDragExit
        // instead of onDrop.
        boolean dropped = target != null && target.canAcceptDrop(dragObject, x, y, 0, 0, source, info);
        if (dropped) {
            target.onDrop(dragObject, x, y, 0, 0, source, info);
        } else if (target != null) {
            target.onDragExit(dragObject, x, y, 0, 0, source, info);
        }
        // Every registered target hears that the drag ended, whether or not it was ever entered.
        for (DropTarget each : targets) {
            each.onDragEnded(dragObject, x, y, 0, 0, source, info);
        }
        dragLayer.removeView(dragObject.dragView);
        // The source gets the target, possibly null, and whether it took the drop.
        source.onDropCompleted(target, dropped);
        dragObject = null;
        current = null;
        targets.clear();
        if (listener != null) {
            listener.onDragEnd();
        }
    }

    public boolean dispatchUnhandledMove(View focused, int direction) {
        return false;
    }
}
