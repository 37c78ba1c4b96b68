/*
 * Static checks of whether the app holds its permissions, with the overlay and write-settings
 * permissions sent to their own settings queries. hasPermissions needs every storage permission,
 * and each call asks the system afresh.
 */
package com.permission.runtime;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Answers whether the app holds the permissions it asks for.
 */
public class PermissionChecker {

    /** The storage permissions the app needs before it can show any file. */
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static boolean hasPermissions(Context context) {
        for (String permission : STORAGE_PERMISSIONS) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermission(Context context, String permission) {
        // Overlay and write-settings are not reported through checkSelfPermission, so each has its
        // own query.
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            return hasOverlayPermission(context);
        }
        if (Manifest.permission.WRITE_SETTINGS.equals(permission)) {
            return canWriteSettings(context);
        }
        // Before API 23, permissions are granted at install, so every one counts as held.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean canWriteSettings(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }
}
