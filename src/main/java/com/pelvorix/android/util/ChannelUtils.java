/*
 * Reads the "privacy_exempt" boolean from this app's manifest meta-data.
 */
package com.pelvorix.android.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pelvorix.android.pop.FexApplication;

/**
 * The distribution channel of this build, as the manifest's meta-data gives it.
 */
public class ChannelUtils {

    /** A channel whose store takes the user's consent itself sets "privacy_exempt" to true. */
    public static boolean isPrivacyExempt() {
        Context context = FexApplication.getInstance();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle gives false, and so does a missing key, because
            // getBoolean defaults to false.
            return info.metaData != null && info.metaData.getBoolean("privacy_exempt");
        } catch (PackageManager.NameNotFoundException e) {
            // When the package cannot be looked up, the build is treated as not exempt.
            return false;
        }
    }
}
