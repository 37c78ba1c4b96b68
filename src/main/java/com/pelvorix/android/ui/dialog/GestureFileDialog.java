/*
 * Lets the user draw a gesture for one path and saves it in the gesture library with the path as
 * the entry name. Save stays disabled until something is drawn. Saving removes the path's old
 * gestures before adding the new one and writing the library.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.support.v4.content.ContextCompat;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.ui.guesture.GestureState;

/**
 * Records the gesture that opens a path: the user draws it on the pad, Save keeps it in place of
 * the path's old one.
 */
public class GestureFileDialog extends ButtonDialog {

    private Gesture gesture;

    public GestureFileDialog(Context context, final String path) {
        super(context);
        setTitle(R.string.gesture_button_add);
        setMessage(context.getString(R.string.gesture_draw_for, path));
        GestureOverlayView pad = new GestureOverlayView(context);
        pad.setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.gesture_pad_height));
        pad.setBackgroundColor(ContextCompat.getColor(context, R.color.gesture_entry_bg));
        // Multiple strokes let one gesture be drawn in several lifts of the finger; each finished
        // gesture replaces the one kept before.
        pad.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_MULTIPLE);
        pad.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
            @Override
            public void onGesturePerformed(GestureOverlayView overlay, Gesture drawn) {
                gesture = drawn;
                confirmButton.setEnabled(true);
            }
        });
        setContentView(pad);
        setCancelButton(context.getString(R.string.confirm_cancel), null);
        setConfirmButton(context.getString(R.string.gesture_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GestureLibrary library = GestureState.load(getContext());
                // GestureLibrary.addGesture adds to the entry's list, so without this removal the
                // old gestures would still match the path.
                library.removeEntry(path);
                library.addGesture(path, gesture);
                library.save();
                dismiss();
            }
        });
        // Disabled last, after setConfirmButton, so gesture is never null when Save is pressed.
        confirmButton.setEnabled(false);
    }
}
