/*
 * Tests storage analysis, the app manager and the disk analyzer entry through
 * FileExplorerActivity, on Robolectric's external storage. setUp writes seven files of known sizes
 * and byte fills and registers file system stats for the storage root, so counts, sizes,
 * duplicates and occupancy have fixed expected values. Helpers lay out the current page at a fixed
 * size so its lists build their rows, then read texts or tap rows by text; pick reaches a category
 * popup through reflection. Analysis runs in the background, so tests loop until AnalysisCtrl
 * reports it has stopped.
 */
package com.pelvorix.android.pop.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.common.StatisticsReader;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.app.analysis.AnalysisScene;
import com.pelvorix.android.pop.view.utils.AppUpdateSource;
import com.pelvorix.android.update.StoreUpdateServer;
import com.pelvorix.android.view.AnalysisPage;
import com.pelvorix.android.view.AppCategoryView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {

    private File root;
    private FileExplorerActivity explorer;

    @Before
    public void setUp() throws IOException {
        root = Environment.getExternalStorageDirectory();
        // a.jpg and b.jpg hold the same 3000 bytes of fill 1, so they are duplicates. c.jpg has
        // the same size but fill 2, so it is not. Together the files take 3 × 3000 + 5000 + 20000
        // + 700 + 50 = 34750 bytes.
        write("DCIM/a.jpg", 3000, 1);
        write("DCIM/b.jpg", 3000, 1);
        write("DCIM/c.jpg", 3000, 2);
        write("Music/song.mp3", 5000, 0);
        write("Docs/big.pdf", 20000, 0);
        write("Docs/pack.zip", 700, 0);
        write("other.bin", 50, 0);
        // 1000 blocks, of which 400 are free and 400 available, so 600 count as used. These give
        // the "2.3 MB / 3.9 MB" the app manager shows.
        ShadowStatFs.registerStats(root, 1000, 400, 400);
        explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        Ui.idle();
    }

    private void write(String name, int size, int fill) throws IOException {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] data = new byte[size];
            Arrays.fill(data, (byte) fill);
            out.write(data);
        }
    }

    /**
     * A RecyclerView creates no child rows until it is measured and laid out, so every lookup
     * below goes through this fixed 480 × 4000 pass.
     */
    private View page() {
        View view = explorer.getCurrentView().getView();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
        return view;
    }

    /** The texts a view shows, in order. */
    private static List<String> texts(View view) {
        // Walks depth first, each view before its children, so the order follows the layout. Only
        // TextViews are checked for visibility; children of a hidden group are still visited.
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private List<String> list(int id) {
        RecyclerView list = page().findViewById(id);
        return texts(list);
    }

    /** Waits for the running analysis to end. */
    private static void finish() {
        // Stops after 50 rounds so a stuck analysis cannot hang the test; if it is still running,
        // the caller's assertions fail instead.
        for (int i = 0; i < 50 && AnalysisCtrl.getInstance().isAnalyzing(); i++) {
            Ui.idle();
        }
    }

    /** Taps the row of a list that shows the text. */
    private void tapRow(int listId, String text) {
        // A row matches when the text appears anywhere inside it. When no row holds the text, an
        // AssertionError is thrown.
        ViewGroup list = page().findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                Ui.idle();
                return;
            }
        }
        throw new AssertionError(text + " is not listed");
    }

    private void tapHomeTile() {
        // The home list also needs a layout pass before findViewByPosition(0) returns the first
        // block, which holds the analysis button.
        RecyclerView home = explorer.findViewById(R.id.homePageContentView);
        home.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        home.layout(0, 0, 480, 2000);
        home.getLayoutManager().findViewByPosition(0).findViewById(R.id.home_block_item_analysis_btn).performClick();
    }

    /** Picks a label in the page's category popup. */
    private void pick(String field, int anchor, String label) throws Exception {
        // A PopupWindow is not part of the activity's view tree, so the private field named by
        // field is read from the current view to reach the popup's ListView. Rows are built from
        // the adapter with no recycled view and clicked by position, with the position also used
        // as the id.
        page().findViewById(anchor).performClick();
        Field popupField = explorer.getCurrentView().getClass().getDeclaredField(field);
        popupField.setAccessible(true);
        ListView list = ((PopupWindow) popupField.get(explorer.getCurrentView())).getContentView().findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (label.equals(((TextView) row).getText().toString())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError(label + " is not offered");
    }

    @Test
    public void homeTileAnalysesTheStorageStepByStep() throws Exception {
        tapHomeTile();
        assertTrue(explorer.getCurrentView() instanceof AnalysisPage);
        // While the analysis runs, the loading panel lists the four steps in order and shows its
        // progress bar; after finish() the panel is gone.
        List<String> steps = list(R.id.analysis_loading_popview_lst);
        assertEquals(Arrays.asList("Scanning files", "Sorting files by type", "Finding the largest files",
                "Finding duplicate files"), steps);
        assertEquals(View.VISIBLE, page().findViewById(R.id.analysis_loading_popview_item_progressbar).getVisibility());
        finish();
        assertEquals(View.GONE, page().findViewById(R.id.analysis_loading_popview_rlt_loading).getVisibility());
        assertEquals("Internal storage analysis", ((TextView) page().findViewById(R.id.tv_analysis_catgory)).getText().toString());
        List<String> results = list(R.id.recyclerview);
        // The "Largest files" header sits two texts before big.pdf, with a summary line between
        // them. The duplicates card shows 2 files of 6000 bytes in all, 6000 / 1024 ≈ 5.9 KB, and
        // 3000 / 1024 ≈ 2.9 KB for each file.
        assertEquals("Largest files", results.get(results.indexOf("big.pdf") - 2));
        int duplicates = results.indexOf("Duplicate files");
        assertEquals(Arrays.asList("2 files, 5.9 KB", "a.jpg", "2.9 KB", "b.jpg", "2.9 KB"), results.subList(duplicates + 1, duplicates + 6));

        // The popup analyses another category on the same page.
        pick("categoryPopup", R.id.ll_analysis_catgory_content, "Music");
        finish();
        assertEquals("Music", ((TextView) page().findViewById(R.id.tv_title)).getText().toString());
        results = list(R.id.recyclerview);
        // Music holds only song.mp3: 5000 / 1024 ≈ 4.9 KB.
        assertEquals(Arrays.asList("Largest files", "1 file, 4.9 KB", "song.mp3", "4.9 KB"), results.subList(0, 4));

        // Leaving a running analysis stops it; a finished one is shown again when asked for.
        pick("categoryPopup", R.id.ll_analysis_catgory_content, "Documents");
        // The Documents run is still going right after the pick. Once cancelled by the back press,
        // it does not count as finished.
        assertTrue(AnalysisCtrl.getInstance().isAnalyzing());
        explorer.onBackPressed();
        assertFalse(AnalysisCtrl.getInstance().isAnalyzing());
        Ui.idle();
        assertFalse(AnalysisCtrl.getInstance().isAnalysisFinished());
        // A full run is made and then left. Tapping the tile again shows its results at once,
        // without finish(), and tapping a result row starts a viewer for that file.
        tapHomeTile();
        finish();
        explorer.onBackPressed();
        tapHomeTile();
        assertEquals(View.VISIBLE, page().findViewById(R.id.analysis_container).getVisibility());
        assertTrue(list(R.id.recyclerview).contains("big.pdf"));
        tapRow(R.id.recyclerview, "big.pdf");
        assertTrue(shadowOf(explorer).getNextStartedActivity().getData().toString().endsWith("big.pdf"));
    }

    @Test
    public void analysisFillsTheStatisticsByType() {
        tapHomeTile();
        finish();
        StatisticsReader reader = new StatisticsReader();
        assertEquals(Pair.create(3, 9000L), reader.queryByType(1));
        assertEquals(Pair.create(1, 700L), reader.queryByType(5));
        assertEquals(Pair.create(0, 0L), reader.queryByType(42));
        assertEquals(Pair.create(7, 34750L), reader.queryGenericStatistics());
        assertEquals(Pair.create(1, 20000L), reader.queryAllMedia(null).get("book://"));
        reader.close();
        // Occupancy comes from the registered stats, 600 used blocks, not from the files written.
        // In the card, Pictures shows 9000 / 1024 ≈ 8.8 KB and Documents 20000 / 1024 ≈ 19.5 KB.
        long used = 600L * ShadowStatFs.BLOCK_SIZE;
        assertEquals(used, StatisticsReader.getFilesystemOccupancy(root.getAbsolutePath()));
        List<String> card = list(R.id.recyclerview);
        assertEquals(Arrays.asList("Space by file type", "7 files, 2.3 MB", "Pictures", "3 files, 8.8 KB",
                "Music", "1 file, 4.9 KB", "Documents", "1 file, 19.5 KB", "Archives", "1 file, 700 B",
                "Other files", "1 file, 50 B", "System and apps", "2.3 MB"), card.subList(0, 14));
        tapRow(R.id.recyclerview, "Pictures");
        assertEquals("pic://", explorer.getCurrentPath());
    }

    private void install(String pkg, String label, int flags, int version) throws Exception {
        // Writes a 2048-byte file as the package's sourceDir and registers the PackageInfo with
        // the shadow PackageManager. It also adds a main activity with a launcher filter, so the
        // app can be listed, sized and launched.
        File apk = new File(explorer.getFilesDir(), pkg + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[2048]);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(explorer.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(explorer.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(explorer.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Idles until the explorer lists these names, as after an answer from the update server. */
    private void waitForListing(List<String> names) {
        // Ends after 20 rounds even when the listing never matches; the caller's assertion then
        // reports the difference.
        for (int i = 0; i < 20 && !Ui.listedNames(explorer).equals(names); i++) {
            Ui.idle();
        }
    }

    private String text(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    @Test
    public void appManagerListsAppsByCategoryAndUpdates() throws Exception {
        // Notes is a user app and Clock carries FLAG_SYSTEM, so each appears in only one of the
        // User apps and System apps categories.
        install("com.test.notes", "Notes", 0, 1);
        install("com.test.clock", "Clock", ApplicationInfo.FLAG_SYSTEM, 1);
        shadowOf(explorer).clickMenuItem(R.string.app_manager);
        Ui.idle();
        assertTrue(explorer.getCurrentView() instanceof AppCategoryView);
        assertTrue(Ui.listedNames(explorer).contains("Notes"));
        assertFalse(Ui.listedNames(explorer).contains("Clock"));
        assertEquals("User apps", text(R.id.tv_app_catgory));
        assertEquals("2.3 MB / 3.9 MB", text(R.id.analysis_storage_size));
        Ui.tap(explorer, "Notes", false);
        assertEquals("com.test.notes", shadowOf(explorer).getNextStartedActivity().getComponent().getPackageName());

        pick("categoryPopup", R.id.ll_app_catgory_content, "System apps");
        Ui.idle();
        assertEquals("System apps", text(R.id.tv_app_catgory));
        assertTrue(Ui.listedNames(explorer).contains("Clock"));
        assertFalse(Ui.listedNames(explorer).contains("Notes"));
        assertEquals(1, explorer.getCurrentView().getMode());
        pick("categoryPopup", R.id.ll_app_catgory_content, "APK files");
        Ui.idle();
        assertEquals("APK files", text(R.id.tv_app_catgory));
        assertEquals(7, explorer.getCurrentView().getMode());

        // Updates: no server is a network error; then the server's answer decides.
        pick("categoryPopup", R.id.ll_app_catgory_content, "Updates");
        Ui.idle();
        // With no update server set, the Updates list shows the network error.
        assertEquals(explorer.getString(R.string.upgrade_net_error), text(R.id.explorer_empty));
        StoreUpdateServer server = new StoreUpdateServer();
        // Version 2 is above the installed 1, so Notes is listed. Publishing 1 later matches the
        // installed version, which leaves the list empty with the not-found text.
        server.publish("com.test.notes", 2);
        explorer.getSharedPreferences("app_settings", 0).edit().putString(AppUpdateSource.KEY_SERVER,
                server.getUrl()).commit();
        try {
            explorer.refresh();
            waitForListing(Arrays.asList("Notes"));
            assertEquals(Arrays.asList("Notes"), Ui.listedNames(explorer));
            server.publish("com.test.notes", 1);
            explorer.refresh();
            waitForListing(new ArrayList<String>());
            assertEquals(explorer.getString(R.string.app_update_notfound), text(R.id.explorer_empty));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            server.stop();
        }

        // The header's analyse button analyses the category shown.
        pick("categoryPopup", R.id.ll_app_catgory_content, "User apps");
        Ui.idle();
        page().findViewById(R.id.address_bar_analysis_btn).performClick();
        finish();
        assertTrue(explorer.getCurrentView() instanceof AnalysisPage);
        // Analysis started from the app list works on the "Apps" category and lists the installed
        // Notes.
        assertEquals("Apps", text(R.id.tv_analysis_catgory));
        assertTrue(list(R.id.recyclerview).contains("Notes"));
    }

    @Test
    public void diskAnalyzerStartsWhenInstalledElsePromotesIt() throws Exception {
        tapHomeTile();
        finish();
        // While the analyzer package is not installed, the menu item opens a dialog. Its download
        // button dismisses it and starts ACTION_VIEW on the store page for that package; the close
        // icon only dismisses it.
        shadowOf(explorer).clickMenuItem(R.string.disk_analyzer);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.download_disk_analyzer_btn).performClick();
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(explorer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith(
                "https://play.google.com/store/apps/details?id=com.storage.space.es.diskanalyzer&"));
        shadowOf(explorer).clickMenuItem(R.string.disk_analyzer);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.disk_analyzer_dialog_img_close).performClick();
        assertFalse(dialog.isShowing());

        // Once the package is installed with a launcher activity, the same menu item starts it
        // directly, in a new task.
        install("com.storage.space.es.diskanalyzer", "Disk Analyzer", 0, 1);
        shadowOf(explorer).clickMenuItem(R.string.disk_analyzer);
        Intent started = shadowOf(explorer).getNextStartedActivity();
        assertEquals("com.storage.space.es.diskanalyzer", started.getComponent().getPackageName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void stepsFollowWhatIsAnalysed() {
        // The storage root and "/" run all four steps. A media category path skips step 2, and an
        // app category path runs only steps 1 and 3.
        assertArrayEquals(new int[]{1, 2, 3, 4}, AnalysisScene.forPath(root.getAbsolutePath()).steps);
        assertArrayEquals(new int[]{1, 2, 3, 4}, AnalysisScene.forPath("/").steps);
        assertArrayEquals(new int[]{1, 3, 4}, AnalysisScene.forPath("music://").steps);
        assertArrayEquals(new int[]{1, 3}, AnalysisScene.forPath("app://user").steps);
    }
}
