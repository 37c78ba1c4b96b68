/*
 * Drives the file explorer under Robolectric through its update check, rating dialog,
 * received-file notice, unlock help, encryption wait and loading-dialog callback, and asserts on
 * the dialogs shown, the intents started and the notifications posted. Each test builds a fresh
 * explorer through explorer(). The update tests stand up local servers and point the update_url
 * setting at them. Results come from background work, so the tests poll the main looper with
 * Ui.idle until the check or download lands. Every test that starts a server stops it.
 */
package com.pelvorix.android.pop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.config.ConfigServer;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.FileSharingNotificationActivity;
import com.pelvorix.android.pop.app.ShowDialogActivity;
import com.pelvorix.android.pop.app.unlock.UnlockActivity;
import com.pelvorix.android.pop.app.unlock.UnlockManager;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dialog.ButtonDialog;
import com.pelvorix.android.ui.dialog.LoadingDialog;
import com.pelvorix.android.ui.dialog.TaskProgressDialog;
import com.pelvorix.android.update.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import app.common.FeedbackDialog;
import app.common.GotItDialog;
import app.common.NotificationHelper;

@RunWith(RobolectricTestRunner.class)
public class UpdateRateTest {

    /**
     * Marks the activity tip as shown before the activity is built, so the
     * ShadowDialog.getLatestDialog lookups in the tests are not taken by a tip dialog.
     */
    private static FileExplorerActivity explorer() {
        AppSettings.getInstance().markActivityTipShown();
        return Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
    }

    /** Checks for an update at the address from the explorer's menu; the dialog once answered. */
    private static ButtonDialog check(FileExplorerActivity explorer, String url) {
        AppSettings.getInstance().putString("update_url", url);
        shadowOf(explorer).clickMenuItem(R.string.check_update);
        // The cast fails the test if the menu click left any dialog other than a ButtonDialog on
        // top.
        ButtonDialog dialog = (ButtonDialog) ShadowDialog.getLatestDialog();
        // Polls at most 50 idle rounds while the info line still reads the checking text. The loop
        // ends as soon as any answer replaces it: update, latest or network error. After 50 rounds
        // the dialog is returned as it stands.
        for (int i = 0; i < 50 && info(dialog).equals(explorer.getString(R.string.upgrade_checking)); i++) {
            Ui.idle();
        }
        return dialog;
    }

