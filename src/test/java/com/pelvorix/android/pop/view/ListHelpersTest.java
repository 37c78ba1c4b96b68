/*
 * Robolectric tests for list helpers in FileExplorerActivity: dividers in a folder list, a bottom
 * bar whose AddressBarBottomBehavior hides it at the list's top, and the full-width categories
 * header on the file-send grid. layout forces a 480 by 800 window so the RecyclerViews create and
 * place rows, and drag feeds a whole touch sequence, then idles and lays out again so that
 * visibility changes can be read.
 */
package com.pelvorix.android.pop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.common.FileRecord;
import app.common.HistoryManager;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.ui.recycler.AddressBarBottomBehavior;
import com.pelvorix.android.ui.recycler.DividerDecoration;
import com.pelvorix.android.ui.topclassify.ClassifyFolder;
import com.pelvorix.android.util.PathUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ListHelpersTest {

    private File root;
    private FileExplorerActivity explorer;

    @Before
    public void setUp() {
        AppSettings.getInstance().markActivityTipShown();
        root = Environment.getExternalStorageDirectory();
        explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        Ui.idle();
    }

    /**
     * Views get no size until measured and laid out here.
     */
    private void layout() {
        View decor = explorer.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }

    /** A finger dragged down the view by dy pixels (up when negative). */
    private void drag(View view, int dy) {
        // A down at (200, 400), ten moves each dy/10 further and 50 ms apart, then an up at 600
        // ms. For dy = -300 each step moves 30 px up.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 400, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 200, 400 + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 200, 400 + dy, 0));
        // Runs queued work, including any bar animation, then lays the window out with its new
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        layout();
    }

    @Test
    public void folderListHasDividersAndTheBottomBarHidesAtItsTop() throws IOException {
        // Forty folders are more than one 800 px screen holds, so the list can scroll.
        for (int i = 0; i < 40; i++) {
            new File(root, "Many/f" + i).mkdirs();
        }
        explorer.openPath(new File(root, "Many").getAbsolutePath());
        Ui.idle();
        layout();
        RecyclerView list = explorer.findViewById(R.id.explorer_list);
        assertTrue(list.getItemDecorationAt(0) instanceof DividerDecoration);
        View row = list.getChildAt(0);
        // The divider adds 1 px below each row, seen as the gap between the decorated bottom and
        // the view's bottom.
        assertEquals(1, list.getLayoutManager().getDecoratedBottom(row) - row.getBottom());

        View bar = explorer.findViewById(R.id.bottom_bar);
        assertTrue(((CoordinatorLayout.LayoutParams) bar.getLayoutParams()).getBehavior() instanceof AddressBarBottomBehavior);
        // Scrolling away from the top keeps the bar visible. The 600 px drag back reaches the top
        // and hides it, and leaving the top again shows it.
        drag(list, -300);
        assertEquals(View.VISIBLE, bar.getVisibility());
        drag(list, 600);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        drag(list, -300);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void senderCategoryGridHasTheCategoriesHeader() throws IOException {
        File sent = new File(root, "DCIM/p.jpg");
        sent.getParentFile().mkdirs();
        sent.createNewFile();
        // A record of type TYPE_SENT for a real picture, so that the file-send page has a category
        // to show.
        HistoryManager.getInstance().addRecord(new FileRecord(sent.getPath(), System.currentTimeMillis(), "Peer", HistoryManager.TYPE_SENT));
        explorer.openPath(PathUtils.FILE_SEND_SCHEME);
        Ui.idle();
        // Opens the Pictures category of the send history.
        explorer.getCurrentView().navigateTo(new ClassifyFolder(2, "Pictures"));
        Ui.idle();
        RecyclerView grid = explorer.getCurrentView().getView().findViewById(R.id.recyclerview_classify);
        // Lays the grid out in a 480 by 3000 area so that the header and the following cells are
        // bound.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 3000);
        // Position 0 is the header. It spans the whole 480 px width, and position 1, a file cell,
        // follows it.
        View header = grid.getLayoutManager().findViewByPosition(0);
        assertEquals("All categories", ((TextView) header.findViewById(R.id.tv_all)).getText().toString());
        assertEquals(480, header.getWidth());
        assertTrue(grid.getLayoutManager().findViewByPosition(1) != null);

        // Four cells a row; the switch opens the second.
        ViewGroup cells = header.findViewById(R.id.exlayout);
        // The second row of category cells stays GONE until the switch is tapped.
        assertEquals(View.GONE, cells.getChildAt(1).getVisibility());
        header.findViewById(R.id.layout_switch).performClick();
        assertEquals(View.VISIBLE, cells.getChildAt(1).getVisibility());
        ((ViewGroup) cells.getChildAt(0)).getChildAt(1).performClick();
        Ui.idle();
        assertEquals("music://", explorer.getCurrentPath());
    }
}
