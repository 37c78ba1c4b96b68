/*
 * Robolectric tests that drive FileExplorerActivity through selection, copy and move with the
 * overwrite dialog, recycle-bin delete and restore, hiding and encryption, then check the files on
 * disk and the names the explorer lists. setUp builds the same tree before every test: Docs holds
 * a.txt ("alpha") and Sub/c.txt ("gamma"), Music is empty, and the explorer is opened on Docs. The
 * helpers chain UI steps. Each tap or menu click is followed by Ui.idle so that queued main-looper
 * work runs before the next step or assertion. The dialog helpers always act on the latest dialog
 * shown, so the order of calls decides which dialog a click reaches.
 */
package com.pelvorix.android.pop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.common.ProgressListener;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.HideListActivity;
import com.pelvorix.android.pop.utils.FileEncryptor;
import com.pelvorix.android.ui.dialog.TaskProgressDialog;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.view.ProgressView;
import com.pelvorix.fs.util.FsPathUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FileOpsTest {

    /**
     * Reassigned in setUp before each test; all three folders lie under the external storage
     * directory.
     */
    private File root;
    private File docs;
    private File music;
    private FileExplorerActivity explorer;

    @Before
    public void setUp() throws IOException {
        // Every fixture sits under this directory so that the explorer's absolute paths reach it.
        root = Environment.getExternalStorageDirectory();
        docs = new File(root, "Docs");
        music = new File(root, "Music");
        // write creates the missing parent folders, so the nested Sub/c.txt needs no separate
        // mkdirs.
        write(new File(docs, "a.txt"), "alpha");
        write(new File(docs, "Sub/c.txt"), "gamma");
        music.mkdirs();
        // The one-time finder tip would take the first Back.
        AppSettings.getInstance().markActivityTipShown();
        // setup() takes the activity through create, start and resume before it opens Docs.
        // Ui.idle then lets the listing load.
        explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath(docs.getAbsolutePath());
        Ui.idle();
    }

    /**
     * Creates the parent folders first, then writes the text as UTF-8. try-with-resources closes
     * the stream even when the write throws.
     */
    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /**
     * Reads the whole file back as UTF-8 so it can be compared with the text given to write.
     */
    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /**
     * clickMenuItem looks an item up by its id; the tests pass string resource ids, which the
     * explorer's menu uses as those ids.
     */
    private void menu(int action) {
        shadowOf(explorer).clickMenuItem(action);
        Ui.idle();
    }

    /**
     * Targets the dialog shown most recently, so a dialog opened by an earlier step becomes the
     * target of the next click.
     */
    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        Ui.idle();
    }

    /**
     * Selects name by long press, runs the copy or move action, opens dest, taps paste, then
     * confirms the dialog the paste raised. When the name clashes, the overwrite dialog is the
     * latest dialog once this returns, and callers work with it next.
     */
    private void copyOrMove(String name, int action, File dest) {
        // The true flag makes this a long press, which starts selection mode, as the first test
        // shows.
        Ui.tap(explorer, name, true);
        menu(action);
        explorer.openPath(dest.getAbsolutePath());
        Ui.idle();
        explorer.findViewById(R.id.clipboard_paste).performClick();
        Ui.idle();
        // Confirms the paste dialog. Any clash dialog appears during the idle inside click.
        click(R.id.dialog_confirm);
    }

    @Test
    public void longPressSelectsAndBackLeavesSelection() {
        // A long press enters selection mode with one item. A plain tap on Sub then adds to the
        // selection, so the title counts two.
        Ui.tap(explorer, "a.txt", true);
        assertTrue(explorer.getCurrentView().isSelectionMode());
        assertEquals("1 selected", explorer.getTitle().toString());
        Ui.tap(explorer, "Sub", false);
        assertEquals("2 selected", explorer.getTitle().toString());
        // Back only leaves selection mode; the current path stays Docs.
        explorer.onBackPressed();
        assertFalse(explorer.getCurrentView().isSelectionMode());
        assertEquals(docs.getAbsolutePath(), explorer.getCurrentPath());
    }

    @Test
    public void copyThenOverwriteRenameAndMove() throws IOException {
        // Music has no a.txt yet, so the copy finishes without a clash and the success toast names
        // the action.
        copyOrMove("a.txt", R.string.action_copy, music);
        assertEquals("alpha", read(new File(music, "a.txt")));
        assertEquals("Copy " + explorer.getString(R.string.progress_success), ShadowToast.getTextOfLatestToast());

        // The same name again: the overwrite dialog's middle button renames.
        explorer.openPath(docs.getAbsolutePath());
        Ui.idle();
        copyOrMove("a.txt", R.string.action_copy, music);
        Dialog overwrite = ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) overwrite.findViewById(R.id.cbxApplyToAll)).setChecked(true);
        click(R.id.dialog_middle);
        assertTrue(new File(music, "a (1).txt").exists());

        explorer.openPath(docs.getAbsolutePath());
        Ui.idle();
        // The explorer is now on Music, so the listing below is Music's contents after the move:
        // Sub, then both copies of a.
        copyOrMove("Sub", R.string.action_move, music);
        assertTrue(new File(music, "Sub/c.txt").exists());
        assertFalse(new File(docs, "Sub").exists());
        assertEquals(Arrays.asList("Sub", "a (1).txt", "a.txt"), Ui.listedNames(explorer));
    }

    @Test
    public void cancelAfterOverwriteKeepsTheOldFile() throws IOException {
        // An existing Music/a.txt with other content makes the paste raise the overwrite dialog.
        write(new File(music, "a.txt"), "old");
        copyOrMove("a.txt", R.string.action_copy, music);
        // The overwrite dialog is taken now, because cancelling the task below may change which
        // dialog is latest.
        Dialog overwrite = ShadowDialog.getLatestDialog();
        // Cancels the running paste through its progress dialog before the overwrite is answered,
        // so confirming afterwards writes nothing and "old" stays.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof TaskProgressDialog) {
                dialog.findViewById(R.id.dialog_cancel).performClick();
            }
        }
        overwrite.findViewById(R.id.dialog_confirm).performClick();
        Ui.idle();
        assertEquals("old", read(new File(music, "a.txt")));
    }

    @Test
    public void moveMergeKeepsSkippedFileAndMoveOntoItselfKeepsName() throws IOException {
        // An existing Music/Sub/c.txt makes the move merge two folders that both hold c.txt.
        write(new File(music, "Sub/c.txt"), "old");
        copyOrMove("Sub", R.string.action_move, music);
        // After the paste two more dialogs follow: the first is confirmed and the second
        // cancelled. c.txt then keeps its own content in both places.
        click(R.id.dialog_confirm);
        click(R.id.dialog_cancel);
        assertEquals("gamma", read(new File(docs, "Sub/c.txt")));
        assertEquals("old", read(new File(music, "Sub/c.txt")));

        explorer.openPath(docs.getAbsolutePath());
        Ui.idle();
        // Moving a.txt into the folder it already sits in keeps its name and adds no renamed copy.
        copyOrMove("a.txt", R.string.action_move, docs);
        assertEquals(Arrays.asList("Sub", "a.txt"), Ui.listedNames(explorer));
    }

    @Test
    public void progressOfATaskOverTwoGigabytesShowsItsSizeAndPercent() {
        // A total of 3L << 30 is 3,221,225,472 bytes, above Integer.MAX_VALUE (2,147,483,647).
        // done = 3L << 29 is exactly half, so the view must show 50%.
        ProgressView view = new ProgressView(explorer, null, "copy");
        ProgressListener.ProgressInfo info = new ProgressListener.ProgressInfo();
        info.total = 3L << 30;
        info.done = 3L << 29;
        // No task is passed. Idling lets any update posted to the main looper reach the views
        // before the text is read.
        view.progressListener.onProgress(null, info);
        Ui.idle();
        assertEquals(FsPathUtils.formatSize(3L << 30), view.totalView.getText().toString());
        assertEquals("50%", view.percentView.getText().toString());
    }

    @Test
    public void copyIntoItsOwnSubfolderIsRefused() {
        // Docs is selected from the storage root, so that the paste target, Docs/Sub, lies inside
        // the copied folder.
        explorer.openPath(root.getAbsolutePath());
        Ui.idle();
        copyOrMove("Docs", R.string.action_copy, new File(docs, "Sub"));
        // The copy is refused with the copy_subdirectory toast, and no Docs folder is created
        // inside Sub.
        assertEquals(explorer.getString(R.string.copy_subdirectory), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(docs, "Sub/Docs").exists());
    }

    @Test
    public void deleteGoesToRecycleBinAndPropertiesRestore() {
        Ui.tap(explorer, "a.txt", true);
        // Delete moves the file into the recycle bin, so it is gone from Docs but listed in the
        // bin below.
        menu(R.string.action_delete);
        assertFalse(new File(docs, "a.txt").exists());

        menu(R.string.location_recycle_bin);
        assertEquals(Collections.singletonList("a.txt"), Ui.listedNames(explorer));
        Ui.tap(explorer, "a.txt", true);
        menu(R.string.property_title);
        TextView size = ShadowDialog.getLatestDialog().findViewById(R.id.property_size);
        // "alpha" is 5 bytes, and the item is one file with no folders.
        assertEquals("5 B (1 files, 0 folders)", size.getText().toString());
        // Confirming the properties dialog restores the file to Docs. It empties the bin listing
        // and ends selection mode.
        click(R.id.dialog_confirm);
        assertTrue(new File(docs, "a.txt").exists());
        assertTrue(Ui.listedNames(explorer).isEmpty());
        assertFalse(explorer.getCurrentView().isSelectionMode());
    }

    @Test
    public void deleteInRecycleBinRemovesForGood() {
        Ui.tap(explorer, "a.txt", true);
        menu(R.string.action_delete);
        menu(R.string.location_recycle_bin);
        Ui.tap(explorer, "a.txt", true);
        // A delete inside the recycle bin removes the file itself, so the bin folder on disk ends
        // with no entries.
        menu(R.string.action_delete);
        assertTrue(Ui.listedNames(explorer).isEmpty());
        assertEquals(0, new File(PathUtils.getRecycleBinPath()).list().length);
    }

    @Test
    public void recycleFailureAsksToStopOrGoOn() {
        Ui.tap(explorer, "a.txt", true);
        Ui.tap(explorer, "Sub", false);
        // Removed on disk after it was selected, so recycling this entry fails while Sub can still
        // go.
        new File(docs, "a.txt").delete();
        menu(R.string.action_delete);
        // a.txt is gone: the dialog asks; going on still recycles Sub.
        click(R.id.dialog_confirm);
        assertFalse(new File(docs, "Sub").exists());
    }

    @Test
    public void hideThenRestoreAndOpenFromHiddenList() {
        Ui.tap(explorer, "a.txt", true);
        Ui.tap(explorer, "Sub", false);
        // Hiding both entries removes them from the Docs listing.
        menu(R.string.action_hide);
        assertTrue(Ui.listedNames(explorer).isEmpty());

        menu(R.string.location_hidelist);
        // The hide list is started for a result. The test builds it from the captured intent
        // itself and returns its result below.
        Intent intent = shadowOf(explorer).getNextStartedActivityForResult().intent;
        HideListActivity list = Robolectric.buildActivity(HideListActivity.class, intent).setup().get();
        ListView rows = list.findViewById(R.id.listview);
        assertEquals(2, rows.getAdapter().getCount());
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        // A row's delete button takes that entry off the list, leaving one row.
        row.findViewById(R.id.hidelist_delete).performClick();
        assertEquals(1, ((ListView) list.findViewById(R.id.listview)).getAdapter().getCount());
        // The list view is looked up again after the change before the remaining row is read.
        rows = list.findViewById(R.id.listview);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.hidelist_open).performClick();
        assertTrue(list.isFinishing());

        // Sub was restored; opening a.txt goes to its folder, where it stays hidden.
        shadowOf(explorer).receiveResult(intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        Ui.idle();
        assertEquals(docs.getAbsolutePath(), explorer.getCurrentPath());
        assertEquals(Collections.singletonList("Sub"), Ui.listedNames(explorer));
    }

    @Test
    public void encryptThenOpenWithWrongAndRightPassword() throws IOException {
        Ui.tap(explorer, "a.txt", true);
        menu(R.string.action_encrypt);
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.etPassword)).setText("secret");
        assertFalse(create.findViewById(R.id.dialog_confirm).isEnabled());
        ((EditText) create.findViewById(R.id.confirmEtPassword)).setText("secret");
        click(R.id.dialog_confirm);
        assertFalse(new File(docs, "a.txt").exists());
        // Encryption replaces a.txt with a file named a.txt plus FileEncryptor.EXTENSION, whose
        // bytes no longer read as the plain text.
        File locked = new File(docs, "a.txt" + FileEncryptor.EXTENSION);
        assertTrue(locked.exists());
        assertNotEquals("alpha", read(locked));

        // A plain tap outside selection mode opens the locked file, which asks for its password.
        Ui.tap(explorer, locked.getName(), false);
        Dialog open = ShadowDialog.getLatestDialog();
        ((EditText) open.findViewById(R.id.etPassword)).setText("wrong");
        click(R.id.dialog_confirm);
        // A wrong password gives the password_wrong toast and leaves the dialog open, so the same
        // dialog takes the retry.
        assertEquals(explorer.getString(R.string.password_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(open.isShowing());
        ((EditText) open.findViewById(R.id.etPassword)).setText("secret");
        click(R.id.dialog_confirm);
        // The right password restores a.txt with its original text and removes the encrypted file.
        assertEquals("alpha", read(new File(docs, "a.txt")));
        assertFalse(locked.exists());
    }
}
