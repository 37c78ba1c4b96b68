/*
 * The explorer builds the pad at a fixed size, at the end edge and vertically centred, then shifts
 * it by the saved translation. Gestures, which may have several strokes, go to GestureState.match,
 * and a matched path opens as a folder or a file. In position mode, dispatchTouchEvent skips
 * gesture handling: moves shift the pad by the raw pointer step, and the lift saves the place and
 * leaves the mode, so one drag moves it once.
 */
package com.pelvorix.android.ui.guesture;

import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import java.io.File;

/**
 * The explorer's gesture pad: a small square over the pages on which a saved gesture is drawn to
 * open its path. In position mode a drag moves it instead, and its place is saved.
 */
public class GestureEntry extends GestureOverlayView implements GestureOverlayView.OnGesturePerformedListener {

    private static final String KEY_POSITION = "gesture_position";
    private final FileExplorerActivity explorer;
    private boolean positionMode;
    private float lastX;
    private float lastY;

    public GestureEntry(FileExplorerActivity explorer) {
        super(explorer);
        this.explorer = explorer;
        int size = getResources().getDimensionPixelSize(R.dimen.gesture_entry_size);
        setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL));
        setBackgroundColor(ContextCompat.getColor(explorer, R.color.gesture_entry_bg));
        setGestureStrokeType(GESTURE_STROKE_TYPE_MULTIPLE);
        addOnGesturePerformedListener(this);
        // Saved as the offset from the default place.
        String[] position = AppSettings.getInstance().getString(KEY_POSITION, "0,0").split(",");
        // Without a stored value the pad sits at 0,0, its default place; a stored value must hold
        // two comma-separated floats.
        setTranslationX(Float.parseFloat(position[0]));
        setTranslationY(Float.parseFloat(position[1]));
        refresh();
    }

    /** Shows the pad while gestures are on. */
    public void refresh() {
        setVisibility(GestureState.enabled ? VISIBLE : GONE);
    }

    /** The next drag moves the pad; its place is saved when the finger lifts. */
    public void setPositionMode(boolean on) {
        positionMode = on;
        if (on) {
            Toast.makeText(explorer, R.string.gesture_position_hint, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!positionMode) {
            return super.dispatchTouchEvent(event);
        }
        // Raw screen positions are used because positions relative to the pad would shift as the
        // pad moves. lastX and lastY are set after every event, the down included, so a move from
        // raw x 100 to 130 shifts the pad 30 px right.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            setTranslationX(getTranslationX() + event.getRawX() - lastX);
            setTranslationY(getTranslationY() + event.getRawY() - lastY);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            positionMode = false;
            // Written from the floats' string forms in the x,y shape the constructor splits.
            AppSettings.getInstance().putString(KEY_POSITION, getTranslationX() + "," + getTranslationY());
            Toast.makeText(explorer, R.string.gesture_position_saved, Toast.LENGTH_SHORT).show();
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        return true;
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        String path = GestureState.match(explorer, gesture);
        if (path == null) {
            return;
        }
        // Paths that are not folders, ones that no longer exist included, go to openFile with the
        // file's name.
        if (new File(path).isDirectory()) {
            explorer.openPath(path);
        } else {
            explorer.openFile(new File(path).getName(), path);
        }
    }
}
