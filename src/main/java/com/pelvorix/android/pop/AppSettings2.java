package com.pelvorix.android.pop;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's second settings store: start-up state and one-time flags.
 */
public class AppSettings2 {

    private final SharedPreferences prefs;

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
        prefs.edit().putLong("launch_count", getLaunchCount() + 1).apply();
    }

    public void setLastAnalysisTime(long time) {
        prefs.edit().putLong("last_analysis_time", time).apply();
    }

    /** The address the user gave with an encrypted file, for getting its password back. */
    public String getEmail() {
        return prefs.getString("email", null);
    }

    public void setEmail(String email) {
        prefs.edit().putString("email", email).apply();
    }

    public boolean isTransferHistoryEnabled() {
        return prefs.getBoolean("transfer_history_enabled", true);
    }
}
