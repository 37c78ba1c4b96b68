package com.pelvorix.android.pop.utils;

import com.pelvorix.android.pop.FexApplication;

public class FeatureChecks {

    /** Whether the app was installed less than windowMs ago. */
    public static boolean isNewUser(long windowMs) {
        try {
            FexApplication app = FexApplication.getInstance();
            long installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).firstInstallTime;
            return System.currentTimeMillis() - installed < windowMs;
        } catch (Exception e) {
            return false;
        }
    }
}
