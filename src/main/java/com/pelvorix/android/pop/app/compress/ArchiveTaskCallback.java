/*
 * Two callbacks: one when an extraction starts using the archive, one when it is done.
 */
package com.pelvorix.android.pop.app.compress;

/**
 * Told when an extraction starts working on the archive and when it is done with it.
 */
public interface ArchiveTaskCallback {

    void onStart();

    void onFinish();
}
