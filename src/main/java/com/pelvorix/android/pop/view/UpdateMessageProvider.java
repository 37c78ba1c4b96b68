/*
 * Returns the running app's version name, read from AppVersion's package info, as the message.
 */
package com.pelvorix.android.pop.view;

/**
 * Names the version whose news the what's-new strings tell: the running version.
 */
public class UpdateMessageProvider {

    public static String getMessage() {
        return AppVersion.getPackageInfo().versionName;
    }
}
