/*
 * A HashMap with typed reads: a missing key or a value of another type gives the default.
 * getBoolean is true only for a stored Boolean.TRUE, so the string "true" reads as false.
 */
package com.pelvorix.android.util;

import java.util.HashMap;

/**
 * Extras handed to a page when it opens a path.
 */
public class TypedMap extends HashMap<String, Object> {

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        Object value = get(key);
        return value instanceof String ? (String) value : defValue;
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(get(key));
    }
}
