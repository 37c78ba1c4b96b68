/*
 * Thin wrappers over android.util.Log: debug and log both write at debug level, and e writes at
 * error level.
 */
package com.pelvorix.android.util;

import android.util.Log;

public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
