/*
 * Wraps the "pop_preferences" file for the premium pages. Its one flag defaults to true, so the
 * arrow keeps showing until false is stored. Each getInstance call makes a new wrapper over the
 * same file.
 */
package com.pelvorix.android.pop;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small remembered choices of the premium pages.
 */
public class PopPreferences {

    private final SharedPreferences prefs;

    private PopPreferences(Context context) {
        prefs = context.getSharedPreferences("pop_preferences", Context.MODE_PRIVATE);
    }

    public static PopPreferences getInstance() {
        return new PopPreferences(FexApplication.getInstance());
    }

    /** The bouncing "more" arrow shows until the user has scrolled the premium page once. */
    public boolean isShowMoreArrow() {
        return prefs.getBoolean("show_more_arrow", true);
    }

    public void setShowMoreArrow(boolean show) {
        prefs.edit().putBoolean("show_more_arrow", show).apply();
    }
}
