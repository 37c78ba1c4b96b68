package com.pelvorix.android.util;

import android.util.Log;

/**
 * The app's log.
 */
public class Logger {

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