    /**
     * Every check result is asserted through this one text view of the update dialog.
     */
    private static String info(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.upgrade_show_info)).getText().toString();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aNewerVersionIsDownloadedAndOfferedToTheInstaller() throws Exception {
        UpdateServer server = new UpdateServer();
        // Publishes a version code one above the installed one with a null store link, so the
        // answer offers an upgrade that downloads these bytes directly.
        server.publish(AppVersion.getVersionCode() + 1, null, "package bytes".getBytes("UTF-8"));
        FileExplorerActivity explorer = explorer();
        ButtonDialog dialog = check(explorer, server.getCheckUrl());
        assertEquals("A new version is available.", info(dialog));

        // No store app: Upgrade downloads the package with its progress, then asks to install it.
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // Confirming closes the answer dialog and puts a TaskProgressDialog on top for the
        // download.
        assertFalse(dialog.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof TaskProgressDialog);
        Intent install = null;
        // Polls up to 50 rounds for the installer intent. If the download never finishes, install
        // stays null and install.getType fails the test.
        for (int i = 0; i < 50 && install == null; i++) {
            Ui.idle();
            install = shadowOf(explorer).getNextStartedActivity();
        }
        // The server is stopped before the assertions, so a failing assertion below still leaves
        // it closed.
        server.stop();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is saved as app.apk in the configured download directory, holding exactly
        // the published bytes.
        File apk = new File(AppSettings.getInstance().getDownloadDir(), "app.apk");
        assertEquals("package bytes", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        // The finished download posts its text under notification id 0x7a001, the same id the
        // hidden-download test reads for its failure text.
        assertEquals("The update is downloaded.", shadowOf(shadowOf(notifications()).getNotification(0x7a001))
                .getContentText().toString());
    }

    @Test
    public void updateAnswersSameBrokenAndNone() throws Exception {
        UpdateServer server = new UpdateServer();
        // Because the version code is equal, there is no update, even though a store link and a
        // one-byte package are given.
        server.publish(AppVersion.getVersionCode(), "market://details?id=x", new byte[1]);
        ConfigServer other = new ConfigServer();
        // Only /update is registered on this server, so /none below gets no body and must read as
        // the network error.
        other.put("/update", "{version: broken");
        FileExplorerActivity explorer = explorer();
        assertEquals("You have the latest version.", info(check(explorer, server.getCheckUrl())));
        // An answer that is no update info tells of nothing newer.
        assertEquals("You have the latest version.", info(check(explorer, other.getUrl() + "/update")));
        assertEquals(explorer.getString(R.string.upgrade_net_error), info(check(explorer, other.getUrl() + "/none")));
        assertEquals(explorer.getString(R.string.upgrade_net_error), info(check(explorer, "")));
        server.stop();
        other.stop();
    }

    @Test
    public void aHiddenDownloadGoesOnUnderItsNotification() throws Exception {
        // A host that takes the connection and never answers keeps the download running.
        ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        ConfigServer server = new ConfigServer();
        // Version 999 is above the installed code, and the only package URL points at the silent
        // socket.
        server.put("/update", "{\"version\":\"999\",\"urls\":[{\"url\":\"http://127.0.0.1:" + slow.getLocalPort()
                + "/app.apk\"}]}");
        FileExplorerActivity explorer = explorer();
        // Confirms the upgrade straight from the answered dialog, which starts the download.
        check(explorer, server.getUrl() + "/update").findViewById(R.id.dialog_confirm).performClick();
        TaskProgressDialog progress = (TaskProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog's confirm button hides it while the download keeps running. After
        // idling, a got-it notice is the latest dialog.
        progress.findViewById(R.id.dialog_confirm).performClick();
        Ui.idle();
        GotItDialog notice = (GotItDialog) ShadowDialog.getLatestDialog();
        notice.findViewById(R.id.tv_got_it).performClick();
        assertFalse(notice.isShowing());

        // The ongoing notification's content intent targets ShowDialogActivity, and replaying its
        // saved intent brings the progress dialog back.
        Intent again = shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(ShowDialogActivity.class.getName(), again.getComponent().getClassName());
        Robolectric.buildActivity(ShowDialogActivity.class, again).setup();
        TaskProgressDialog shown = (TaskProgressDialog) ShadowDialog.getLatestDialog();
        shown.findViewById(R.id.dialog_cancel).performClick();
        // Accepting and closing the pending connection ends the blocked request, and closing the
        // listener leaves no socket open after the test.
        slow.accept().close();
        slow.close();
        // Idles up to 50 rounds until a notification exists under the shared id. The cancelled
        // download must then report that it could not be downloaded.
        for (int i = 0; i < 50 && shadowOf(notifications()).getNotification(0x7a001) == null; i++) {
            Ui.idle();
        }
        assertEquals("The update could not be downloaded.", shadowOf(shadowOf(notifications()).getNotification(0x7a001))
                .getContentText().toString());
        // Exactly one notification remains, so the ongoing one is not left beside the failure
        // notice.
        assertEquals(1, shadowOf(notifications()).size());
        server.stop();
    }

    /**
     * Calls the listener directly with fromUser true, as a touch would report it. Returns the
     * bottom button, whose text and enabled state follow the stars.
     */
    private static Button rate(FeedbackDialog dialog, int stars) {
        RatingBar bar = dialog.findViewById(R.id.feedback_rating_bar);
        bar.setRating(stars);
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, stars, true);
        return dialog.findViewById(R.id.feedback_bottom_btn);
    }

    @Test
    public void ratingOpensTheStoreForFiveStarsAndFeedbackBelow() {
        FileExplorerActivity explorer = explorer();
        shadowOf(explorer).clickMenuItem(R.string.rate_app);
        FeedbackDialog dialog = (FeedbackDialog) ShadowDialog.getLatestDialog();
        Button button = dialog.findViewById(R.id.feedback_bottom_btn);
        // With no stars the button starts disabled. Three stars label it Feedback, and zero stars
        // disable it again.
        assertFalse(button.isEnabled());
        assertEquals("Feedback", rate(dialog, 3).getText().toString());
        assertTrue(button.isEnabled());
        assertFalse(rate(dialog, 0).isEnabled());
        // Four stars still mean feedback: the click closes the dialog and starts a mailto intent
        // with the Feedback subject.
        rate(dialog, 4).performClick();
        assertFalse(dialog.isShowing());
        Intent mail = shadowOf(explorer).getNextStartedActivity();
        assertEquals("mailto:support@example.com?subject=Feedback", mail.getDataString());

        // Five stars: the store's page of this app, on its site when no store app is there.
        shadowOf(explorer).clickMenuItem(R.string.rate_app);
        dialog = (FeedbackDialog) ShadowDialog.getLatestDialog();
        assertEquals("Rate 5 stars", rate(dialog, 5).getText().toString());
        dialog.findViewById(R.id.feedback_bottom_btn).performClick();
        // No store app is installed on the Robolectric device, so five stars open the store's web
        // search for this package name.
        assertEquals("https://play.google.com/store/search?q=pname:" + explorer.getPackageName(),
                shadowOf(explorer).getNextStartedActivity().getDataString());
        shadowOf(explorer).clickMenuItem(R.string.rate_app);
        dialog = (FeedbackDialog) ShadowDialog.getLatestDialog();
        // Closing with the close icon dismisses the dialog and starts no activity.
        dialog.findViewById(R.id.feedback_close_iv).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(explorer).getNextStartedActivity());
    }

    @Test
    public void receivedFileNoticeConfirmsAndClears() {
        Context app = RuntimeEnvironment.getApplication();
        // The notice is posted with id 1, which the lookup on the next line reads.
        NotificationHelper.showReceived(app, "Pixel", 1, "photo.jpg");
        Intent open = shadowOf(shadowOf(notifications()).getNotification(1).contentIntent).getSavedIntent();
        FileSharingNotificationActivity notice = Robolectric.buildActivity(FileSharingNotificationActivity.class, open)
                .setup().get();
        assertEquals("photo.jpg", ((TextView) notice.findViewById(R.id.file_name)).getText().toString());
        // Cancel finishes the page but leaves the notification in place. OK on a fresh page from
        // the same intent clears it and counts one file_share_confirm event.
        notice.findViewById(R.id.filename_cancel).performClick();
        assertTrue(notice.isFinishing());
        assertEquals(1, shadowOf(notifications()).size());

        notice = Robolectric.buildActivity(FileSharingNotificationActivity.class, open).setup().get();
        notice.findViewById(R.id.filename_ok).performClick();
        assertTrue(notice.isFinishing());
        assertEquals(0, shadowOf(notifications()).size());
        assertEquals(1, StatisticsManager.getInstance().getCount("file_share_confirm"));
    }

    @Test
    public void unlockedSmb2CardLeadsToTheMacHelpAndItsLink() {
        // The lock is opened before the explorer is built, so the unlock page is created with it
        // already unlocked.
        UnlockManager.getInstance().unlock("lock_SMB2");
        FileExplorerActivity explorer = explorer();
        shadowOf(explorer).clickMenuItem(R.string.menu_unlock_themes);
        // The first item of the menu's list starts UnlockActivity, and the started intent is
        // replayed to build that page.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        UnlockActivity page = Robolectric.buildActivity(UnlockActivity.class, shadowOf(explorer).getNextStartedActivity())
                .setup().get();
        Ui.idle();
        RecyclerView cards = page.findViewById(R.id.unlock_list);
        // Measuring and laying out at 480 by 4000 pixels makes the RecyclerView bind its rows.
        // Without layout it has no children, and child 3 would be null.
        cards.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 480, 4000);
        cards.getChildAt(3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_adunlock_card_btn).performClick();

        ButtonDialog help = (ButtonDialog) ShadowDialog.getLatestDialog();
        assertEquals("Connect from a Mac", ((TextView) help.findViewById(R.id.dialog_title)).getText().toString());
        TextView link = help.findViewById(R.id.text_content_3);
        assertEquals("Still stuck? Write to support@example.com.", link.getText().toString());
        Spanned text = (Spanned) link.getText();
        // Calls the first clickable span's onClick as a tap on the link would. It must start a
        // mailto intent from the unlock page.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        assertEquals("mailto:support@example.com", shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void encryptingKeepsTheUserWaitingUntilDone() throws Exception {
        // Creates a one-file folder on emulated storage. The true flag of Ui.tap on a.txt selects
        // it before the encrypt action.
        File docs = new File(Environment.getExternalStorageDirectory(), "Docs");
        docs.mkdirs();
        Files.write(new File(docs, "a.txt").toPath(), "alpha".getBytes("UTF-8"));
        FileExplorerActivity explorer = explorer();
        explorer.openPath(docs.getAbsolutePath());
        Ui.idle();
        Ui.tap(explorer, "a.txt", true);
        shadowOf(explorer).clickMenuItem(R.string.action_encrypt);
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.etPassword)).setText("secret");
        ((EditText) create.findViewById(R.id.confirmEtPassword)).setText("secret");
        // With matching passwords, confirming shows a LoadingDialog at once. One idle round lets
        // the work end, the dialog close and the original a.txt disappear.
        create.findViewById(R.id.dialog_confirm).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof LoadingDialog && wait.isShowing());
        Ui.idle();
        assertFalse(wait.isShowing());
        assertFalse(new File(docs, "a.txt").exists());
    }

    @Test
    public void loadingDialogToldACancelAsACancel() {
        final StringBuilder told = new StringBuilder();
        // A bare Activity hosts the dialog, so no explorer state takes part.
        LoadingDialog dialog = LoadingDialog.create(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        dialog.setCallback(new LoadingDialog.LoadingCallback() {
            @Override
            public void onDismissed() {
                told.append("dismissed ");
            }

            @Override
            public void onCancelled() {
                told.append("cancelled ");
            }

            @Override
            public void onFinished() {
                told.append("finished ");
            }
        });
        dialog.show();
        dialog.cancel();
        Ui.idle();
        assertEquals("cancelled ", told.toString());
    }
}
