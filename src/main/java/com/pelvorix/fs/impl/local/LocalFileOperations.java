/*
 * Gates a job behind the storage permissions. The job runs at once when the permissions are held
 * or no Activity is available to ask from, and otherwise runs after a permission request is
 * granted.
 */
package com.pelvorix.fs.impl.local;

import android.app.Activity;
import android.content.Context;

import com.permission.runtime.PermissionCallback;
import com.permission.runtime.PermissionChecker;
import com.permission.runtime.PermissionManager;

public class LocalFileOperations {

    /** Runs the job once the app holds the storage permissions, asking for them when it lacks them. */
    public static void runWithPermission(String operation, Context context, String path, final Runnable job) {
        // Without an Activity no request can be shown, so the job runs and meets any permission
        // error itself.
        if (PermissionChecker.hasPermissions(context) || !(context instanceof Activity)) {
            job.run();
            return;
        }
        PermissionManager.PermissionBuilder builder = PermissionManager.PermissionBuilder.with((Activity) context);
        // Requests every permission in STORAGE_PERMISSIONS in one go.
        for (String permission : PermissionChecker.STORAGE_PERMISSIONS) {
            builder.permission(permission);
        }
        builder.start(new PermissionCallback() {
            @Override
            public void onGranted() {
                job.run();
            }

            @Override
            public void onDenied() {
            }
        });
    }
}
