/*
 * Every public entry point ends in record, which writes a debug log line and adds one to a per-key
 * counter in the private "statistics" preferences. The event's value only reaches the log, never
 * the counts.
 */
package com.pelvorix.android.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelvorix.android.pop.FexApplication;

import org.json.JSONObject;

/**
 * Records the app's usage events on the device: each event is logged and counted.
 */
public class StatisticsManager {

    private static final String TAG = "Statistics";
    private final SharedPreferences counts;

    private StatisticsManager(Context context) {
        counts = context.getSharedPreferences("statistics", Context.MODE_PRIVATE);
    }

    /**
     * Builds a new manager on each call; all managers share the same preferences file, so counts
     * persist across instances.
     */
    public static StatisticsManager getInstance() {
        return new StatisticsManager(FexApplication.getInstance());
    }

    public void onEvent(String key) {
        record(key, null);
    }

    public void onEvent(String key, String value) {
        record(key, value);
    }

    public void onEvent(String key, JSONObject value) {
        // A null JSONObject becomes the text "null".
        record(key, String.valueOf(value));
    }

    public void recordJsonEvent(String key, JSONObject value) {
        record(key, String.valueOf(value));
    }

    /** How many times an event has been recorded. */
    public int getCount(String key) {
        return counts.getInt(key, 0);
    }

    private void record(String key, String value) {
        Log.d(TAG, value == null ? key : key + " " + value);
        // Counts per key whatever the value, and apply saves in the background. The first event of
        // a key stores 1, the next 2.
        counts.edit().putInt(key, getCount(key) + 1).apply();
    }

    public void logEvent(String key, String value) {
        record(key, value);
    }

    public void logEvent(String key, JSONObject value) {
        record(key, String.valueOf(value));
    }
}
