/*
 * Sends one statistics event per finished file operation, with its details packed into a
 * JSONObject.
 */
package com.pelvorix.android.pop.utils;

import com.pelvorix.android.statistics.StatisticsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class OperationStats {

    /** Records how a file operation ended; code 0 is success, the others name the failure. */
    public static void report(String operation, String source, String typeJson, boolean ok, long size, int code) {
        JSONObject value = new JSONObject();
        try {
            // put declares JSONException, but with these literal keys and no double values it is
            // not expected to throw, so the event carries all five fields.
            value.put("source", source).put("type", typeJson).put("ok", ok).put("size", size).put("code", code);
        } catch (JSONException ignored) {
        }
        StatisticsManager.getInstance().onEvent(operation, value);
    }
}
