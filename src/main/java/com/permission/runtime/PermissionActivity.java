/*
 * Holds an activity back until it has the storage permissions, going through privacy consent, the
 * system prompt and, when the prompt can no longer be shown, the app's settings page. onCreate
 * chooses the first step. Each result handler then calls onPermissionsGranted, asks again, or
 * finishes the activity, so subclasses only need to override onPermissionsGranted.
 * firstPermissionRequest is read from shared preferences before any request is made, and
 * requestPermissions records the request before it asks.
 */
package com.permission.runtime;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import app.common.PrivacyDialogBuilder;

/**
 * An activity that gets the storage permissions before it goes on. When the privacy terms are not
 * accepted yet, it asks for them first; a permission denied for good sends the user to the app's
 * settings page.
 */
public class PermissionActivity extends Activity {

    /**
     * The two request codes keep the answer from the permission prompt apart from the return of
     * the settings page.
     */
    private static final int REQUEST_PERMISSIONS = 0x71;
    private static final int REQUEST_SETTINGS = 0x72;
    private static final String PREFS = "permission_runtime";
    private static final String KEY_REQUESTED = "requested";

    /** True while the app has never asked for its permissions before. */
    protected boolean firstPermissionRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        // This is read before requestPermissions writes the flag, so it stays true for this
        // instance even after the first request.
        firstPermissionRequest = !prefs.getBoolean(KEY_REQUESTED, false);
        // When every permission is already held, onCreate stops here and does not call
        // onPermissionsGranted.
        if (PermissionChecker.hasPermissions(this)) {
            return;
        }
        if (isPrivacyAccepted()) {
            requestPermissions();
        } else {
            // The dialog is made not cancelable, so the user's answer is passed on to
            // onPrivacyResult.
            PrivacyDialogBuilder.with(this)
                    .setCancelable(false)
                    .setCallback(new PrivacyDialogBuilder.PrivacyCallback() {
                        @Override
                        public void onResult(boolean isAccepted) {
                            onPrivacyResult(isAccepted);
                        }
                    });
        }
    }

    private void requestPermissions() {
        // The flag is saved before the prompt appears, so a later start sees the request as
        // already made even if the prompt is never answered.
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean(KEY_REQUESTED, true).apply();
        requestPermissions(PermissionChecker.STORAGE_PERMISSIONS, REQUEST_PERMISSIONS);
    }

    public boolean isPrivacyAccepted() {
        return PrivacyDialogBuilder.isAgreed(this);
    }

    public void onPrivacyResult(boolean isAccepted) {
        if (isAccepted) {
            requestPermissions();
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        boolean needSettings = false;
        for (int i = 0; i < permissions.length; i++) {
            // A denial counts as permanent when the system would no longer show a rationale for
            // it; a single such permission is enough to send the user to settings.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && !shouldShowRequestPermissionRationale(permissions[i])) {
                needSettings = true;
            }
        }
        // Whether access was granted is judged by asking the system again, not from grantResults.
        onPermissionResult(PermissionChecker.hasPermissions(this), needSettings);
    }

    public void onPermissionResult(boolean accepted, boolean needSettings) {
        if (accepted) {
            onPermissionsGranted();
        } else if (needSettings) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_SETTINGS);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SETTINGS) {
            boolean accepted = PermissionChecker.hasPermissions(this);
            boolean needRequest = false;
            for (String permission : PermissionChecker.STORAGE_PERMISSIONS) {
                // After the settings page, a permission the system would still explain means the
                // prompt can appear again, so it is asked once more; otherwise a denial finishes
                // the activity.
                needRequest |= shouldShowRequestPermissionRationale(permission);
            }
            onSettingsResult(accepted, !accepted && needRequest);
        }
    }

    protected void onSettingsResult(boolean accepted, boolean needRequest) {
        if (accepted) {
            onPermissionsGranted();
        } else if (needRequest) {
            requestPermissions();
        } else {
            finish();
        }
    }

    /** Called once every storage permission is held; subclasses go on from here. */
    protected void onPermissionsGranted() {
    }
}
