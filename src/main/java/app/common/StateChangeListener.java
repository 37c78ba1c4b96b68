/*
 * Callback for changes to what the user owns, such as a purchase.
 */
package app.common;

public interface StateChangeListener {
    /** Called when what the user owns has changed; isPremium is the state now. */
    void onStateChanged(boolean changed, boolean isPremium);
}
