/*
 * Test helpers that drive the file explorer's list under Robolectric. idle drains the main looper
 * again and again while giving background threads time to post back. list forces a fixed-size
 * layout so the RecyclerView creates its rows. listedNames and tap then read or click those rows
 * by their file_name text, and tap ends with idle so the click's effects have run before the
 * caller asserts.
 */
package com.pelvorix.android.pop.view;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;

import java.util.ArrayList;
import java.util.List;

/** What the tests do on the explorer's screens. */
final class Ui {

    /** Lets the app's background work end and its posts run. */
    static void idle() {
        // Twenty rounds of drain then 20 ms sleep: a result posted by a background thread after
        // one drain is run by the next, giving such work roughly 400 ms in all.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // On interrupt it returns at once and skips the final drain.
                return;
            }
        }
        // The last drain runs whatever was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(FileExplorerActivity explorer) {
        // A RecyclerView has no child rows until it is measured and laid out, so this exact
        // 480x4000 pass binds every row that fits, and only those rows are ever seen by the
        // helpers below.
        RecyclerView list = explorer.getCurrentView().getView().findViewById(R.id.explorer_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    static List<String> listedNames(FileExplorerActivity explorer) {
        RecyclerView list = list(explorer);
        List<String> names = new ArrayList<>();
        // Children are the bound rows, not adapter items, so a name laid out past the 4000 px
        // height is not counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.file_name)).getText().toString());
        }
        return names;
    }

    /** The listed row of a name, tapped or long-pressed. */
    static void tap(FileExplorerActivity explorer, String name, boolean longPress) {
        RecyclerView list = list(explorer);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.file_name)).getText().toString())) {
                if (longPress) {
                    row.performLongClick();
                } else {
                    row.performClick();
                }
                idle();
                return;
            }
        }
        // No row with that exact text fails the test here rather than clicking nothing.
        throw new AssertionError(name + " is not listed");
    }
}
