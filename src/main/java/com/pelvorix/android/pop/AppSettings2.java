/*
 * Wraps a second preferences file, "app_settings2", holding one-time flags, counters and version
 * markers. A few methods reach elsewhere: the local auto-backup guide writes into AppSettings'
 * file, and isTablet and isProVersion ask NavigationUtils and PremiumFeatureManager instead of
 * reading stored values. Counters are read and rewritten in two steps, with the write going
 * through apply().
 */
package com.pelvorix.android.pop;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.PremiumFeatureManager;

import com.pelvorix.android.ui.navigation.NavigationUtils;

/**
 * The app's second settings store: start-up state and one-time flags.
 */
public class AppSettings2 {

    private final SharedPreferences prefs;

    /**
     * Private, so instances come only from getInstance, bound to the application context.
     */
    private AppSettings2(Context context) {
        prefs = context.getSharedPreferences("app_settings2", Context.MODE_PRIVATE);
    }

    public static AppSettings2 getInstance() {
        // SharedPreferences are cached by the framework, so this wrapper is cheap.
        return new AppSettings2(FexApplication.getInstance());
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /** The guides a page shows once: the horizontal-swipe guide, its tip, the local auto-backup guide. */
    public void setShowHoriGuide(boolean show) {
        putBoolean("show_hori_guide", show);
    }

    public void setShowHoriGuideTip(boolean show) {
        putBoolean("show_hori_guide_tip", show);
    }

    /** The local folder page's auto-backup banner, which AppSettings keeps. */
    public void setShowLocalAutoBackupGuide(boolean show) {
        // Delegates so the guide and AppSettings' auto-backup banner share one stored flag.
        AppSettings.getInstance().setAutoBackupBannerEnabled(show);
    }

    public boolean isPrivacyAgreed() {
        return prefs.getBoolean("privacy_agreed", false);
    }

    public void setPrivacyAgreed(boolean agreed) {
        putBoolean("privacy_agreed", agreed);
    }

    public void setPermissionPending(boolean pending) {
        putBoolean("permission_pending", pending);
    }

    /** How many times the explorer has been started. */
    public long getLaunchCount() {
        return prefs.getLong("launch_count", 0);
    }

    public void increaseLaunchCount() {
        // Reads the stored count and writes it back plus one; the first start turns 0 into 1.
        prefs.edit().putLong("launch_count", getLaunchCount() + 1).apply();
    }

    public void setLastAnalysisTime(long time) {
        prefs.edit().putLong("last_analysis_time", time).apply();
    }

    /** The version whose news the what's-new dialog showed last. */
    public void setWhatsNewShown(String version) {
        prefs.edit().putString("whats_new_shown", version).apply();
    }

    /** The version code the app ran with last; -1 before the first start. */
    public int getLastVersionCode() {
        // -1 is the default, so a caller can tell that nothing was stored yet from any version
        // code written by setLastVersionCode.
        return prefs.getInt("last_version_code", -1);
    }

    public void setLastVersionCode(int versionCode) {
        prefs.edit().putInt("last_version_code", versionCode).apply();
    }

    /** The address the user gave with an encrypted file, for getting its password back. */
    public String getEmail() {
        // The default is null, so callers get null until an address is stored.
        return prefs.getString("email", null);
    }

    public void setEmail(String email) {
        prefs.edit().putString("email", email).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean isTablet() {
        // Worked out from the current layout on each call; nothing is stored.
        return !NavigationUtils.isPhoneLayout(FexApplication.getInstance());
    }

    public boolean isProVersion() {
        // Nothing is stored here; the answer comes from PremiumFeatureManager each time.
        return PremiumFeatureManager.getInstance().isPremium();
    }

    // The log page's top bar, per source: closed for good, and how many times it was shown.

    public boolean isFloatTopBarClosed() {
        return prefs.getBoolean("float_top_bar_closed", false);
    }

    public void setFloatTopBarClosed() {
        // This only ever stores true; nothing in this class opens the bar again.
        putBoolean("float_top_bar_closed", true);
    }

    public int getFloatTopBarShowCount() {
        return prefs.getInt("float_top_bar_shows", 0);
    }

    public void increaseFloatTopBarShowCount() {
        // Same read-then-write step as the launch count: a bar shown 2 times becomes 3.
        prefs.edit().putInt("float_top_bar_shows", getFloatTopBarShowCount() + 1).apply();
    }

    public boolean isNotificationTopBarClosed() {
        return prefs.getBoolean("notification_top_bar_closed", false);
    }

    public void setNotificationTopBarClosed() {
        putBoolean("notification_top_bar_closed", true);
    }

    public int getNotificationTopBarShowCount() {
        return prefs.getInt("notification_top_bar_shows", 0);
    }

    public void increaseNotificationTopBarShowCount() {
        // Same read-then-write step as the float bar's count, kept under its own key.
        prefs.edit().putInt("notification_top_bar_shows", getNotificationTopBarShowCount() + 1).apply();
    }

    /** The flag of one player, kept under its UDN; set when its details close unconnected. */
    public void setDeviceOption(String udn, boolean value) {
        // The UDN itself is the key, so each player gets its own entry beside the other flags,
        // read back with getBoolean(udn, default).
        putBoolean(udn, value);
    }

    public boolean isTransferHistoryEnabled() {
        // True unless turned off.
        return prefs.getBoolean("transfer_history_enabled", true);
    }
}
