/*
 * Robolectric tests that drive the app's settings screens through their views: the preference list
 * reached from the explorer menu, the editable list of document extensions with its input dialog,
 * the save-as chooser for text files, and the in-app web page. The helpers start an activity only
 * after checking that the launch intent names it, read list rows as text, and tap a row by its
 * label, so each test follows the intent the app itself fires. Settings live in AppSettings and
 * FileSystemManager, so every check reads them back after the click that should change them.
 */
package com.pelvorix.android.pop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.biz.cards.cardfactory.CardLauncher;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.BaseWebViewActivity;
import com.pelvorix.android.pop.app.DefaultWindowSetting;
import com.pelvorix.android.pop.app.GestureManageActivity;
import com.pelvorix.android.pop.app.DocumentExtModifyList;
import com.pelvorix.android.pop.app.FileSaveToActivity;
import com.pelvorix.android.pop.app.HideListActivity;
import com.pelvorix.android.pop.app.PopPreferenceActivity;
import com.pelvorix.android.ui.dialog.ButtonDialog;
import com.pelvorix.android.ui.dialog.InputDialog;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileSystemManager;
import com.permission.runtime.PermissionChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Checks that the intent targets the expected class before building the activity, so a menu
     * item or row that launched the wrong screen fails here rather than in a later cast or lookup.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Ui.idle();
        return activity;
    }

    /**
     * Casts every child to TextView; CheckBox extends TextView, so checkbox rows qualify too. The
     * list keeps child order, which the first test compares as one string.
     */
    private static List<String> rows(ViewGroup list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static void tapRow(ViewGroup list, String text) {
        // A label that is not shown gives index -1, for which getChildAt returns null, so the
        // click then throws.
        list.getChildAt(rows(list).indexOf(text)).performClick();
        Ui.idle();
    }

    @Test
    public void settingsListTheSettingsAndOpenTheirScreens() {
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        // The settings screen is reached through the explorer's menu, so the test also checks that
        // this menu item fires an intent for PopPreferenceActivity.
        shadowOf(explorer).clickMenuItem(R.string.pref_title);
        PopPreferenceActivity settings = start(PopPreferenceActivity.class, shadowOf(explorer).getNextStartedActivity());
        // The preference rows are the direct children of the first view under the content frame,
        // in display order.
        ViewGroup list = (ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("[Show hidden files, Show the new-file bubble, Notify me of new files, Daily report of new files,"
                + " Document formats, Gestures, Default windows, Hidden list]", rows(list).toString());

        ((CheckBox) list.getChildAt(0)).performClick();
        // The checkbox at child 0 is "Show hidden files". One click must turn the option on, so a
        // fresh test starts with it off.
        assertTrue(AppSettings.getInstance().isShowHiddenFiles());
        // getNextStartedActivity consumes the intent it returns, so each check sees only the
        // launch caused by the row just tapped.
        tapRow(list, "Gestures");
        assertEquals(GestureManageActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tapRow(list, "Default windows");
        assertEquals(DefaultWindowSetting.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tapRow(list, "Hidden list");
        assertEquals(HideListActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tapRow(list, "Document formats");
        // Document formats is started in full through start, which checks its intent and that the
        // screen builds.
        start(DocumentExtModifyList.class, shadowOf(settings).getNextStartedActivity());
    }

    /**
     * A ListView creates its child views only during layout. Measuring and laying it out at 480 by
     * 2000 pixels therefore gives rows that getChildAt can return; getCount comes from the adapter
     * and does not need this.
     */
    private static ListView extList(DocumentExtModifyList screen) {
        ListView list = screen.findViewById(R.id.ignore_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /**
     * Opens the add dialog with its button and returns the first child of the dialog's content,
     * the text field. The dialog stays open for the caller.
     */
    private static EditText addDialogField(DocumentExtModifyList screen) {
        screen.findViewById(R.id.add_ignore_list).performClick();
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        return (EditText) ((ViewGroup) dialog.findViewById(R.id.dialog_content)).getChildAt(0);
    }

    /** Types the text into the add dialog and taps OK; true when the dialog closed. */
    private static boolean add(DocumentExtModifyList screen, String text) {
        EditText field = addDialogField(screen);
        field.setText(text);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        Ui.idle();
        // The dialog stays open when the input is refused, so isShowing after OK tells an accepted
        // input from a refused one. The dismiss that follows closes it in either case, so the next
        // call's getLatestDialog finds a fresh dialog.
        boolean closed = !ShadowDialog.getLatestDialog().isShowing();
        ShadowDialog.getLatestDialog().dismiss();
        Ui.idle();
        return closed;
    }

    @Test
    public void documentFormatsAreAddedRemovedAndClearedAndTheCategoryFollows() {
        DocumentExtModifyList screen = Robolectric.buildActivity(DocumentExtModifyList.class).setup().get();
        // The screen starts with nine default extensions, and an unlisted ending such as md maps
        // to no category.
        assertEquals(9, extList(screen).getCount());
        assertNull(FileSystemManager.getCategory("notes.md"));

        // Input ".MD" is stored lower-cased and without its dot, appended after the nine defaults
        // at position 9. From then on a file with that ending gets the document category.
        assertTrue(add(screen, ".MD"));
        assertEquals("md", extList(screen).getItemAtPosition(9));
        assertEquals("book://", FileSystemManager.getCategory("notes.md"));

        ListView list = extList(screen);
        // Row 0 holds txt. Its remove button both rewrites the document_exts setting and drops txt
        // from FileSystemManager's category lookup, so the list and the lookup stay in step.
        list.getChildAt(0).findViewById(R.id.taskman_list_item_button).performClick();
        assertFalse(AppSettings.getInstance().getString("document_exts", "").contains("txt"));
        assertNull(FileSystemManager.getCategory("a.txt"));

        // Clear all empties both the list and the lookup, including md, which was added above.
        screen.findViewById(R.id.clearAll).performClick();
        assertEquals(0, extList(screen).getCount());
        assertNull(FileSystemManager.getCategory("notes.md"));
    }

    @Test
    public void extensionInputRules() {
        DocumentExtModifyList screen = Robolectric.buildActivity(DocumentExtModifyList.class).setup().get();
        // Only the first dot goes; the field takes 20 bytes at most.
        assertTrue(add(screen, "..x"));
        // After "..x" the stored value is ".x", as the last assertion shows.
        EditText field = addDialogField(screen);
        // The 26 letters are cut to the first 20 as the text is set, before OK is pressed.
        field.setText("abcdefghijklmnopqrstuvwxyz");
        assertEquals("abcdefghijklmnopqrst", field.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // Input made only of spaces and a dot counts as empty and gets the empty-input toast; the
        // dialog stays open.
        assertFalse(add(screen, " . "));
        assertEquals("Enter an extension", ShadowToast.getTextOfLatestToast());
        // A slash is refused with the special-character message.
        assertFalse(add(screen, "a/b"));
        assertEquals(screen.getString(R.string.msg_document_ext_has_spec_char), ShadowToast.getTextOfLatestToast());
        // The stored list is read back through AppSettings rather than from the screen, to prove
        // the refused inputs left nothing behind: nine defaults plus ".x" make ten.
        List<String> exts = new ArrayList<>();
        AppSettings.getInstance().loadDocumentExts(exts);
        assertEquals(".x", exts.get(exts.size() - 1));
        assertEquals(10, exts.size());
    }

    private static FileSaveToActivity saveTo(File file) {
        // Storage permissions are granted before the screen starts. The explicit intent carries
        // the source file under filePath.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionChecker.STORAGE_PERMISSIONS);
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.file.es.explorer.cleaner.manager",
                FileSaveToActivity.class.getName()).putExtra("filePath", file.getPath());
        return start(FileSaveToActivity.class, intent);
    }

    @Test
    public void saveAsBrowsesNamesPicksTheEncodingAndWrites() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Docs").mkdirs();
        new File(root, "Notes").mkdirs();
        // draft.txt holds a two-character non-ASCII text encoded as UTF-8, so both the encoding
        // shown by the chooser and the later re-encoding can be checked.
        Files.write(new File(root, "Docs/draft.txt").toPath(), "\u4e2d\u6587".getBytes("UTF-8"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionChecker.STORAGE_PERMISSIONS);
        AppSettings.getInstance().markActivityTipShown();
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath(new File(root, "Docs").getPath());
        Ui.idle();
        Ui.tap(explorer, "draft.txt", true);
        // Save as is fired from the explorer's menu for draft.txt. The intent it starts is kept as
        // request so the result can later be delivered back to the explorer.
        shadowOf(explorer).clickMenuItem(R.string.action_save_as);
        Intent request = shadowOf(explorer).getNextStartedActivity();
        FileSaveToActivity screen = start(FileSaveToActivity.class, request);
        // FileSaveToActivity shows its chooser as a dialog at once. The encoding field reads UTF-8
        // for this file, and the name field is prefilled with the source name.
        ButtonDialog chooser = (ButtonDialog) ShadowDialog.getLatestDialog();
        TextView encoding = chooser.findViewById(R.id.file_chooser_value);
        assertEquals("UTF-8", encoding.getText().toString());
        assertEquals("draft.txt", ((EditText) chooser.findViewById(R.id.file_chooser_name)).getText().toString());

        ListView folders = chooser.findViewById(R.id.file_chooser_list);
        // Notes is looked up by name rather than by position. Clicking it moves the chooser into
        // that folder.
        for (int i = 0; i < folders.getCount(); i++) {
            if ("Notes".equals(((FileEntry) folders.getItemAtPosition(i)).getName())) {
                shadowOf(folders).performItemClick(i);
                break;
            }
        }
        // The encoding field opens a list dialog; item 1 of that list is the encoding the result
        // must carry, GBK.
        encoding.performClick();
        shadowOf((ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getChildAt(0))
                .performItemClick(1);
        ((EditText) chooser.findViewById(R.id.file_chooser_name)).setText("copy.txt");
        // The new name and the chosen folder together give the target path in the result.
        chooser.findViewById(R.id.dialog_confirm).performClick();
        Ui.idle();

        // OK finishes the screen with a result that holds the full target path and the chosen
        // encoding.
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(new File(root, "Notes/copy.txt").getPath(), result.getStringExtra("filePath"));
        assertEquals("GBK", result.getStringExtra("fileEncoding"));
        // The copy is checked after the result is delivered to the explorer. Decoding its bytes as
        // GBK gives back the original text, so the file was written in the new encoding rather
        // than copied byte for byte.
        shadowOf(explorer).receiveResult(request, shadowOf(screen).getResultCode(), result);
        assertEquals("\u4e2d\u6587", new String(Files.readAllBytes(new File(root, "Notes/copy.txt").toPath()), "GBK"));
    }

    @Test
    public void saveToRefusesAnEmptyNameAndAnExistingFile() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // taken.txt exists and the chooser prefills its name, so pressing OK at once meets the
        // name-conflict check.
        assertTrue(new File(root, "taken.txt").createNewFile());
        FileSaveToActivity screen = saveTo(new File(root, "taken.txt"));
        ButtonDialog chooser = (ButtonDialog) ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.dialog_confirm).performClick();
        assertEquals(screen.getString(R.string.msg_filename_conflict), ShadowToast.getTextOfLatestToast());
        ((EditText) chooser.findViewById(R.id.file_chooser_name)).setText("");
        // An empty name gets its own message, and neither refusal finishes the screen.
        chooser.findViewById(R.id.dialog_confirm).performClick();
        assertEquals(screen.getString(R.string.msg_no_filename_input), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void webPageLoadsRefreshesGoesBackAndShowsErrors() {
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        // The URL carries an encoded space and a plus, so the equality below shows it reaches the
        // WebView unchanged.
        String url = "http://127.0.0.1:9/help?a=1%202&b=c+d";
        CardLauncher.openUrl(explorer, url);
        Intent intent = shadowOf(explorer).getNextStartedActivity();
        // The page is built from the intent that openUrl started, so that intent alone decides
        // what loads.
        ActivityController<BaseWebViewActivity> controller = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup();
        BaseWebViewActivity page = controller.get();
        WebView web = page.findViewById(R.id.base_web_view_WebView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        TextView layer = page.findViewById(R.id.base_web_view_progress_tv);
        // Before any page callback the progress view is visible and shows the loading text.
        assertEquals(View.VISIBLE, page.findViewById(R.id.base_web_view_progress_view).getVisibility());
        assertEquals("Loading…", layer.getText().toString());

        // The WebViewClient is driven by hand. An error replaces the loading text with the network
        // error message and hides the WebView; a later start and finish show the WebView again and
        // hide the progress view.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", url);
        assertEquals(page.getString(R.string.upgrade_net_error), layer.getText().toString());
        assertEquals(View.GONE, web.getVisibility());
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.base_web_view_progress_view).getVisibility());

        // A link opens inside; Back returns to the page before it, then leaves.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:9/next");
        // The link's URL is loaded in this WebView, not handed to another app.
        assertEquals("http://127.0.0.1:9/next", shadowOf(web).getLastLoadedUrl());
        shadowOf(page).clickMenuItem(R.string.action_refresh);
        // Refresh loads the starting URL again, not the link opened just before.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // With two history entries pushed, the first Back must go back inside the WebView and keep
        // the page open; the second, with nothing left to go back to, finishes the activity.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:9/next");
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(page.isFinishing());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }
}
