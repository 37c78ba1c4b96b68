/*
 * Lets a caller learn how a cast ended: one method for a cast that worked, one for a cast that
 * failed.
 */
package app.common;

/**
 * The end of a cast, on the main thread.
 */
public interface PlayCallback {
    void onSuccess();

    void onFailure();
}
