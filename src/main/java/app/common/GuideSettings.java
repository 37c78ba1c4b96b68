/*
 * Reads and writes the guide-page choices in the private preferences file guide_settings. Each
 * getInstance call builds a fresh wrapper on the application context, so callers share values only
 * through that file.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.android.pop.FexApplication;

/**
 * What the user chose on the guide pages.
 */
public class GuideSettings {

    private final SharedPreferences prefs;

    private GuideSettings(Context context) {
        prefs = context.getSharedPreferences("guide_settings", Context.MODE_PRIVATE);
    }

    public static GuideSettings getInstance() {
        // SharedPreferences are cached by the framework, so this wrapper is cheap.
        return new GuideSettings(FexApplication.getInstance());
    }

    public void setFileNotifyEnabled(boolean enabled) {
        // apply writes to disk in the background, but the next read sees the new value at once.
        prefs.edit().putBoolean("file_notify_enabled", enabled).apply();
    }

    /** The new-file bubble: chosen on the guide pages or in the settings. */
    public boolean isFileNotifyEnabled() {
        return prefs.getBoolean("file_notify_enabled", false);
    }
}
