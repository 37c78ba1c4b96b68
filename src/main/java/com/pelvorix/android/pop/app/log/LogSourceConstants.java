package com.pelvorix.android.pop.app.log;

/**
 * Where the log page was opened from, besides the bubble and the notifications.
 */
public class LogSourceConstants {
    /** The app-install prompt. */
    public static final String INPUT_APP_PS = "app_ps";
}
