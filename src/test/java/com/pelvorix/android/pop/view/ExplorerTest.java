/*
 * Exercises the file explorer activity against a small fixed tree in the emulated external
 * storage, with registered storage stats. It checks the home page tiles, category strip, log
 * header, browsing and the address bar, and Back. It also covers hidden files, opening a file, the
 * sort dialog, FileComparator and the path and size helpers. setUp writes the tree and builds a
 * fresh activity for each test. homeRow lays out the home list so its rows exist before they are
 * read. The USB test swaps in a ContextImpl shadow and rebuilds the activity so the extra volumes
 * are seen.
 */
package com.pelvorix.android.pop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.common.FileComparator;
import app.common.LocalFileEntry;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.ui.addressbar.AdvancedAddressBar;
import com.pelvorix.android.ui.dialog.ButtonDialog;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.view.BaseExplorerView;
import com.pelvorix.android.view.LocalPathView;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.util.FsPathUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExplorerTest {

    private File root;
    private FileExplorerActivity explorer;

    @Before
    public void setUp() throws IOException {
        root = Environment.getExternalStorageDirectory();
        // File sizes are picked so order by size and by time agree with order by name: a.pdf (10
        // bytes) is smaller and older than b.txt (300 bytes). .secret is hidden, and Empty has no
        // children.
        write(new File(root, "Docs/b.txt"), 300);
        write(new File(root, "Docs/a.pdf"), 10);
        write(new File(root, "Docs/Sub/c.txt"), 1);
        write(new File(root, "Docs/.secret"), 1);
        write(new File(root, "DCIM/photo.jpg"), 5);
        new File(root, "Empty").mkdirs();
        // Registers 1000 total, 400 free and 400 available blocks, so the storage tile should
        // report 400 × BLOCK_SIZE available.
        ShadowStatFs.registerStats(root, 1000, 400, 400);
        // The one-time finder tip would take the first Back.
        AppSettings.getInstance().markActivityTipShown();
        explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        Ui.idle();
    }

    private static void write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        // Modification time grows by one second per byte from a fixed base, e.g. b.txt is 290 s
        // newer than a.pdf, giving the date sorts a set order.
        file.setLastModified(1_600_000_000_000L + size * 1000L);
    }

    /**
     * The list must be measured and laid out at a fixed size before findViewByPosition can return
     * a row; otherwise no views exist.
     */
    private View homeRow(int position) {
        RecyclerView home = explorer.findViewById(R.id.homePageContentView);
        home.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        home.layout(0, 0, 480, 2000);
        return home.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void homeShowsStorageTilesAnalysisAndCategories() {
        ViewGroup blocks = (ViewGroup) homeRow(0);
        ViewGroup firstRow = (ViewGroup) blocks.getChildAt(0);
        View storage = firstRow.getChildAt(0);
        assertEquals("Internal storage", ((TextView) storage.findViewById(R.id.name)).getText().toString());
        // Formatted with the same helper the tile uses, so the test does not depend on the unit
        // text.
        String expected = FsPathUtils.formatSize(400L * ShadowStatFs.BLOCK_SIZE);
        TextView available = storage.findViewById(R.id.available);
        // The sizes come from a background loader.
        for (int i = 0; i < 20 && !expected.contentEquals(available.getText()); i++) {
            Ui.idle();
        }
        assertEquals(expected, available.getText().toString());
        assertEquals("Storage analysis", ((TextView) firstRow.getChildAt(1)
                .findViewById(R.id.home_block_item_analysis_title_tv)).getText().toString());

        // The storage tile opens a LocalPathView at the storage root itself.
        storage.performClick();
        Ui.idle();
        assertTrue(explorer.getCurrentView() instanceof LocalPathView);
        assertEquals(root.getAbsolutePath(), explorer.getCurrentPath());
        assertTrue(Ui.listedNames(explorer).contains("Docs"));
    }

    @Test
    public void categoryStripOpensTheCategory() {
        View strip = homeRow(1);
        ViewGroup firstCells = (ViewGroup) ((ViewGroup) strip.findViewById(R.id.exlayout)).getChildAt(0);
        firstCells.getChildAt(0).performClick();
        Ui.idle();
        assertEquals("pic://", explorer.getCurrentPath());
        assertEquals(Collections.singletonList("photo.jpg"), Ui.listedNames(explorer));

        // Back leaves the picture category before the document category is opened by path.
        explorer.onBackPressed();
        explorer.openPath("book://");
        Ui.idle();
        // Three matches a.pdf, b.txt and Sub/c.txt; .secret and photo.jpg are left out.
        assertEquals(3, Ui.listedNames(explorer).size());
    }

    /** A device whose app folders lie on its own storage and on two USB drives. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class ShadowTwoUsbDrives extends ShadowContextImpl {
        /**
         * Static so the test can fill it before the activity asks for it. That also means it
         * persists across tests, so each test must clear it first.
         */
        static final List<File> DIRS = new ArrayList<>();

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            return DIRS.toArray(new File[0]);
        }
    }

    @Test
    @Config(shadows = ShadowTwoUsbDrives.class)
    public void twoUsbDrivesShareTheLastRow() {
        // The first entry is the device's own storage; each later entry lies under a drive's
        // Android/data/files.
        ShadowTwoUsbDrives.DIRS.clear();
        ShadowTwoUsbDrives.DIRS.add(root);
        StorageManager manager = explorer.getSystemService(StorageManager.class);
        for (String name : new String[]{"usb1", "usb2"}) {
            File drive = new File(root.getParentFile(), name);
            ShadowTwoUsbDrives.DIRS.add(new File(drive, "Android/data/files"));
            // The volumes are registered removable and mounted, so each drive counts as a USB
            // drive, not as internal storage.
            shadowOf(manager).addStorageVolume(new StorageVolumeBuilder(name, drive, "USB drive",
                    UserHandle.SYSTEM, Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        }
        // Rebuilt after the volumes are registered, because the activity from setUp read storage
        // before they existed.
        explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        Ui.idle();
        ViewGroup blocks = (ViewGroup) homeRow(0);
        // Both drives must end up side by side in the last row of tiles, each titled with the OTG
        // string.
        ViewGroup lastRow = (ViewGroup) blocks.getChildAt(blocks.getChildCount() - 1);
        for (int i = 0; i < 2; i++) {
            assertEquals(explorer.getString(R.string.storage_otg),
                    ((TextView) lastRow.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
    }

    @Test
    public void logHeaderHidesAfterConfirmAndShowsAgain() {
        View header = homeRow(3);
        // Hiding goes through a confirmation dialog, and the setting changes only once it is
        // confirmed.
        header.findViewById(R.id.log_header_hide).performClick();
        ButtonDialog dialog = (ButtonDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_confirm).performClick();
        Ui.idle();
        assertFalse(AppSettings.getInstance().getBoolean("show_home_log", true));

        // Reading with the opposite default proves the stored value changed. The second tap shows
        // the header again without a dialog, only a toast.
        homeRow(3).findViewById(R.id.log_header_hide).performClick();
        assertTrue(AppSettings.getInstance().getBoolean("show_home_log", false));
        assertEquals(explorer.getString(R.string.home_log_show_toast_notice), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void browseIntoFoldersAndBackUp() {
        explorer.openPath(root.getAbsolutePath());
        Ui.idle();
        Ui.tap(explorer, "Docs", false);
        assertEquals(new File(root, "Docs").getAbsolutePath(), explorer.getCurrentPath());
        // The folder comes first, then files by name, and .secret is hidden by default.
        assertEquals(java.util.Arrays.asList("Sub", "a.pdf", "b.txt"), Ui.listedNames(explorer));
        Ui.tap(explorer, "Sub", false);

        AdvancedAddressBar bar = explorer.findViewById(R.id.address_bar);
        ViewGroup segments = (ViewGroup) bar.getChildAt(0);
        // One segment each for the root, Docs and Sub; tapping the middle one jumps back to Docs.
        assertEquals(3, segments.getChildCount());
        segments.getChildAt(1).performClick();
        Ui.idle();
        assertEquals(new File(root, "Docs").getAbsolutePath(), explorer.getCurrentPath());

        // Back walks the path up from Docs to the root and then to the home page.
        explorer.onBackPressed();
        Ui.idle();
        assertEquals(root.getAbsolutePath(), explorer.getCurrentPath());
        explorer.onBackPressed();
        assertEquals(FileExplorerActivity.HOME_PATH, explorer.getCurrentPath());
    }

    @Test
    public void hiddenFilesFollowTheSettingAndEmptyFolderSaysSo() {
        // With hidden files shown, the dot-prefixed file in Docs is listed.
        AppSettings.getInstance().putBoolean(AppSettings.KEY_SHOW_HIDDEN_FILES, true);
        explorer.openPath(new File(root, "Docs").getAbsolutePath());
        Ui.idle();
        assertTrue(Ui.listedNames(explorer).contains(".secret"));

        explorer.openPath(new File(root, "Empty").getAbsolutePath());
        Ui.idle();
        // An empty folder shows the explorer's empty view instead of a blank list.
        View empty = explorer.getCurrentView().getView().findViewById(R.id.explorer_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void tappingAFileViewsItWithItsType() {
        explorer.openPath(new File(root, "Docs").getAbsolutePath());
        Ui.idle();
        Ui.tap(explorer, "a.pdf", false);
        Intent intent = shadowOf(explorer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The MIME type comes from the .pdf extension, and the data URI points at the file.
        assertEquals("application/pdf", intent.getType());
        assertTrue(intent.getData().toString().endsWith("a.pdf"));
    }

    @Test
    public void sortDialogSavesTheChoiceAndResorts() {
        explorer.openPath(new File(root, "Docs").getAbsolutePath());
        Ui.idle();
        shadowOf(explorer).clickMenuItem(R.string.action_sort);
        ButtonDialog dialog = (ButtonDialog) ShadowDialog.getLatestDialog();
        // Second row, second column: size, descending.
        dialog.findViewById(R.id.row2).findViewById(R.id.grid2).performClick();
        Ui.idle();
        assertFalse(dialog.isShowing());
        // Grid 2 in row 2 stores sort type 3. Size descending puts b.txt (300 bytes) before a.pdf
        // (10), and the folder stays first.
        assertEquals(3, AppSettings.getInstance().getSortType());
        assertEquals(java.util.Arrays.asList("Sub", "b.txt", "a.pdf"), Ui.listedNames(explorer));
    }

    @Test
    public void comparatorOrdersBySortTypeWithFoldersFirst() {
        FileEntry big = new LocalFileEntry(new File(root, "Docs/b.txt"));
        FileEntry small = new LocalFileEntry(new File(root, "Docs/a.pdf"));
        FileEntry folder = new LocalFileEntry(new File(root, "Docs/Sub"));
        // Types 0, 2 and 4 expect a.pdf first, and types 1, 3 and 5 expect b.txt first. Since
        // a.pdf is ahead of b.txt by name, size and time, the types alternate ascending and
        // descending.
        int[][] expected = {{0, 1}, {1, 0}, {0, 1}, {1, 0}, {0, 1}, {1, 0}};
        for (int type = 0; type < 6; type++) {
            AppSettings.getInstance().setSortType(type);
            List<FileEntry> list = new ArrayList<>(java.util.Arrays.asList(big, folder, small));
            // The comparator reads the sort type from AppSettings on each run, so setSortType
            // changes the order of the next sort.
            Collections.sort(list, new FileComparator(true));
            assertEquals(folder, list.get(0));
            FileEntry[] files = {small, big};
            assertEquals("type " + type, files[expected[type][0]], list.get(1));
        }
    }

    @Test
    public void pathRulesAndSizes() {
        assertEquals("0 B", FsPathUtils.formatSize(0));
        // 1536 is 1.5 × 1024 and shows one decimal; 2L << 30 is 2 × 2^30 and shows none.
        assertEquals("1.5 KB", FsPathUtils.formatSize(1536));
        assertEquals("2 GB", FsPathUtils.formatSize(2L << 30));
        assertEquals(root.getAbsolutePath(), PathUtils.getStoragePaths().get(0));
        // The storage root counts as restricted, while a folder inside it does not.
        assertTrue(PathUtils.isRestricted(root.getAbsolutePath()));
        assertFalse(PathUtils.isRestricted(new File(root, "Docs").getAbsolutePath()));
        // A trailing slash does not change the path compared.
        assertTrue(PathUtils.isSamePath("/a/b/", "/a/b"));
    }
}
