package com.pelvorix.android.pop;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.util.PathUtils;

public class AppConfig2 {

    /** Folder choosers list the newest folders first instead of by name. */
    public static boolean altSortMode;

    /** The name shown for a storage; empty for a USB device, which is named by the device. */
    public static String getStorageName(String path) {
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
