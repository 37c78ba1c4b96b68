/*
 * Singleton that forwards an integer callback index straight to FexApplication.handleCallBack and
 * holds no state of its own.
 */
package com.pelvorix.android.pop;

public final class FexApplicationCallback {
    public static final FexApplicationCallback INSTANCE = new FexApplicationCallback();
    private FexApplicationCallback() {

    }

    public final void onCallBack(final int index) {
        FexApplication.handleCallBack(index);
    }
}
