package com.pelvorix.android.pop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.common.FileOverwriteDialog;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.compress.CompressionActivity;
import com.pelvorix.android.pop.app.compress.PasswordInputDialog;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.view.ArchiveFileGridViewWrapper;
import com.permission.runtime.PermissionChecker;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File docs;
    private File pack;
    private FileExplorerActivity explorer;

    @Before
    public void setUp() throws IOException {
        // Set before the activity is built, so the flag is already in place during its setup.
        AppSettings.getInstance().markActivityTipShown();
        docs = new File(Environment.getExternalStorageDirectory(), "Docs");
        docs.mkdirs();
        pack = new File(docs, "pack.zip");
        // pack.zip holds a.txt, inner/b.txt and inner/nested.zip; secret.zip holds one encrypted
        // entry, s.txt.
        zip(pack, null, "a.txt", "hello", "inner/b.txt", "bee", "inner/nested.zip", "x");
        zip(new File(docs, "secret.zip"), "s3cret", "s.txt", "top secret");
        explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        idle();
    }

    /** Writes a zip of name/text pairs, encrypted with AES when a password is given. */
    private static void zip(File file, String password, String... namesAndTexts) throws IOException {
        // A null password opens the ZipFile without one. The AES method is set on every entry but
        // applies only when setEncryptFiles is true. Names and texts come in pairs, so an odd
        // count throws ArrayIndexOutOfBoundsException on the missing text.
        try (ZipFile zip = new ZipFile(file, password == null ? null : password.toCharArray())) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                ZipParameters params = new ZipParameters();
                params.setFileNameInZip(namesAndTexts[i]);
                params.setEncryptFiles(password != null);
                params.setEncryptionMethod(EncryptionMethod.AES);
                zip.addStream(new ByteArrayInputStream(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8)), params);
            }
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Lets the app's background work end and its posts run. */
    private static void idle() {
        // 25 rounds of running main-looper tasks and sleeping 20 ms give background threads about
        // half a second to post results. The last idle runs whatever was posted during the final
        // sleep, and an interrupt ends the wait early.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> rows() {
        RecyclerView list = explorer.getCurrentView().getView().findViewById(R.id.explorer_list);
        // Without this layout pass the RecyclerView has no child rows to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private List<String> listedNames() {
        List<String> names = new ArrayList<>();
        for (View row : rows()) {
            names.add(((TextView) row.findViewById(R.id.file_name)).getText().toString());
        }
        return names;
    }

    private void tapListed(String name) {
        for (View row : rows()) {
            if (name.equals(((TextView) row.findViewById(R.id.file_name)).getText().toString())) {
                row.performClick();
                idle();
                return;
            }
        }
        // The message includes the current listing, so a failed tap shows what was on screen.
        throw new AssertionError(name + " is not listed in " + listedNames());
    }

    private void openArchiveInDocs(String name) {
        // Docs is opened first, so back presses from the archive return there.
        explorer.openPath(docs.getAbsolutePath());
        idle();
        tapListed(name);
    }

    private static void click(Dialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
        idle();
    }

    private static void enterPassword(String password) {
        // Takes the latest dialog as the password prompt; the cast fails if another dialog opened
        // after it.
        PasswordInputDialog dialog = (PasswordInputDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password_input)).setText(password);
        click(dialog, R.id.dialog_confirm);
    }

    private void extractWholeArchive() {
        // Storage permissions are granted before the click, so the extract action does not stop
        // for a permission request. The dialog proposes a folder named after the archive, "pack/",
        // which is accepted.
        shadowOf(app).grantPermissions(PermissionChecker.STORAGE_PERMISSIONS);
        shadowOf(explorer).clickMenuItem(R.string.action_extract);
        Dialog extract = ShadowDialog.getLatestDialog();
        assertEquals("pack/", ((TextView) extract.findViewById(R.id.toArchiveNameAsPath)).getText().toString());
        click(extract, R.id.dialog_confirm);
    }

    @Test
    public void tappingAZipBrowsesItsFoldersUpAndBack() {
        openArchiveInDocs("pack.zip");
        assertTrue(explorer.getCurrentView() instanceof ArchiveFileGridViewWrapper);
        // Folders are listed before files.
        assertEquals(Arrays.asList("inner", "a.txt"), listedNames());

        tapListed("inner");
        assertEquals(PathUtils.ARCHIVE_SCHEME + pack.getAbsolutePath() + "*/inner", explorer.getCurrentPath());
        assertEquals("pack.zip/inner", explorer.getTitle().toString());
        assertEquals(Arrays.asList("b.txt", "nested.zip"), listedNames());

        // The first back press climbs one level inside the archive; the second leaves it for Docs.
        explorer.onBackPressed();
        assertEquals(Arrays.asList("inner", "a.txt"), listedNames());
        explorer.onBackPressed();
        assertEquals(docs.getAbsolutePath(), explorer.getCurrentPath());
    }

    @Test
    public void encryptedZipAsksAgainAfterAWrongPasswordAndListsWithTheRightOne() {
        openArchiveInDocs("secret.zip");
        PasswordInputDialog dialog = (PasswordInputDialog) ShadowDialog.getLatestDialog();
        // After a wrong password the same dialog stays open, so the second attempt types into it
        // again.
        enterPassword("wrong");
        assertEquals(app.getString(R.string.msg_wrong_password), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        enterPassword("s3cret");
        assertFalse(dialog.isShowing());
        assertEquals(Collections.singletonList("s.txt"), listedNames());
    }

    @Test
    public void tappingAnEntryExtractsAndViewsIt() throws IOException {
        openArchiveInDocs("pack.zip");
        tapListed("a.txt");
        Intent view = shadowOf(explorer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The viewer URI's path carries a leading "/root" before the extracted file's absolute
        // path; stripping it gives the file to read.
        File extracted = new File(view.getData().getPath().replaceFirst("^/root", ""));
        assertEquals("hello", read(extracted));

        // An encrypted entry opens with the archive's password, without asking again.
        explorer.onBackPressed();
        // After a single password prompt, the encrypted entry opens without asking again.
        tapListed("secret.zip");
        enterPassword("s3cret");
        tapListed("s.txt");
        view = shadowOf(explorer).getNextStartedActivity();
        assertEquals("top secret", read(new File(view.getData().getPath().replaceFirst("^/root", ""))));
    }

    @Test
    public void extractActionAsksWhereThenOverwritesAndShowsTheResult() throws IOException {
        File target = new File(docs, "pack");
        // A "pack" folder with an old a.txt already sits where the extract dialog points.
        // Extracting the whole archive therefore clashes, and the overwrite dialog names that
        // file.
        new File(target, "inner").mkdirs();
        Files.write(new File(target, "a.txt").toPath(), "old".getBytes(StandardCharsets.UTF_8));
        openArchiveInDocs("pack.zip");
        extractWholeArchive();

        FileOverwriteDialog overwrite = (FileOverwriteDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_file_overwrite) + "\n" + new File(target, "a.txt"),
                ((TextView) overwrite.findViewById(R.id.message)).getText().toString());
        click(overwrite, R.id.dialog_confirm);

        // Confirming overwrites a.txt and writes the rest, then moves the explorer into the target
        // folder. The extract_records preferences store "target path|true" under the archive's
        // path.
        assertEquals("hello", read(new File(target, "a.txt")));
        assertEquals("bee", read(new File(target, "inner/b.txt")));
        assertEquals(target.getAbsolutePath(), explorer.getCurrentPath());
        assertEquals(Arrays.asList("inner", "a.txt"), listedNames());
        assertEquals(target.getAbsolutePath() + "|true", app.getSharedPreferences("extract_records",
                Context.MODE_PRIVATE).getString(pack.getAbsolutePath(), null));
    }

    private int menuCount(int titleRes) {
        // Menu item ids are compared with the title string's resource id, so a title counts only
        // where an item uses that id.
        Menu menu = ((Toolbar) explorer.findViewById(R.id.toolbar)).getMenu();
        int count = 0;
        for (int i = 0; i < menu.size(); i++) {
            count += menu.getItem(i).getItemId() == titleRes ? 1 : 0;
        }
        return count;
    }

    @Test
    public void eachPageMenuHoldsItsItemOnce() {
        openArchiveInDocs("pack.zip");
        assertEquals(1, menuCount(R.string.action_extract));
        // Selecting an entry keeps a single extract item and removes the copy item. The log page
        // likewise holds its clear item once.
        Ui.tap(explorer, "a.txt", true);
        assertEquals(1, menuCount(R.string.action_extract));
        assertEquals(0, menuCount(R.string.action_copy));

        explorer.openPath(FileExplorerActivity.LOG_PATH);
        idle();
        assertEquals(1, menuCount(R.string.log_clear));
    }

    @Test
    public void extractTakesOnlyTheSelectedEntries() throws IOException {
        openArchiveInDocs("pack.zip");
        Ui.tap(explorer, "a.txt", true);
        shadowOf(app).grantPermissions(PermissionChecker.STORAGE_PERMISSIONS);
        shadowOf(explorer).clickMenuItem(R.string.action_extract);
        click(ShadowDialog.getLatestDialog(), R.id.dialog_confirm);
        // Only a.txt was selected, so it is the only file written and the inner folder is never
        // created.
        assertEquals("hello", read(new File(docs, "pack/a.txt")));
        assertFalse(new File(docs, "pack/inner").exists());
    }

    @Test
    public void anArchiveFromAnotherAppIsCopiedOpenedAndItsCopyDroppedWithThePage() throws IOException {
        Uri uri = Uri.parse("content://downloads.example/files/42");
        // The shadow ContentResolver serves pack.zip's bytes for the content URI. ACTION_VIEW with
        // a zip type resolves to CompressionActivity.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(Files.readAllBytes(pack.toPath())));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/zip");
        assertEquals(CompressionActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        CompressionActivity activity = Robolectric.buildActivity(CompressionActivity.class, view).setup().get();
        idle();
        // CompressionActivity copies the stream to a local file, starts the explorer with that
        // path and the isTmpFile flag, and finishes.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileExplorerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isTmpFile", false));
        File copy = new File(started.getStringExtra("archive_file_name"));
        assertTrue(copy.isFile());
        assertTrue(activity.isFinishing());

        explorer = Robolectric.buildActivity(FileExplorerActivity.class, started).setup().get();
        idle();
        assertEquals(Arrays.asList("inner", "a.txt"), listedNames());
        // Leaving the archive page deletes the copy but leaves the original pack.zip in place.
        explorer.onBackPressed();
        assertFalse(copy.exists());
        assertTrue(pack.exists());
    }

    @Test
    public void switchingFromTheHandedCopyToAnotherArchiveDropsTheCopyOnly() throws IOException {
        File copy = new File(app.getCacheDir(), "tmp/pack.zip");
        copy.getParentFile().mkdirs();
        Files.copy(pack.toPath(), copy.toPath());
        // Sends the same extras CompressionActivity sends, for a copy in the cache folder. Moving
        // to another archive then deletes the copy and lists the new archive.
        Intent started = new Intent(app, FileExplorerActivity.class)
                .putExtra("archive_file_name", copy.getAbsolutePath()).putExtra("isTmpFile", true);
        explorer = Robolectric.buildActivity(FileExplorerActivity.class, started).setup().get();
        idle();
        explorer.getCurrentView().navigateTo(PathUtils.ARCHIVE_SCHEME + pack.getAbsolutePath());
        idle();
        assertFalse(copy.exists());
        assertTrue(pack.exists());
        assertEquals(Arrays.asList("inner", "a.txt"), listedNames());
    }

    @Test
    public void anArchiveThatCannotBeReadSaysSoWhenOpenedAndWhenExtracted() throws IOException {
        File broken = new File(docs, "broken.zip");
        Files.write(broken.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        openArchiveInDocs("broken.zip");
        // A file that is not a zip fails to open, with a toast ending in ": " and the file's path.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(": " + broken.getAbsolutePath()));

        openArchiveInDocs("pack.zip");
        // pack.zip is overwritten after its listing was loaded, so the listing still shows but
        // extraction fails with the operation-exception toast.
        Files.write(pack.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        extractWholeArchive();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.msg_operation_exception)));
    }

    @Test
    public void sevenZipAndTarArchivesOpenToo() throws IOException {
        // A 7z with one entry under "docs/" and a gzipped tar with one entry. The tar entry's size
        // has to be set before its single byte is written.
        try (SevenZOutputFile out = new SevenZOutputFile(new File(docs, "seven.7z"))) {
            SevenZArchiveEntry entry = new SevenZArchiveEntry();
            entry.setName("docs/seven.txt");
            out.putArchiveEntry(entry);
            out.write("7".getBytes(StandardCharsets.UTF_8));
            out.closeArchiveEntry();
        }
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(
                new GzipCompressorOutputStream(new FileOutputStream(new File(docs, "ball.tar.gz"))))) {
            TarArchiveEntry entry = new TarArchiveEntry("tar.txt");
            entry.setSize(1);
            out.putArchiveEntry(entry);
            out.write('t');
            out.closeArchiveEntry();
        }
        openArchiveInDocs("seven.7z");
        assertEquals(Collections.singletonList("docs"), listedNames());
        tapListed("docs");
        tapListed("seven.txt");
        // The 7z entry is read back through the viewer URI, with the "/root" prefix stripped as
        // for zips.
        assertEquals("7", read(new File(shadowOf(explorer).getNextStartedActivity().getData().getPath()
                .replaceFirst("^/root", ""))));

        // Two back presses leave the folder inside the 7z, then the 7z itself, returning to Docs.
        explorer.onBackPressed();
        explorer.onBackPressed();
        tapListed("ball.tar.gz");
        assertEquals(Collections.singletonList("tar.txt"), listedNames());
    }

    @Test
    public void cancellingThePasswordClosesTheArchive() {
        openArchiveInDocs("secret.zip");
        click(ShadowDialog.getLatestDialog(), R.id.dialog_cancel);
        // Cancelling the prompt leaves the explorer on Docs instead of entering the archive.
        assertEquals(docs.getAbsolutePath(), explorer.getCurrentPath());
    }

    @Test
    public void aNestedArchiveIsRefused() {
        openArchiveInDocs("pack.zip");
        tapListed("inner");
        tapListed("nested.zip");
        // An archive inside an archive is not opened: a toast says so and no viewer starts.
        assertEquals(app.getString(R.string.msg_can_not_open_nested_zip), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(explorer).getNextStartedActivity());
    }

    @Test
    public void skipAppliedToAllKeepsEveryExistingFile() throws IOException {
        File target = new File(docs, "pack");
        new File(target, "inner").mkdirs();
        Files.write(new File(target, "a.txt").toPath(), "old".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(target, "inner/b.txt").toPath(), "old".getBytes(StandardCharsets.UTF_8));
        openArchiveInDocs("pack.zip");
        extractWholeArchive();

        FileOverwriteDialog overwrite = (FileOverwriteDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) overwrite.findViewById(R.id.cbxApplyToAll)).setChecked(true);
        click(overwrite, R.id.dialog_cancel);

        assertEquals(overwrite, ShadowDialog.getLatestDialog());
        assertEquals("old", read(new File(target, "a.txt")));
        assertEquals("old", read(new File(target, "inner/b.txt")));
        assertEquals("x", read(new File(target, "inner/nested.zip")));
    }

    @Test
    public void anUnsupportedFileFromAnotherAppIsRefused() throws IOException {
        File notes = new File(docs, "notes.txt");
        Files.write(notes.toPath(), "n".getBytes(StandardCharsets.UTF_8));
        // Given a file URI to a text file, CompressionActivity toasts that it cannot open it,
        // starts nothing and finishes.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + notes.getAbsolutePath()));
        CompressionActivity activity = Robolectric.buildActivity(CompressionActivity.class, view).setup().get();
        idle();
        assertEquals("notes.txt is not an archive the app can open", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
