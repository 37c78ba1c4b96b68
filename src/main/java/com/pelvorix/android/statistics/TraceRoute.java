/*
 * Joins route steps into one string; create("WhatsNew", "lock_summer_theme") gives
 * "WhatsNew/lock_summer_theme". Being Serializable, a route can be carried in an Intent extra or
 * Bundle.
 */
package com.pelvorix.android.statistics;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Where the user came from to a page or action, for the statistics: its steps joined by "/".
 */
public class TraceRoute implements Serializable {
    private final String route;

    private TraceRoute(String route) {
        this.route = route;
    }

    public static TraceRoute create(String... steps) {
        return new TraceRoute(TextUtils.join("/", steps));
    }

    @Override
    public String toString() {
        return route;
    }
}
