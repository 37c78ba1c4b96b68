/*
 * Singleton that forwards a feature key, and the entry position that led to it, to
 * StatisticsManager as one event.
 */
package app.common;

import com.pelvorix.android.statistics.StatisticsManager;

/**
 * Where-from events: which entry of the app led to a feature.
 */
public class EventTracker {

    private static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    public void track(String key, String position, boolean once) {
        StatisticsManager.getInstance().onEvent(key, position);
    }
}
