/*
 * Robolectric tests for TestActivity, a screen of buttons that each start one feature of the app.
 * Each button is tapped, and the test checks the trace it leaves: a notification, a started
 * intent, a dialog, a toast, a stored flag or a changed view. Buttons are found by id or, for
 * those wired through the layout to the activity's methods, by their label under the content
 * frame. Intents are looked for first on the activity and then on the application, since some
 * screens are started through the application context. Several buttons in the second test finish
 * the screen, so it reopens TestActivity before each of them.
 */
package com.pelvorix.android.pop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.AppSettings2;
import com.pelvorix.android.pop.ServerAuthCodeActivity;
import com.pelvorix.android.pop.TestActivity;
import com.pelvorix.android.pop.app.analysis.daily.DailyReportActivity;
import com.pelvorix.android.pop.app.messagebox.MessageBoxActivity;
import com.pelvorix.android.pop.app.openscreenad.PremiumSplashActivity;
import com.pelvorix.android.pop.app.premium.PremiumSplashInfoData;
import com.pelvorix.android.pop.app.premium.newui.NewPremiumActivity;
import com.pelvorix.android.pop.app.unlock.UnlockActivity;
import com.pelvorix.android.scanner.job.ESMediaContentJob;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dialog.ButtonDialog;
import com.pelvorix.android.ui.dialog.WhatsNewDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.PremiumFeatureManager;

@RunWith(RobolectricTestRunner.class)
public class TestScreenTest {

