/*
 * Combines LockThemeManager's item for a key with, optionally, RewardedAd's readiness; it keeps no
 * state.
 */
package com.pelvorix.android.pop.app.unlock;

import com.pelvorix.ads.RewardedAd;

import app.common.LockThemeItem;
import app.common.LockThemeManager;

/**
 * Whether a feature may be unlocked now.
 */
public class UnlockChecker {

    /** The key's feature is still locked and, when the unlock goes through an ad, one can play. */
    public static boolean isUnlockAvailable(String key, boolean withAd) {
        LockThemeItem item = LockThemeManager.getInstance().getItem(key);
        // An unknown key gives false, and withAd false skips the ad check entirely.
        return item != null && item.isAdLocked() && (!withAd || RewardedAd.isReady());
    }
}
