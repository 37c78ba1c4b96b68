/*
 * Robolectric tests for the finder. A floating button on folder pages opens a popup sheet of
 * labelled filter cells, and OK searches the storage and lists the matches on a page at
 * FinderEntry.PATH. setUp writes files of chosen sizes and ages under the storage root and opens
 * the explorer there. The first-run tip is left enabled, so a tip popup is showing when each test
 * starts. The helpers find cells by their label text inside the sheet's RecyclerView after forcing
 * a layout, and find(labels) resets the sheet before tapping, so every search starts from no
 * choices. All popup access goes through the application's latest popup window, so the popup
 * opened last is the one acted on.
 */
package com.pelvorix.android.pop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.fs.FinderEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FinderTest {

    /**
     * 86,400,000 ms. Being long, it keeps daysAgo * DAY in long arithmetic: 400 days is
     * 34,560,000,000 ms, beyond the int range.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final int KB = 1024;
    private File root;
    private FileExplorerActivity explorer;

    @Before
    public void setUp() throws IOException {
        root = Environment.getExternalStorageDirectory();
        // Fixtures: new.jpg 200 KB today, old.jpg 2 MB 100 days old, song.mp3 50 KB 3 days,
        // app.apk 20 MB 10 days, note.txt 5 KB 400 days, and .draft.txt 1 KB today, hidden by its
        // leading dot.
        write("DCIM/Camera/new.jpg", 200 * KB, 0);
        write("DCIM/Camera/old.jpg", 2048 * KB, 100);
        write("Download/song.mp3", 50 * KB, 3);
        write("Download/Bluetooth/app.apk", 20 * 1024 * KB, 10);
        write("Docs/note.txt", 5 * KB, 400);
        write("Docs/.draft.txt", KB, 0);
        explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath(root.getAbsolutePath());
        Ui.idle();
    }

    /**
     * Fills the file with size zero bytes, then sets its modified time daysAgo days before now.
     */
    private void write(String path, int size, int daysAgo) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        file.setLastModified(System.currentTimeMillis() - daysAgo * DAY);
    }

    private static PopupWindow popup() {
        // The latest popup shown anywhere in the application, whether the tip or the finder sheet.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the page's floating button; the sheet opens from the choices kept so far. */
    private void openSheet() {
        // The button belongs to the current page's view, not to the activity layout.
        explorer.getCurrentView().getView().findViewById(R.id.finder_floating_button).performClick();
        Ui.idle();
        assertTrue(popup().isShowing());
    }

    private static void sheetClick(int id) {
        popup().getContentView().findViewById(id).performClick();
        Ui.idle();
    }

    /** The cell of a label, with all the sheet's groups laid out. */
    private static TextView cell(String label) {
        // A RecyclerView binds rows only when laid out. A 480 by 4000 layout makes room for every
        // group, and dropping the animator applies changes at once.
        RecyclerView groups = popup().getContentView().findViewById(R.id.finder_popview_recycler_view);
        groups.setItemAnimator(null);
        groups.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        groups.layout(0, 0, 480, 4000);
        TextView found = find(groups, label);
        if (found == null) {
            throw new AssertionError(label + " is not in the sheet");
        }
        return found;
    }

    /**
     * Depth-first search that returns the first TextView whose text equals label exactly, or null.
     */
    private static TextView find(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view that takes a cell's taps: an app cell's is its check box. */
    private static View target(String label) {
        TextView cell = cell(label);
        // A label without its own click listener hands taps to the first child of its parent.
        return cell.hasOnClickListeners() ? cell : ((ViewGroup) cell.getParent()).getChildAt(0);
    }

    private static void tapCells(String... labels) {
        for (String label : labels) {
            target(label).performClick();
            Ui.idle();
        }
    }

    private static boolean isChecked(String label) {
        View cell = target(label);
        // Check boxes report their checked state; the other cells show a choice through
        // isSelected.
        return cell instanceof CompoundButton ? ((CompoundButton) cell).isChecked() : cell.isSelected();
    }

    private void find(String... labels) {
        // Reset comes first, so choices kept from an earlier sheet never leak into this search.
        openSheet();
        sheetClick(R.id.finder_bottom_reset_tv);
        tapCells(labels);
        sheetClick(R.id.finder_bottom_ok_tv);
    }

    /** The top of a view in the window, or with below, its bottom. */
    private static int windowY(View view, boolean below) {
        // y is the second entry from getLocationInWindow; below adds the height to give the bottom
        // edge.
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        return xy[1] + (below ? view.getHeight() : 0);
    }

    @Test
    public void buttonAndBackupBannerStayAboveTheBottomBar() {
        View decor = explorer.getWindow().getDecorView();
        // Lays the window out at 480 by 800 so that the views have real positions to compare.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        View page = explorer.getCurrentView().getView();
        int barTop = windowY(explorer.findViewById(R.id.bottom_bar), false);
        // The page's tv_action view must end at or above the top of the bottom bar.
        assertTrue(windowY(page.findViewById(R.id.tv_action), true) <= barTop);
        assertTrue(windowY(page.findViewById(R.id.finder_floating_button), true)
                <= windowY(page.findViewById(R.id.fl_root), false));
    }

    @Test
    public void floatingButtonOpensTheSheetOnFolderPagesOnly() {
        openSheet();
        // The sheet's own floating button closes it. So does a tap on the sheet's background
        // below.
        sheetClick(R.id.finder_popview_floating_button);
        assertFalse(popup().isShowing());
        openSheet();
        popup().getContentView().performClick();
        Ui.idle();
        assertFalse(popup().isShowing());

        explorer.openPath("pic://");
        Ui.idle();
        assertNull(explorer.getCurrentView().getView().findViewById(R.id.finder_floating_button));
    }

    @Test
    public void okListsTheMatchesOnTheStorageAndBackReturns() {
        // Closes the first-run tip so that the sheet becomes the latest popup.
        popup().getContentView().performClick();
        // Camera matches both pictures in DCIM/Camera and opens the results page titled Finder.
        find("Camera");
        assertEquals(FinderEntry.PATH, explorer.getCurrentPath());
        assertEquals("Finder", explorer.getTitle().toString());
        assertEquals(Arrays.asList("new.jpg", "old.jpg"), Ui.listedNames(explorer));
        // Page count before re-filtering; searching again from the results page must reuse that
        // page rather than push another.
        int pages = explorer.explorerViews.size();

        openSheet();
        // Camera is still chosen here, since no reset was done. Adding Today leaves only new.jpg,
        // written 0 days ago.
        tapCells("Today");
        sheetClick(R.id.finder_bottom_ok_tv);
        assertEquals(pages, explorer.explorerViews.size());
        assertEquals(Collections.singletonList("new.jpg"), Ui.listedNames(explorer));

        explorer.onBackPressed();
        Ui.idle();
        assertEquals(root.getAbsolutePath(), explorer.getCurrentPath());
    }

    @Test
    public void tipShowsOnceAndATapClosesIt() {
        // setUp never marks the tip shown, so it is already up. One tap closes it for good and
        // turns the setting off.
        PopupWindow tip = popup();
        assertTrue(tip.isShowing());
        assertEquals(explorer.getString(R.string.finder_tip), find(tip.getContentView(), explorer.getString(R.string.finder_tip)).getText().toString());
        tip.getContentView().performClick();
        assertFalse(tip.isShowing());
        assertFalse(AppSettings.getInstance().isActivityTipEnabled());

        explorer.openPath(new File(root, "Docs").getAbsolutePath());
        Ui.idle();
        // Opening another folder shows no new popup; the latest one is still the same tip.
        assertSame(tip, popup());
    }

    @Test
    public void eachGroupSelectsAsItsRuleSaysAndResetClearsAll() {
        openSheet();
        sheetClick(R.id.finder_bottom_reset_tv);
        tapCells("Today", "Last 7 days", "Under 100 KB", "Pictures", "Music", "Camera", "Downloads");
        // The time cells allow one choice: Last 7 days replaced Today. Type and location cells
        // keep several choices at once.
        assertFalse(isChecked("Today"));
        assertTrue(isChecked("Last 7 days") && isChecked("Under 100 KB"));
        assertTrue(isChecked("Pictures") && isChecked("Music") && isChecked("Camera") && isChecked("Downloads"));
        // Tapping a chosen cell again clears it.
        tapCells("Last 7 days", "Music");
        assertFalse(isChecked("Last 7 days") || isChecked("Music"));

        // Folders have no type: the Type cells are off while the option is checked.
        tapCells("Folders instead of files", "Videos");
        assertFalse(cell("Videos").isEnabled());
        assertFalse(isChecked("Videos"));
        tapCells("Folders instead of files");
        assertTrue(cell("Videos").isEnabled());

        // Cancel drops the edits, so the reopened sheet shows none of the cells tapped since the
        // reset.
        sheetClick(R.id.finder_bottom_cancel_tv);
        openSheet();
        assertFalse(isChecked("Pictures") || isChecked("Under 100 KB"));
        tapCells("Pictures", "Hidden files");
        // Reset clears both a type cell and the Hidden files option.
        sheetClick(R.id.finder_bottom_reset_tv);
        assertFalse(isChecked("Pictures") || isChecked("Hidden files"));
    }

    @Test
    public void combinedFiltersNarrowTheList() {
        find("Under 100 KB");
        // Only the 5 KB and 50 KB files are under 100 KB. new.jpg is 200 KB, and the 1 KB
        // .draft.txt is hidden.
        assertEquals(Arrays.asList("note.txt", "song.mp3"), Ui.listedNames(explorer));
        find("Under 100 KB", "Hidden files");
        assertEquals(Arrays.asList(".draft.txt", "note.txt", "song.mp3"), Ui.listedNames(explorer));
        // Music and APKs add to each other, while time and location narrow the list. song.mp3 (3
        // days) and app.apk (10 days) are both in Download.
        find("Last 30 days", "Downloads", "Music", "APKs");
        assertEquals(Arrays.asList("app.apk", "song.mp3"), Ui.listedNames(explorer));
        // Of the Download files only app.apk, at 20 MB, falls in 10 to 100 MB.
        find("Last 30 days", "Downloads", "10 – 100 MB");
        assertEquals(Collections.singletonList("app.apk"), Ui.listedNames(explorer));
        // A folder's size is that of its files.
        find("Folders instead of files", "1 – 10 MB");
        // Camera and DCIM each hold 200 KB + 2048 KB = 2248 KB, inside 1 to 10 MB. Download holds
        // over 20 MB and Docs 6 KB.
        assertEquals(Arrays.asList("Camera", "DCIM"), Ui.listedNames(explorer));
        // note.txt is 400 days old and .draft.txt is hidden, so neither is listed.
        find("Last year", "Documents");
        assertEquals(Collections.<String>emptyList(), Ui.listedNames(explorer));
    }
}
