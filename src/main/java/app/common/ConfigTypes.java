/*
 * Names of config types; a loader built with one uses it as its cache key and as the last segment
 * of its server address.
 */
package app.common;

/**
 * The config types the config server serves, each at its own path.
 */
public class ConfigTypes {
    public static final String MAIN = "main";
    public static final String OPEN_SCREEN_AD = "open_screen_ad";
    public static final String PREMIUM = "premium";
}
