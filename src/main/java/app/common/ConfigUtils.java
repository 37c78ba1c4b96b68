/*
 * Copies a JSON object of remote settings into AppSettings, key by key.
 */
package app.common;

import com.pelvorix.android.pop.AppSettings;

import org.json.JSONObject;

import java.util.Iterator;

public class ConfigUtils {

    /** Stores each remote setting in the app's settings: booleans as switches, the rest as text. */
    public static void applySettings(JSONObject settings) {
        if (settings == null) {
            return;
        }
        AppSettings appSettings = AppSettings.getInstance();
        Iterator<String> keys = settings.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = settings.opt(key);
            // Only JSON booleans become switches. Numbers, strings and nested objects are stored
            // as their text, and a JSON null is stored as the text "null".
            if (value instanceof Boolean) {
                appSettings.putBoolean(key, (Boolean) value);
            } else {
                appSettings.putString(key, String.valueOf(value));
            }
        }
    }
}
