/*
 * Runs the app's start-up as a single test, starting from the launch intent. Each round builds the
 * activity the intent names, takes a screenshot, plays the user's part, then takes the next
 * started intent that names an app activity. The loop ends at the first screen that starts nothing
 * further.
 */
package com.pelvorix.android.pop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.file.es.explorer.cleaner.manager.R;
import com.permission.runtime.PermissionChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part of starting the app: it launches the manifest's launcher activity, answers as a
 * user would (agree, allow, Start), follows each activity the app starts and saves a PNG of each
 * screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            // The class the component names is loaded and cast to Activity; asSubclass throws
            // ClassCastException for any other class.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup runs create, start, post-create, resume and visible, so the screen is ready to
            // draw.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            screenshot(activity, type.getSimpleName());
            actAsUser(app, activity);
            do {
                // Requests to the system (the permission prompt) name no activity of the app.
                intent = shadowOf(app).getNextStartedActivity();
            } while (intent != null && intent.getComponent() == null);
        }
    }

    private static void actAsUser(Application app, Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog that has the agree button is clicked, so any other dialog is left
        // alone.
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.privacy_agree) != null) {
            dialog.findViewById(R.id.privacy_agree).performClick();
        }
        if (shadowOf(activity).getLastRequestedPermission() != null) {
            // Both storage permissions are granted in the shadow first, so any check made in the
            // result handler sees them held; the two results match the two permissions.
            String[] permissions = PermissionChecker.STORAGE_PERMISSIONS;
            shadowOf(app).grantPermissions(permissions);
            activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                    permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        }
        View start = activity.findViewById(R.id.guide_page_start_btn);
        if (start != null) {
            start.performClick();
        }
        // Six seconds of idle time let delayed posts run before the next started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at a fixed 480 by 800 before drawing, so every
        // screen is captured at the same size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The folder path is relative to the working folder of the test run, and screens with the
        // same activity name overwrite each other.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
