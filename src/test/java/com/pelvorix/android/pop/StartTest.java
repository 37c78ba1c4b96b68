/*
 * Tests the start-up flow from the splash activity through the privacy dialog, the storage prompt,
 * the settings fallback, the guide pages and the explorer. Helpers launch the splash, answer the
 * permission prompt as granted or denied, and return the next started app activity after idling.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.app.GuidePageActivity;
import com.pelvorix.android.pop.app.openscreenad.NewSplashActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.permission.runtime.PermissionChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The splash class is built directly with the launch intent rather than from the class the
        // intent names.
        return Robolectric.buildActivity(NewSplashActivity.class, intent).setup().get();
    }

    private void answerPermissions(Activity activity, int result) {
        String[] permissions = PermissionChecker.STORAGE_PERMISSIONS;
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Only a grant changes the shadow's permission state; for a denial nothing is granted,
            // and the result codes alone report it.
            shadowOf(app).grantPermissions(permissions);
        }
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                permissions, new int[]{result, result});
    }

    private Intent nextActivity() {
        // Six seconds of idling run delayed tasks first; intents with no component, such as the
        // permission prompt, are skipped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    @Test
    public void firstRunGoesThroughPrivacyPermissionAndGuide() {
        Activity splash = launch();
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.privacy_agree).performClick();
        // Agreement is already stored right after the click, before any permission answer arrives.
        assertTrue(AppSettings2.getInstance().isPrivacyAgreed());
        answerPermissions(splash, PackageManager.PERMISSION_GRANTED);

        Intent guideIntent = nextActivity();
        assertEquals(GuidePageActivity.class.getName(), guideIntent.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity guide = Robolectric.buildActivity(GuidePageActivity.class, guideIntent).setup().get();
        // Back on the guide must not close it, which leaves the start button as the way forward.
        guide.onBackPressed();
        assertFalse(guide.isFinishing());
        guide.findViewById(R.id.guide_page_start_btn).performClick();
        Intent explorerIntent = nextActivity();
        assertEquals(FileExplorerActivity.class.getName(), explorerIntent.getComponent().getClassName());
        // The explorer intent carries "show_app" under "splash" on both first and later runs.
        assertEquals("show_app", explorerIntent.getStringExtra("splash"));

        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class, explorerIntent)
                .setup().get();
        // Creating the explorer registers it as the static instance, and by then the launch count
        // is 1.
        assertEquals(explorer, FileExplorerActivity.getInstance());
        assertEquals(1, AppSettings2.getInstance().getLaunchCount());
    }

    @Test
    public void laterRunGoesStraightToExplorer() {
        // Agreed privacy, one earlier launch and granted permissions set up a returning user
        // before the splash starts.
        AppSettings2.getInstance().setPrivacyAgreed(true);
        AppSettings2.getInstance().increaseLaunchCount();
        shadowOf(app).grantPermissions(PermissionChecker.STORAGE_PERMISSIONS);

        Activity splash = launch();
        // No prompt is made when the permissions are already held.
        assertEquals(null, shadowOf(splash).getLastRequestedPermission());
        Intent next = nextActivity();
        assertEquals(FileExplorerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("show_app", next.getStringExtra("splash"));
    }

    @Test
    public void decliningPrivacyClosesTheApp() {
        Activity splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_decline).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(AppSettings2.getInstance().isPrivacyAgreed());
        assertEquals(null, shadowOf(splash).getLastRequestedPermission());
    }

    @Test
    public void permissionDeniedForGoodOpensSettingsAndGoesOnWhenGranted() {
        Activity splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_agree).performClick();
        // The test expects this denial to count as permanent, so the app's settings page is
        // started for a result.
        answerPermissions(splash, PackageManager.PERMISSION_DENIED);
        Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // Granting before the settings page returns makes the result handler see every permission
        // held and go on to the guide.
        shadowOf(app).grantPermissions(PermissionChecker.STORAGE_PERMISSIONS);
        shadowOf(splash).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(GuidePageActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void guideCheckboxAsksForOverlayAndUnticksWhenDenied() {
        // The overlay permission starts off denied, so ticking the box must send the user to the
        // overlay settings page.
        ShadowSettings.setCanDrawOverlays(false);
        Activity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        ((android.support.v4.view.ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox checkBox = guide.findViewById(R.id.guide_page_item_checkbox);
        checkBox.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();

        Intent overlay = shadowOf(guide).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // A cancelled return with the permission still off must untick the box.
        shadowOf(guide).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(checkBox.isChecked());
    }
}
