/*
 * Two checks: whether the install is recent, judged by the package's first install time, and
 * whether the screen takes touch input.
 */
package com.pelvorix.android.pop.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.pelvorix.android.pop.FexApplication;

public class FeatureChecks {

    /** Whether the app was installed less than windowMs ago. */
    public static boolean isNewUser(long windowMs) {
        try {
            FexApplication app = FexApplication.getInstance();
            long installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).firstInstallTime;
            // Example: windowMs of 3,600,000 with an install 1,800,000 ms old gives 1,800,000 <
            // 3,600,000, so the user is new.
            return System.currentTimeMillis() - installed < windowMs;
        } catch (Exception e) {
            // Any failure while reading the package info counts as not new.
            return false;
        }
    }

    /** A tip that closes on a tap needs a touch screen. */
    public static boolean isTipSupported(Context context) {
        return context.getResources().getConfiguration().touchscreen != Configuration.TOUCHSCREEN_NOTOUCH;
    }
}
