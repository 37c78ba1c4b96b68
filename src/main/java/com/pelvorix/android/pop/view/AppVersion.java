/*
 * Reads the app's own PackageInfo and compares its versionCode with the one stored in
 * AppSettings2.
 */
package com.pelvorix.android.pop.view;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelvorix.android.pop.AppSettings2;
import com.pelvorix.android.pop.FexApplication;

/**
 * The running app's version, and whether it changed since the last start.
 */
public class AppVersion {

    static PackageInfo getPackageInfo() {
        FexApplication app = FexApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package is not expected to fail, so a failure is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    /**
     * Whether the version differs from the one stored last. The first start only stores its own
     * version; after an upgrade the stored one stays until the what's-new dialog was shown.
     */
    public static boolean isUpgraded() {
        AppSettings2 settings = AppSettings2.getInstance();
        // -1 means no version was ever stored.
        if (settings.getLastVersionCode() == -1) {
            settings.setLastVersionCode(getVersionCode());
            return false;
        }
        // Example: a stored 41 and a running 42 give true on every call until 42 is stored.
        return settings.getLastVersionCode() != getVersionCode();
    }
}