    /**
     * The Robolectric application serves as the context for intents, preferences and system
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private TestActivity open() {
        Intent intent = new Intent(app, TestActivity.class);
        // A non-null resolveActivity shows that TestActivity is declared in the manifest, which
        // building the activity directly would not check.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        return Robolectric.buildActivity(TestActivity.class, intent).setup().get();
    }

    private static void tap(TestActivity screen, int id) {
        screen.findViewById(id).performClick();
        Ui.idle();
    }

    /** Taps the button of that label, as its layout wires it to one of the screen's methods. */
    private static void tap(TestActivity screen, String label) {
        // The buttons sit in the first child of the first child of the content frame, and only
        // that level is searched. A label that is not found there ends in an AssertionError
        // carrying the label.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        buttons = (ViewGroup) buttons.getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View child = buttons.getChildAt(i);
            if (child instanceof Button && label.equals(((Button) child).getText().toString())) {
                child.performClick();
                Ui.idle();
                return;
            }
        }
        throw new AssertionError(label);
    }

    private String started(TestActivity screen) {
        // Each call consumes one started intent. It returns the class name for an explicit intent
        // and the action for an implicit one.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void everyButtonReachesItsTarget() {
        TestActivity screen = open();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        tap(screen, R.id.test_pay);
        tap(screen, R.id.test_regain);
        tap(screen, R.id.test_dlna_notify);
        tap(screen, R.id.test_resident_tool_notify);
        // Four taps must leave four notifications, so each button posts its own notification
        // rather than updating a shared one.
        assertEquals(4, shadowOf(notifications).size());
        assertEquals("Remove ads", ((TextView) screen.findViewById(R.id.test_remove_ad)).getText().toString());

        tap(screen, R.id.test_pay_dialog);
        assertEquals(NewPremiumActivity.class.getName(), started(screen));
        tap(screen, R.id.test_daily_report);
        assertEquals(DailyReportActivity.class.getName(), started(screen));
        tap(screen, R.id.test_restart);
        assertEquals(UnlockActivity.class.getName(), started(screen));
        tap(screen, R.id.test_msg_box);
        assertEquals(MessageBoxActivity.class.getName(), started(screen));
        tap(screen, R.id.test_auth_code);
        Intent auth = shadowOf(screen).getNextStartedActivity();
        // The auth-code screen is built from the started intent; with no code stored, the first
        // child of its content shows the none text.
        TextView code = (TextView) ((ViewGroup) Robolectric.buildActivity(ServerAuthCodeActivity.class, auth).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(screen.getString(R.string.server_auth_code_none), code.getText().toString());

        tap(screen, R.id.test_version_update);
        // The version-update button shows the update dialog at once. It is dismissed so the next
        // getLatestDialog finds the following dialog.
        assertEquals(screen.getString(R.string.upgrade_found_update), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.upgrade_show_info)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        tap(screen, R.id.test_update_msg_bg);
        assertTrue(ShadowDialog.getLatestDialog() instanceof WhatsNewDialog);
        tap(screen, R.id.test_wifi_warning);
        ButtonDialog warning = (ButtonDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.sender_setting_mode_dialog_content),
                ((TextView) warning.findViewById(R.id.dialog_message)).getText().toString());
        // The Wi-Fi warning is a ButtonDialog with the sender-mode text, and its confirm button
        // closes it.
        warning.findViewById(R.id.dialog_confirm).performClick();
        assertFalse(warning.isShowing());

        // A site entry is saved in the network_sites preferences before the remote-site button is
        // tapped, so the button has a site to work with. Only the absence of an exception is
        // checked here.
        app.getSharedPreferences("network_sites", Context.MODE_PRIVATE).edit().putString("NAS", "smb://10.0.0.2/").commit();
        tap(screen, R.id.test_remote_site);

        tap(screen, R.id.test_get_accounts_permission);
        assertEquals(screen.getString(R.string.tip_get_accounts_permission), ShadowToast.getTextOfLatestToast());
        // Robolectric records requestPermissions as a started intent, whose first requested name
        // must be GET_ACCOUNTS; the toast is shown together with the request.
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(Manifest.permission.GET_ACCOUNTS, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        tap(screen, R.id.test_draw_overlays_permission);
        // The overlay permission opens system settings through an implicit intent, so started
        // returns the action.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started(screen));
        // Writing settings is allowed here already, so nothing is asked.
        tap(screen, R.id.test_write_setting_permission);
        assertNull(shadowOf(screen).getNextStartedActivity());
        tap(screen, R.id.test_swipe_toast);
        assertEquals(screen.getString(R.string.tip_main_page_swipe_no_permission), ShadowToast.getTextOfLatestToast());
        tap(screen, R.id.test_remainder_bt);
        // The button shows both reminder flags as its own text, and both are false in a fresh
        // test.
        assertEquals("apk reminder set: false\nnew-file reminder set: false",
                ((TextView) screen.findViewById(R.id.test_remainder_bt)).getText().toString());
        ProgressBar progress = screen.findViewById(R.id.progress);
        // The bar starts indeterminate; the progress button sets it to 20.
        assertTrue(progress.isIndeterminate());
        tap(screen, R.id.test_prog);
        assertEquals(20, progress.getProgress());

        // The media jobs: one of each pair is enabled, as the job's state says.
        assertFalse(ESMediaContentJob.isScheduled(screen));
        assertFalse(screen.findViewById(R.id.cancel_media_job).isEnabled());
        tap(screen, R.id.schedule_media_job);
        assertTrue(ESMediaContentJob.isScheduled(screen));
        assertFalse(screen.findViewById(R.id.schedule_media_job).isEnabled());
        tap(screen, R.id.cancel_media_job);
        assertFalse(ESMediaContentJob.isScheduled(screen));
    }

    @Test
    public void everyLayoutMethodReachesItsTarget() {
        TestActivity screen = open();
        // Labels must match the button text exactly, including case.
        tap(screen, "Blob video toast");
        assertEquals(screen.getString(R.string.cant_download_web_blob_video), ShadowToast.getTextOfLatestToast());
        tap(screen, "Playlist texts");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains(screen.getString(R.string.add_song_to_list_failed)));
        tap(screen, "Premium splash");
        Intent splash = shadowOf(screen).getNextStartedActivity();
        assertEquals(PremiumSplashActivity.class.getName(), splash.getComponent().getClassName());
        // The splash intent carries a parcelable info object that must be valid, with the second
        // SKU id compared literally.
        PremiumSplashInfoData info = splash.getParcelableExtra("info");
        assertFalse(info.isInvalid());
        assertEquals("es_premiun_global1m_1212", info.secondSku.pSkuId);
        tap(screen, "Premium change dialog");
        tap(screen, "Premium recall");
        assertEquals(NewPremiumActivity.class.getName(), started(screen));
        tap(screen, "Auto backup");
        // Exactly 1 shows that one tap logs one event under auto_backup_trigger.
        assertEquals(1, StatisticsManager.getInstance().getCount("auto_backup_trigger"));

        // These close the screen and start the explorer's page again; the premium flags make no one premium.
        Robolectric.buildActivity(FileExplorerActivity.class).setup();
        tap(screen, "Horizontal guide");
        assertTrue(screen.isFinishing());
        assertTrue(AppSettings2.getInstance().getBoolean("show_hori_guide", false));
        // Premium state sets TestActivity.premiumGranted, while PremiumFeatureManager still
        // reports no premium.
        tap(screen = open(), "Premium state");
        assertTrue(TestActivity.premiumGranted);
        assertFalse(PremiumFeatureManager.getInstance().isPremium());
        // The banner is switched off first, so the guide button switching it back on can be seen.
        AppSettings.getInstance().setAutoBackupBannerEnabled(false);
        tap(screen = open(), "Auto-backup guide");
        assertTrue(screen.isFinishing());
        assertTrue(AppSettings.getInstance().isAutoBackupBannerEnabled());
    }
}
