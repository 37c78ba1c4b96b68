package com.pelvorix.android.statistics;

import java.io.Serializable;

/**
 * Names the place a premium page was opened from, so its events can be told apart.
 */
public class TraceRoute implements Serializable {
    private final String name;

    private TraceRoute(String name) {
        this.name = name;
    }

    public static TraceRoute create(String name) {
        return new TraceRoute(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
