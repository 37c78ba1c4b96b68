/*
 * Holds app-wide constants and the display name for a storage root. getStorageName checks a path
 * in a fixed order: internal storage, then USB, then OTG, with SD card as the fallback, so a path
 * that passes several tests gets the first matching label.
 */
package com.pelvorix.android.pop;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.util.PathUtils;

import java.io.File;

public class AppConfig {

    /** Where archive entries are extracted to be opened; on Android java.io.tmpdir is the app's cache. */
    public static final String TEMP_PATH = new File(System.getProperty("java.io.tmpdir"), "archive").getPath();

    /** Folder choosers list the newest folders first when set. */
    public static boolean useAltChooserMode;

    /** The name shown for a storage; empty for a USB device, which is named by the device. */
    public static String getStorageName(String path) {
        // The internal root is tested before the USB and OTG checks, so it always gets the
        // internal name even if a later test would also match it.
        if (PathUtils.isSamePath(path, StoragePaths.getInternalPath())) {
            return FexApplication.getInstance().getString(R.string.storage_internal);
        }
        if (PathUtils.isUsbPath(path)) {
            return "";
        }
        return FexApplication.getInstance().getString(
                PathUtils.isOtgPath(path) ? R.string.storage_otg : R.string.storage_sdcard);
    }
}
