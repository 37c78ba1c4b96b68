/*
 * Robolectric tests for gesture navigation. GestureManageActivity switches gestures on and records
 * one drawn gesture per chosen folder, and a GestureEntry pad in the explorer's content view
 * matches a drawn stroke and opens the path saved under it. Strokes reach the views as synthetic
 * MotionEvents through draw. Saved gestures are built as Gesture objects and stored in the library
 * that GestureState.load returns. The manage activity is built from the intent the explorer
 * started, and its result is handed back with receiveResult; the explorer controller is paused and
 * resumed around it.
 */
package com.pelvorix.android.pop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.GestureManageActivity;
import com.pelvorix.android.ui.dialog.ButtonDialog;
import com.pelvorix.android.ui.guesture.GestureEntry;
import com.pelvorix.android.ui.guesture.GestureState;
import com.pelvorix.fs.FileEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {

    /** A stroke to the right, a V and a circle-ish square, in pixels. */
    private static final float[][] LINE = {{5, 50}, {30, 50}, {55, 50}, {80, 50}};
    /**
     * Points are 20 ms apart both when drawn and when built into a Gesture.
     */
    private static final float[][] VEE = {{5, 5}, {25, 45}, {45, 85}, {65, 45}, {85, 5}};
    private static final float[][] BOX = {{10, 10}, {80, 10}, {80, 80}, {10, 80}, {10, 15}};

    private File docs;
    private ActivityController<FileExplorerActivity> controller;
    private FileExplorerActivity explorer;

    @Before
    public void setUp() {
        // With the tip marked shown, no tip popup is there to take touches meant for the pad.
        AppSettings.getInstance().markActivityTipShown();
        docs = new File(Environment.getExternalStorageDirectory(), "Docs");
        new File(docs, "Sub").mkdirs();
        // The controller is kept so that tests can pause, resume and destroy this activity.
        controller = Robolectric.buildActivity(FileExplorerActivity.class).setup();
        explorer = controller.get();
        Ui.idle();
    }

    /** Draws the points as one stroke on the view, then lets the drawing fade and end. */
    private static void draw(View view, float[][] points) {
        long t = SystemClock.uptimeMillis();
        // Runs once more than there are points; the extra pass repeats the last point as
        // ACTION_UP. VEE gives DOWN, four MOVEs and UP, 20 ms apart.
        for (int i = 0; i <= points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float[] point = points[Math.min(i, points.length - 1)];
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, point[0], point[1], 0));
        }
        // Advances the main looper's clock by two seconds so that delayed work after the stroke
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static Gesture gesture(float[][] points) {
        ArrayList<GesturePoint> stroke = new ArrayList<>();
        for (int i = 0; i < points.length; i++) {
            // The index times 20 serves as the point's timestamp, in step with draw's events.
            stroke.add(new GesturePoint(points[i][0], points[i][1], i * 20));
        }
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(stroke));
        return gesture;
    }

    private GestureEntry entry() {
        // Only direct children of the content view are checked.
        ViewGroup root = (ViewGroup) explorer.getContentView();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof GestureEntry) {
                return (GestureEntry) root.getChildAt(i);
            }
        }
        throw new AssertionError("no gesture entry");
    }

    @Test
    public void addAGestureForAFolderPlaceThePadAndDrawIt() {
        shadowOf(explorer).clickMenuItem(R.string.gesture_title);
        // Paused as it would be while another activity covers it; resumed once the result is
        // delivered.
        controller.pause();
        Intent intent = shadowOf(explorer).getNextStartedActivity();
        GestureManageActivity manage = Robolectric.buildActivity(GestureManageActivity.class, intent).setup().get();
        TextView empty = manage.findViewById(R.id.empty);
        // With gestures off, the empty view shows the disabled text.
        assertEquals(manage.getString(R.string.gesture_disable_empty_text), empty.getText().toString());

        ((CheckBox) manage.findViewById(R.id.switchWidget)).performClick();
        // The switch sets both the saved setting and GestureState.enabled.
        assertTrue(AppSettings.getInstance().isGestureEnabled() && GestureState.enabled);
        assertEquals(manage.getString(R.string.gesture_manage_empty), empty.getText().toString());

        // Add: pick Docs, then draw its gesture and save it.
        shadowOf(manage).clickMenuItem(R.string.gesture_button_add);
        ButtonDialog picker = (ButtonDialog) ShadowDialog.getLatestDialog();
        ListView folders = picker.findViewById(R.id.file_chooser_list);
        for (int i = 0; i < folders.getCount(); i++) {
            // Rows of the folder picker are FileEntry items; the one named Docs is clicked.
            if ("Docs".equals(((FileEntry) folders.getItemAtPosition(i)).getName())) {
                folders.performItemClick(null, i, i);
                break;
            }
        }
        picker.findViewById(R.id.dialog_confirm).performClick();
        Ui.idle();
        ButtonDialog recorder = (ButtonDialog) ShadowDialog.getLatestDialog();
        // Save stays disabled until a gesture has been drawn.
        assertFalse(recorder.findViewById(R.id.dialog_confirm).isEnabled());
        // The recorder's drawing surface is the first child of dialog_content.
        draw(((ViewGroup) recorder.findViewById(R.id.dialog_content)).getChildAt(0), VEE);
        recorder.findViewById(R.id.dialog_confirm).performClick();
        Ui.idle();
        ListView list = manage.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(docs.getAbsolutePath(), ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.file_info)).getText().toString());

        // Set position: back in the explorer the next drag moves the pad and is saved.
        shadowOf(manage).clickMenuItem(R.string.gesture_set_position);
        // Set position finishes the manage activity. On its result the explorer shows the pad,
        // ready to be moved.
        assertTrue(manage.isFinishing());
        shadowOf(explorer).receiveResult(intent, Activity.RESULT_OK, null);
        controller.resume();
        GestureEntry pad = entry();
        assertEquals(View.VISIBLE, pad.getVisibility());
        // A 100 px drag upward from y 50 to -50 moves the pad to translationY -100. That is saved
        // as "x,y", here "0.0,-100.0".
        draw(pad, new float[][]{{50, 50}, {50, 0}, {50, -50}});
        assertEquals(-100f, pad.getTranslationY(), 0.1f);
        assertEquals("0.0,-100.0", AppSettings.getInstance().getString("gesture_position", null));
        assertEquals(explorer.getString(R.string.gesture_position_saved), ShadowToast.getTextOfLatestToast());

        // After the saved move, drawing on the pad is read as a gesture again, and VEE opens Docs.
        draw(pad, VEE);
        Ui.idle();
        assertEquals(docs.getAbsolutePath(), explorer.getCurrentPath());
    }

    @Test
    public void aDrawnGestureOpensOnlyThePathItMatches() {
        // Gestures are stored under path strings and turned on. A fresh activity then loads them
        // in place of the one torn down.
        GestureLibrary library = GestureState.load(explorer);
        library.addGesture(docs.getPath(), gesture(LINE));
        library.addGesture(new File(docs, "Sub").getPath(), gesture(VEE));
        library.save();
        AppSettings.getInstance().setGestureEnabled(true);
        controller.pause().stop().destroy();
        explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        Ui.idle();

        // The box matches neither saved gesture, so the explorer stays on HOME_PATH.
        draw(entry(), BOX);
        Ui.idle();
        assertEquals(FileExplorerActivity.HOME_PATH, explorer.getCurrentPath());
        // Drawn a little off the saved one.
        draw(entry(), new float[][]{{12, 8}, {30, 50}, {47, 80}, {66, 47}, {90, 12}});
        Ui.idle();
        assertEquals(new File(docs, "Sub").getPath(), explorer.getCurrentPath());
        // The straight line opens Docs, not Sub.
        draw(entry(), LINE);
        Ui.idle();
        assertEquals(docs.getPath(), explorer.getCurrentPath());
    }
}
