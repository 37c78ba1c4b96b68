/*
 * Exercises the explorer's multiple windows: opening and switching them, the twelve-window cap,
 * default windows configured before start, and dragging selected files onto a window tab to copy
 * them. setUp marks the tip shown and creates Music, Docs and Docs/a.txt on external storage. Most
 * tests then call start(), which builds the explorer and idles the looper. The default-window test
 * configures its windows first and starts afterwards, so the explorer opens them at launch.
 * click() presses a button on the latest dialog and idles so its effects land.
 */
package com.pelvorix.android.pop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.DefaultWindowSetting;
import com.pelvorix.android.ui.dialog.WindowListDialog;
import com.pelvorix.android.ui.drag.DragWindowView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class WindowsTest {

    /**
     * root is external storage. explorer stays null until start() runs.
     */
    private File root;
    private FileExplorerActivity explorer;

    @Before
    public void setUp() throws IOException {
        AppSettings.getInstance().markActivityTipShown();
        root = Environment.getExternalStorageDirectory();
        new File(root, "Music").mkdirs();
        new File(root, "Docs").mkdirs();
        new File(root, "Docs/a.txt").createNewFile();
    }

    private void start() {
        explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        Ui.idle();
    }

    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        Ui.idle();
    }

    @Test
    public void newWindowsSwitchCloseAndStopAtTwelve() {
        start();
        ((ViewGroup) explorer.findViewById(R.id.switcher)).getChildAt(0).performClick();
        click(R.id.multiwindow_new);
        ListView places = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getChildAt(0);
        places.performItemClick(null, 0, 0);
        Ui.idle();
        assertEquals(2, explorer.getWindowListManager().getCount());
        assertEquals(1, explorer.getWindowListManager().getCurrentIndex());
        assertEquals(FileExplorerActivity.HOME_PATH, explorer.getCurrentPath());
        explorer.switchWindow(0);
        assertEquals(0, explorer.getWindowListManager().getCurrentIndex());
        // Ten more windows bring the count to twelve, so one more request shows the max-count
        // toast instead of opening a window.
        for (int i = 2; i < 12; i++) {
            explorer.openWindow(FileExplorerActivity.HOME_PATH);
        }
        explorer.showWindowSwitcher();
        click(R.id.multiwindow_new);
        assertEquals(explorer.getString(R.string.toast_max_window_count), ShadowToast.getTextOfLatestToast());

        explorer.showWindowSwitcher();
        // Close all asks for confirmation first. After it, one window is left.
        click(R.id.multiwindow_closeall);
        click(R.id.dialog_confirm);
        assertEquals(1, explorer.getWindowListManager().getCount());
    }

    @Test
    public void defaultWindowsOpenOnStartAndRefuseDuplicates() {
        // The dialog sits on an activity that was only created and starts with empty maps, so it
        // holds nothing but what this test adds.
        WindowListDialog dialog = new WindowListDialog(Robolectric.buildActivity(DefaultWindowSetting.class).get(),
                new HashMap<String, String>(), new HashMap<String, Integer>());
        assertTrue(dialog.addWindow(new File(root, "Music").getAbsolutePath()));
        // The same path with a trailing slash counts as a duplicate and shows the window-exists
        // toast.
        assertFalse(dialog.addWindow(new File(root, "Music").getAbsolutePath() + "/"));
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.msg_window_exists),
                ShadowToast.getTextOfLatestToast());
        // Music plus w1 to w11 make twelve accepted entries, and w12 is refused.
        for (int i = 1; i < 12; i++) {
            assertTrue(dialog.addWindow(root.getAbsolutePath() + "/w" + i));
        }
        assertFalse(dialog.addWindow(root.getAbsolutePath() + "/w12"));

        start();
        // The home window and the first eleven default ones: twelve at most.
        assertEquals(12, explorer.getWindowListManager().getCount());
        assertEquals(0, explorer.getWindowListManager().getCurrentIndex());
        // Default windows follow home in the order they were added, so Music sits at index 1.
        assertEquals(new File(root, "Music").getAbsolutePath(), explorer.getWindowListManager().getItem(1).getPath());
    }

    @Test
    public void draggingSelectedFilesOntoAWindowCopiesThemThere() {
        start();
        explorer.openWindow(new File(root, "Music").getAbsolutePath());
        explorer.switchWindow(0);
        explorer.openPath(new File(root, "Docs").getAbsolutePath());
        Ui.idle();
        Ui.tap(explorer, "a.txt", true);
        Ui.tap(explorer, "a.txt", true);
        View bar = explorer.findViewById(R.id.drag_windows);
        // The drag bar holds one view per window. Child 0 is the window currently shown and child
        // 1 is the Music window.
        DragWindowView target = (DragWindowView) ((ViewGroup) bar).getChildAt(1);
        assertTrue(target.canAcceptDrop(null, 0, 0, 0, 0, null, null));
        DragWindowView own = (DragWindowView) ((ViewGroup) bar).getChildAt(0);
        // Dropping onto the window already shown copies nothing.
        own.onDrop(null, 0, 0, 0, 0, null, explorer.getCurrentView().getSelectedFiles());
        assertFalse(new File(root, "Music/a.txt").exists());

        target.onDrop(null, 0, 0, 0, 0, null, explorer.getCurrentView().getSelectedFiles());
        Ui.idle();
        // The drop onto the Music window asks for confirmation before copying.
        click(R.id.dialog_confirm);
        assertTrue(new File(root, "Music/a.txt").exists());
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP on the content view ends the drag, and the bar is removed from the layout.
        explorer.getContentView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(null, explorer.findViewById(R.id.drag_windows));
    }
}
