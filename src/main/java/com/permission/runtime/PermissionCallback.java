/*
 * Receives the outcome of a permission request made through the builder.
 */
package com.permission.runtime;

public interface PermissionCallback {
    void onGranted();

    void onDenied();
}
