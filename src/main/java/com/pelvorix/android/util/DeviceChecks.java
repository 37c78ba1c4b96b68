/*
 * Small checks on the device and the thread, each read fresh on every call. They cover: television
 * UI mode, a running UI exerciser, whether an activity can still host a dialog, whether a string
 * is null or empty, and running a task on the main thread, either at once or posted for later.
 */
package com.pelvorix.android.util;

import android.app.Activity;
import android.content.Context;
import android.app.ActivityManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.pelvorix.android.pop.FexApplication;

public class DeviceChecks {

    /** A television has no touch screen for the swiped guide pages. */
    public static boolean isSpecialDevice() {
        int uiMode = FexApplication.getInstance().getResources().getConfiguration().uiMode;
        // uiMode also carries other flags, such as night mode, so only the type bits are compared.
        return (uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /** Taps from a UI exerciser are no user to show tips to. */
    public static boolean isExcluded() {
        // True while the platform's monkey test tool is driving the app.
        return ActivityManager.isUserAMonkey();
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the task runs at once, before this returns; from any other thread it
        // is posted and runs later, and the caller does not wait.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /** A dialog needs a live activity to show in. */
    public static boolean canShowDialog(Context context) {
        // An application or service context is not an activity, so it gives false. A finishing or
        // destroyed activity gives false as well.
        return context instanceof Activity && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed();
    }

    public static boolean isEmpty(String text) {
        // Null and "" count alike; a string of spaces does not count as empty.
        return text == null || text.isEmpty();
    }

    /** An activity that is neither finishing nor gone, so a dialog may show on it. */
    public static boolean isActivityAlive(Context context) {
        // The same test as canShowDialog.
        return context instanceof Activity && !((Activity) context).isFinishing()
                && !((Activity) context).isDestroyed();
    }
}
