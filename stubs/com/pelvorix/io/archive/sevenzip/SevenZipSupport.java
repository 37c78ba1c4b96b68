/*
 * Stand-in for the 7-Zip plugin download: the host the plugin comes from is one this app cannot
 * reach, so a method counts as available exactly when a served library reads it: 7z archives
 * (commons-compress) yes; the ciphers that zip4j and commons-compress lack (RAR, unusual zip
 * encryption) no, and such archives get the app's "not supported" messages.
 */
package com.pelvorix.io.archive.sevenzip;

import android.content.Context;

public class SevenZipSupport {

    /** 7z archives. */
    public static final String primaryMethod = "7z";
    /** Encryption that only the plugin reads. */
    public static final String secondaryMethod = "crypto";
    public static final String PLUGIN = secondaryMethod;

    public static boolean isAvailable(Context context, String method) {
        return primaryMethod.equals(method);
    }

    /** Makes the method ready; false when it cannot be had. */
    public static boolean ensurePlugin(Context context, String method) {
        return isAvailable(context, method);
    }

    /** True when the check was made; out[0] tells whether the plugin would have to be fetched. */
    public static boolean checkPlugin(Context context, String method, boolean[] out) {
        out[0] = !isAvailable(context, method);
        return true;
    }
}
