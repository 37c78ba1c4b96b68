/*
 * Tests auto backup from end to end. It covers the kept-folder list and its edit mode, the folder
 * browser with its address bar, the picture and video folder pickers, the five-folder limit,
 * backup runs, the backup target picker and the explorer banner. setUp lays out a fixed storage
 * tree, with real PNGs only in DCIM/Camera and Pictures/Shots, and registers stats for root.
 * tearDown turns off payment acceptance and calls restorePurchases(false, null), so purchases do
 * not leak between tests. keep() writes entries straight into AutoBackupStore, and kept() reads
 * them back relative to root.
 */
package com.pelvorix.android.ui.autobackup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.common.AutoBackupEntry;
import app.common.AutoBackupManager;
import app.common.AutoBackupStore;
import app.common.PremiumDialog;
import app.common.PremiumFeatureManager;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.billing.StoreClient;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoBackupTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private File root;

    @Before
    public void setUp() throws IOException {
        root = Environment.getExternalStorageDirectory();
        picture(new File(root, "DCIM/Camera/a.png"));
        write(new File(root, "DCIM/Camera/notes.txt"));
        picture(new File(root, "Pictures/Shots/s.png"));
        write(new File(root, "Movies/m.mp4"));
        write(new File(root, "Docs/d.txt"));
        write(new File(root, "Music/x.mp3"));
        write(new File(root, "Android/data/some.app/f.txt"));
        write(new File(root, "note.txt"));
        // Registers filesystem stats for root, so free-space queries on the storage root get an
        // answer.
        ShadowStatFs.registerStats(root, 1000, 400, 400);
    }

    @After
    public void tearDown() {
        StoreClient.getInstance().setAcceptsPayment(false);
        PremiumFeatureManager.getInstance().restorePurchases(false, null);
    }

    private static void write(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Each plain file holds its own name as bytes, so none is empty.
            out.write(file.getName().getBytes());
        }
    }

    private static void picture(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 16 by 16 PNG, so picture folders contain decodable images and
            // thumbnails can be built from them.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Runs fifteen rounds that each drain the main looper and then sleep 20 ms, giving background
     * threads about 300 ms to post results. An interrupt ends the wait early without failing.
     */
    private static void idle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void keep(int type, String folder) {
        // The tests pair type 1 with the picture-folder menu, 2 with the video-folder menu and 4
        // with the plain folder list.
        AutoBackupStore.getInstance(app).addEntry(type, new File(root, folder).getPath());
    }

    private List<String> kept(int type) {
        List<String> paths = new ArrayList<>();
        for (AutoBackupEntry entry : AutoBackupStore.getInstance(app).getEntries(type)) {
            // Strips root and one separator, so root/DCIM/Camera reads back as DCIM/Camera.
            paths.add(entry.path.substring(root.getPath().length() + 1));
        }
        return paths;
    }

    /** Opens auto backup as its callers do. */
    private ActivityController<AutoBackupActivity> start(int mode) {
        // The static start sends its intent through the application context. That intent is taken
        // from the application's shadow, used to build the page, and the looper is then idled.
        AutoBackupActivity.start(app, mode, "test");
        ActivityController<AutoBackupActivity> controller = Robolectric.buildActivity(AutoBackupActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        idle();
        return controller;
    }

    private AutoBackupActivity open(int mode) {
        return start(mode).get();
    }

    /** The page made anew, as when the device is turned. */
    private static AutoBackupActivity recreate(ActivityController<AutoBackupActivity> controller) {
        // recreate runs a full save and restore, so checked rows and the browsed folder must
        // survive it.
        AutoBackupActivity page = controller.recreate().get();
        idle();
        return page;
    }

    private static RecyclerView list(AutoBackupActivity page) {
        RecyclerView list = page.findViewById(R.id.explorer_list);
        // Exact measure and layout at 480 by 4000 pixels bind the rows. Each call lays the list
        // out again, so names reflect the latest data.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static List<String> names(AutoBackupActivity page) {
        RecyclerView list = list(page);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.file_name)).getText().toString());
        }
        return names;
    }

    private static View row(AutoBackupActivity page, String name) {
        RecyclerView list = list(page);
        // For a missing name, indexOf gives -1 and getChildAt returns null, so a caller that
        // expects the row fails.
        return list.getChildAt(names(page).indexOf(name));
    }

    private static void tap(AutoBackupActivity page, String name, boolean longPress) {
        if (longPress) {
            row(page, name).performLongClick();
        } else {
            row(page, name).performClick();
        }
        idle();
    }

    private static boolean checked(AutoBackupActivity page, String name) {
        CheckBox box = row(page, name).findViewById(R.id.file_check);
        // A box counts as checked only when it is also visible, so rows outside selection read as
        // unchecked.
        return box.getVisibility() == View.VISIBLE && box.isChecked();
    }

    private static String text(Object holder, int id) {
        // Looks the id up on a Dialog, or otherwise on the page. Any other holder type fails the
        // cast.
        View view = holder instanceof Dialog ? ((Dialog) holder).findViewById(id) : ((AutoBackupActivity) holder).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private void addButton(AutoBackupActivity page) {
        // The bottom button adds, adds more, deletes or saves the browsed choice depending on the
        // page state. Idling lets the reloaded list appear.
        page.findViewById(R.id.btn_add).performClick();
        idle();
    }

    @Test
    public void explorerMenuOpensTheChosenFoldersWhereATapStartsEditing() {
        // Two kept folders under type 4 make the page open on the kept list rather than the
        // browser.
        keep(4, "Docs");
        keep(4, "Music");
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        assertTrue(shadowOf(explorer).clickMenuItem(R.string.auto_backup_txt));
        Intent intent = shadowOf(explorer).getNextStartedActivity();
        AutoBackupActivity page = Robolectric.buildActivity(AutoBackupActivity.class, intent).setup().get();
        idle();
        // A user who does not own auto backup is offered it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PremiumDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Kept folders are listed in the order they were added, under a plural folder count.
        assertEquals("Backed-up folders", page.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Docs", "Music"), names(page));
        assertEquals("2 folders", text(page, R.id.folder_title));
        assertEquals(page.getString(R.string.auto_backup_add_more_folder), text(page, R.id.btn_add));

        // A plain tap on a kept folder checks it and enters edit mode, and the button turns into
        // delete.
        tap(page, "Music", false);
        assertTrue(checked(page, "Music"));
        assertFalse(checked(page, "Docs"));
        assertEquals(page.getString(R.string.action_delete), text(page, R.id.btn_add));
        // Unchecking the last folder leaves edit mode.
        tap(page, "Music", false);
        assertEquals(page.getString(R.string.auto_backup_add_more_folder), text(page, R.id.btn_add));

        tap(page, "Docs", false);
        // The first back clears the checks and leaves edit mode without finishing. The second back
        // finishes the page.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertFalse(checked(page, "Docs"));
        assertEquals(page.getString(R.string.auto_backup_add_more_folder), text(page, R.id.btn_add));
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void deletingAsksFirstAndRemovesTheCheckedFoldersOnConfirm() {
        keep(4, "Docs");
        keep(4, "Music");
        keep(4, "Movies");
        ActivityController<AutoBackupActivity> controller = start(1);
        tap(controller.get(), "Docs", false);
        tap(controller.get(), "Music", false);
        // Made anew, the page keeps what was checked.
        AutoBackupActivity page = recreate(controller);
        assertTrue(checked(page, "Docs") && checked(page, "Music"));
        // In edit mode the button asks before deleting. Cancel keeps both the store entries and
        // the checks.
        addButton(page);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.auto_backup_confirm_remove), text(confirm, R.id.dialog_message));
        confirm.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(Arrays.asList("Docs", "Music", "Movies"), kept(4));
        assertTrue(checked(page, "Docs") && checked(page, "Music"));

        addButton(page);
        // Confirming removes only the checked entries, leaves one folder under a singular count,
        // and exits edit mode.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        idle();
        assertEquals(Arrays.asList("Movies"), kept(4));
        assertEquals(Arrays.asList("Movies"), names(page));
        assertEquals("1 folder", text(page, R.id.folder_title));
        assertFalse(checked(page, "Movies"));
    }

    @Test
    public void addBrowsesFoldersWithTheAddressBarAndAddsTheCheckedOnes() {
        ActivityController<AutoBackupActivity> controller = start(1);
        AutoBackupActivity page = controller.get();
        // With nothing kept, the page shows the empty text and the button reads add folder.
        assertEquals(page.getString(R.string.auto_backup_no_folder), text(page, R.id.explorer_empty));
        assertEquals(page.getString(R.string.auto_backup_add_folder), text(page, R.id.btn_add));
        // Adding opens the browser at the storage root, with names in alphabetical order.
        addButton(page);
        // Folders only.
        assertEquals(Arrays.asList("Android", "DCIM", "Docs", "Movies", "Music", "Pictures"), names(page));
        // A plain tap descends into DCIM. After recreation the page still shows DCIM's content,
        // with root and DCIM as the two address segments.
        tap(page, "DCIM", false);
        page = recreate(controller);
        assertEquals(Arrays.asList("Camera"), names(page));
        ViewGroup segments = (ViewGroup) ((ViewGroup) page.findViewById(R.id.address_bar)).getChildAt(0);
        assertEquals(2, segments.getChildCount());
        assertEquals("DCIM", ((TextView) segments.getChildAt(1)).getText().toString());
        // Tapping the first segment goes back to the storage root.
        segments.getChildAt(0).performClick();
        idle();
        assertTrue(names(page).contains("Docs"));

        tap(page, "Android", false);
        // Android/data cannot be entered: a toast shows and the listing stays inside Android. Back
        // then climbs to the root.
        tap(page, "data", false);
        assertEquals(page.getString(R.string.operation_not_supported_message), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("data"), names(page));
        page.onBackPressed();
        idle();
        assertTrue(names(page).contains("Docs"));

        // With nothing checked the button is disabled. A long press checks Docs, and after it a
        // plain tap checks Music instead of opening it.
        assertFalse(page.findViewById(R.id.btn_add).isEnabled());
        tap(page, "Docs", true);
        tap(page, "Music", false);
        assertTrue(checked(page, "Docs") && checked(page, "Music"));
        assertEquals("2 folders", text(page, R.id.folder_title));
        // Adding stores both folders under type 4, returns to the kept list and hides the address
        // bar.
        addButton(page);
        assertEquals(Arrays.asList("Docs", "Music"), kept(4));
        assertEquals(Arrays.asList("Docs", "Music"), names(page));
        assertEquals(View.GONE, page.findViewById(R.id.address_bar).getVisibility());

        // Back from the browser at the storage's top returns to the list.
        addButton(page);
        page.onBackPressed();
        idle();
        assertFalse(page.isFinishing());
        assertEquals(Arrays.asList("Docs", "Music"), names(page));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureAndVideoFoldersAreCheckedAndAddedBackToTheList() {
        AutoBackupActivity page = open(1);
        // The picture menu lists only folders that hold pictures, named by their last segment:
        // Camera and Shots, not DCIM or Pictures.
        assertTrue(shadowOf(page).clickMenuItem(R.string.auto_backup_picture_folders));
        idle();
        assertEquals(Arrays.asList("Camera", "Shots"), names(page));
        // The thumbnail is a BitmapDrawable only because the native graphics mode decodes the real
        // PNG written in setUp.
        ImageView thumbnail = row(page, "Camera").findViewById(R.id.file_icon);
        assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
        tap(page, "Camera", false);
        tap(page, "Shots", false);
        assertEquals("2 folders", text(page, R.id.folder_title));
        addButton(page);
        // Picture folders are stored under type 1 as full paths, which read back relative to root.
        assertEquals(Arrays.asList("DCIM/Camera", "Pictures/Shots"), kept(1));
        assertEquals(page.getString(R.string.auto_backup_add_folder), text(page, R.id.btn_add));

        // Kept folders come back checked; unchecking one drops it.
        shadowOf(page).clickMenuItem(R.string.auto_backup_picture_folders);
        idle();
        assertTrue(checked(page, "Camera") && checked(page, "Shots"));
        tap(page, "Shots", false);
        // Adding with Shots unchecked removes its entry instead of keeping earlier ones.
        addButton(page);
        assertEquals(Arrays.asList("DCIM/Camera"), kept(1));

        shadowOf(page).clickMenuItem(R.string.auto_backup_video_folders);
        idle();
        // Only Movies holds a video file, so it is the only folder listed.
        assertEquals(Arrays.asList("Movies"), names(page));
        tap(page, "Movies", false);
        addButton(page);
        assertEquals(Arrays.asList("Movies"), kept(2));
    }

    @Test
    public void atMostFiveFoldersCanBeChecked() throws IOException {
        for (int i = 1; i <= 6; i++) {
            picture(new File(root, "Album" + i + "/p.png"));
        }
        AutoBackupActivity page = open(3);
        for (int i = 1; i <= 6; i++) {
            // The sixth tap is over the limit of five: it shows the up-to-five toast and leaves
            // Album6 unchecked.
            tap(page, "Album" + i, false);
        }
        assertEquals(page.getString(R.string.auto_backup_up_to_n_folders, 5), ShadowToast.getTextOfLatestToast());
        assertFalse(checked(page, "Album6"));
        assertEquals("5 folders", text(page, R.id.folder_title));
        // Unchecking makes room again.
        tap(page, "Album1", false);
        tap(page, "Album6", false);
        assertTrue(checked(page, "Album6"));
    }

    /** Runs a backup as TestActivity's button does and waits for it to end. */
    private void backUp() {
        // The last backup time is zeroed so a finished run shows up as a nonzero stamp. The loop
        // polls up to 100 times at 20 ms, about two seconds. If no stamp comes, it returns with
        // the time still 0, which the owner-only test asserts.
        AppSettings.getInstance().setLastBackupTime(0);
        // This call is forced, while the call with false in aSecondBackupCopiesOnlyNewFiles does
        // nothing within a day of the last run.
        AutoBackupManager.getInstance().triggerBackup(4, true);
        for (int i = 0; i < 100 && AppSettings.getInstance().getLastBackupTime() == 0; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private File drive(String path) {
        // Drive content is kept in a folder under the app's files directory, so the tests can
        // check the copies as plain files.
        return new File(app.getFilesDir(), "gdrive/" + path);
    }

    /** The user buys auto backup from the dialog that offers it; the test lets the store take payment. */
    private void buyAutoBackup() {
        // Opening the page as a non-owner shows the offer dialog. With payment accepted, pay
        // grants the autobackup feature at once.
        open(1);
        Dialog offer = ShadowDialog.getLatestDialog();
        StoreClient.getInstance().setAcceptsPayment(true);
        offer.findViewById(R.id.tv_pay).performClick();
        assertTrue(PremiumFeatureManager.getInstance().hasFeature("autobackup"));
    }

    @Test
    public void backupCopiesTheChosenFoldersFilesForOwnersOnly() {
        keep(4, "Docs");
        keep(1, "DCIM/Camera");
        backUp();
        // Without the feature, the run sets no time and writes nothing to the drive.
        assertEquals(0, AppSettings.getInstance().getLastBackupTime());
        assertFalse(drive("AutoBackup").exists());

        buyAutoBackup();
        backUp();
        // Each kept folder is copied under AutoBackup by its last name, so DCIM/Camera becomes
        // Camera.
        assertTrue(drive("AutoBackup/Docs/d.txt").isFile());
        assertTrue(drive("AutoBackup/Camera/a.png").isFile());
        // A picture folder gives only its pictures.
        assertFalse(drive("AutoBackup/Camera/notes.txt").exists());
        assertEquals(2, AutoBackupStore.getInstance(app).getEntries(5).size());
    }

    @Test
    public void aSecondBackupCopiesOnlyNewFiles() throws IOException {
        keep(4, "Docs");
        buyAutoBackup();
        backUp();
        // Deleting the copy of d.txt shows that later runs copy only new files, because d.txt is
        // not copied again.
        assertTrue(drive("AutoBackup/Docs/d.txt").delete());
        write(new File(root, "Docs/e.txt"));
        // Within a day, only a forced run backs up.
        AutoBackupManager.getInstance().triggerBackup(1, false);
        idle();
        assertFalse(drive("AutoBackup/Docs/e.txt").exists());

        backUp();
        assertTrue(drive("AutoBackup/Docs/e.txt").isFile());
        assertFalse(drive("AutoBackup/Docs/d.txt").exists());
    }

    @Test
    public void backupFolderIsPickedOrMadeOnTheDrive() {
        // An empty drive hides the folder list. Add closes the picker and opens the naming dialog.
        AutoBackupActivity page = open(1);
        assertTrue(shadowOf(page).clickMenuItem(R.string.auto_backup_target));
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, picker.findViewById(R.id.list_view).getVisibility());
        picker.findViewById(R.id.add_layout).performClick();
        assertFalse(picker.isShowing());

        // An empty drive: the first folder is named, set as default.
        Dialog naming = ShadowDialog.getLatestDialog();
        EditText input = naming.findViewById(R.id.input);
        assertEquals("AutoBackup", input.getText().toString());
        assertEquals(View.GONE, naming.findViewById(R.id.net_disk_backup_list).getVisibility());
        assertTrue(((CheckBox) naming.findViewById(R.id.setAsDefault)).isChecked());
        // An empty name shows a toast and keeps the naming dialog open.
        input.setText("");
        naming.findViewById(R.id.dialog_confirm).performClick();
        assertEquals(page.getString(R.string.pcs_bckup_path_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(naming.isShowing());
        input.setText("Backups");
        naming.findViewById(R.id.dialog_confirm).performClick();
        assertFalse(naming.isShowing());
        assertTrue(drive("Backups").isDirectory());
        assertEquals("gdrive://Backups", AppSettings.getInstance().getNetDiskBackupPath());

        // The drive's folders, the backup folder marked; a new one goes into the folder picked.
        shadowOf(page).clickMenuItem(R.string.auto_backup_target);
        picker = ShadowDialog.getLatestDialog();
        ListView folders = picker.findViewById(R.id.list_view);
        // The adapter view is built directly, without layout. The current backup folder shows its
        // selected flag.
        View first = folders.getAdapter().getView(0, null, folders);
        assertEquals("gdrive://Backups", ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.selected_flag).getVisibility());
        picker.findViewById(R.id.add_layout).performClick();
        Dialog choosing = ShadowDialog.getLatestDialog();
        // The naming dialog now lists drive folders to create under and hides the default box. The
        // new folder is created inside Backups and becomes the backup path.
        ListView targets = choosing.findViewById(R.id.net_disk_backup_list);
        assertEquals("GDrive:Backups", ((TextView) targets.getAdapter().getView(0, null, targets)
                .findViewById(R.id.net_disk_backup_name)).getText().toString());
        assertEquals(View.GONE, choosing.findViewById(R.id.setAsDefault).getVisibility());
        ((EditText) choosing.findViewById(R.id.input)).setText("Phone");
        choosing.findViewById(R.id.dialog_confirm).performClick();
        assertTrue(drive("Backups/Phone").isDirectory());
        assertEquals("gdrive://Backups/Phone", AppSettings.getInstance().getNetDiskBackupPath());

        shadowOf(page).clickMenuItem(R.string.auto_backup_target);
        folders = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        // Two folders are listed now, and choosing the first switches the backup path back to
        // Backups.
        assertEquals(2, folders.getAdapter().getCount());
        folders.performItemClick(folders.getAdapter().getView(0, null, folders), 0, 0);
        assertEquals("gdrive://Backups", AppSettings.getInstance().getNetDiskBackupPath());
    }

    @Test
    public void bannerShowsOnceInTheLocalViewAndOpensAutoBackup() {
        // At the storage root, the local view shows the banner, and showing it turns the enabled
        // setting off at once.
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath(root.getPath());
        idle();
        View local = explorer.getCurrentView().getView();
        View banner = local.findViewById(R.id.fl_root);
        assertNotNull(banner);
        assertFalse(AppSettings.getInstance().isAutoBackupBannerEnabled());
        // The banner's action removes it and starts auto backup.
        banner.findViewById(R.id.tv_action).performClick();
        assertNull(local.findViewById(R.id.fl_root));
        AutoBackupActivity page = Robolectric.buildActivity(AutoBackupActivity.class,
                shadowOf(explorer).getNextStartedActivity()).setup().get();
        idle();
        // No folder is chosen yet, so the page opens on the folder browser.
        assertTrue(names(page).contains("DCIM"));
        page.onBackPressed();
        assertTrue(page.isFinishing());

        // Once the setting is off, opening another folder shows no banner.
        explorer.openPath(new File(root, "Docs").getPath());
        idle();
        assertNull(explorer.getCurrentView().getView().findViewById(R.id.fl_root));

        // Turning the setting back on brings the banner back. Its close icon removes it without
        // starting any activity.
        AppSettings.getInstance().setAutoBackupBannerEnabled(true);
        explorer.openPath(new File(root, "Music").getPath());
        idle();
        local = explorer.getCurrentView().getView();
        local.findViewById(R.id.iv_close).performClick();
        assertNull(local.findViewById(R.id.fl_root));
        assertNull(shadowOf(explorer).getNextStartedActivity());
    }
}
