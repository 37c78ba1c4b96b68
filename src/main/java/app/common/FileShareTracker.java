/*
 * Reports one named statistics event when the user confirms the notice of a received file.
 */
package app.common;

import com.pelvorix.android.statistics.StatisticsManager;

/**
 * Counts what users do with the notice of a received file.
 */
public class FileShareTracker {

    public static void trackConfirm() {
        StatisticsManager.getInstance().onEvent("file_share_confirm");
    }
}
