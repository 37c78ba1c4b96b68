/*
 * Callback for DlnaCore's device list: one call for each newly found player, and another for each
 * state change.
 */
package app.common;

/**
 * Hears about the players DlnaCore knows: one found for the first time, or one whose state
 * (reachable, connected, what it plays) changed. Called on the main thread.
 */
public interface DlnaListener {
    void onDeviceChanged(DlnaDevice device);

    void onDeviceAdded(DlnaDevice device);
}
