/*
 * Resolves the storage root through Environment.getExternalStorageDirectory on each call; the
 * default chooser path is that same root.
 */
package com.pelvorix.android.pop;

import android.os.Environment;

public class StoragePaths {

    public static String getInternalPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Where folder choosers start. */
    public static String getDefaultPath() {
        return getInternalPath();
    }
}
