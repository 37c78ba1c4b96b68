/*
 * Requests a set of permissions for any activity and reports the result through a
 * PermissionCallback. The builder collects permissions, drops those already held and, if any are
 * left, adds a headless fragment that holds them. The fragment asks when it is created, waits for
 * the prompt or settings page to return, checks again, and removes itself before calling back.
 * Only the first missing permission decides between the system prompt and a settings page.
 */
package com.permission.runtime;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests permissions for any activity through a headless fragment, so the answer comes back
 * to the given callback. Overlay and write-settings permissions go through their settings pages.
 */
public class PermissionManager {

    private static final String TAG = "permission_request";
    private static final int REQUEST_RUNTIME = 0x61;
    private static final int REQUEST_SETTINGS = 0x62;

    public static class PermissionBuilder {
        private final Activity activity;
        private final List<String> permissions = new ArrayList<>();
        /**
         * Zero means no toast is shown; requestWithTip sets one tip for the whole request, and the
         * last call wins.
         */
        private int tipRes;

        private PermissionBuilder(Activity activity) {
            this.activity = activity;
        }

        public static PermissionBuilder with(Activity activity) {
            return new PermissionBuilder(activity);
        }

        public PermissionBuilder permission(String permission) {
            permissions.add(permission);
            return this;
        }

        /** Asks for the permission, first telling why in a toast when it is missing. */
        public PermissionBuilder requestWithTip(String permission, int tipRes) {
            this.tipRes = tipRes;
            return permission(permission);
        }

        public void start(PermissionCallback callback) {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (!PermissionChecker.hasPermission(activity, permission)) {
                    missing.add(permission);
                }
            }
            // When everything is already held, the callback runs at once, with no fragment and no
            // toast.
            if (missing.isEmpty()) {
                callback.onGranted();
                return;
            }
            if (tipRes != 0) {
                Toast.makeText(activity, tipRes, Toast.LENGTH_LONG).show();
            }
            RequestFragment fragment = new RequestFragment();
            // The fields are set directly on the fragment rather than passed as arguments, so they
            // exist only in this instance.
            fragment.permissions = missing.toArray(new String[0]);
            fragment.callback = callback;
            FragmentManager manager = activity.getFragmentManager();
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state.
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }
    }

    public static class RequestFragment extends Fragment {
        private String[] permissions;
        private PermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Recreated by the system without a request: nothing is waiting for an answer.
                remove();
                return;
            }
            // When the list starts with overlay or write-settings, only that settings page opens;
            // the other permissions are not prompted for but still count in the final check.
            String settingsAction = settingsActionFor(permissions[0]);
            if (settingsAction != null) {
                Intent intent = new Intent(settingsAction,
                        Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, REQUEST_SETTINGS);
            } else {
                requestPermissions(permissions, REQUEST_RUNTIME);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            // Both answers ignore the codes and results they receive; finishRequest asks the
            // checker again for each permission.
            finishRequest();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            finishRequest();
        }

        private void finishRequest() {
            boolean granted = true;
            for (String permission : permissions) {
                // A single missing permission makes the whole request denied.
                granted &= PermissionChecker.hasPermission(getActivity(), permission);
            }
            // Removal happens before the callback, so each request ends with its fragment gone,
            // whatever the callback does.
            remove();
            if (granted) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        }

        private void remove() {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }

        private static String settingsActionFor(String permission) {
            if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
                return Settings.ACTION_MANAGE_OVERLAY_PERMISSION;
            }
            if (Manifest.permission.WRITE_SETTINGS.equals(permission)) {
                return Settings.ACTION_MANAGE_WRITE_SETTINGS;
            }
            return null;
        }
    }
}
