/*
 * Forwards each log call unchanged to the EventTracker singleton, with the same key, position and
 * once flag.
 */
package app.common;

/**
 * The older name of EventTracker, kept for its callers.
 */
public class Analytics {

    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    public void log(String key, String position, boolean once) {
        EventTracker.getInstance().track(key, position, once);
    }
}
