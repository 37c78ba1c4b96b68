/*
 * Receives premium state changes; PremiumFeatureManager always passes true as change.
 */
package app.common;

public interface PremiumListener {
    void onPremiumChanged(boolean isPremium, boolean change);
}
