/*
 * Keeps one private preferences entry per archive path, written asynchronously with apply. A new
 * record for the same archive replaces the old one.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.android.pop.FexApplication;

/**
 * The record of extractions: for each archive, the folder it went to and whether it finished.
 */
public class ArchiveFileOps {

    private static SharedPreferences records() {
        return FexApplication.getInstance().getSharedPreferences("extract_records", Context.MODE_PRIVATE);
    }

    /** Saves "folder|finished" under the archive's path. */
    public static void updateRecord(String archive, String destDir, boolean finished) {
        // For example, "/sdcard/Out|true" marks an extraction into /sdcard/Out that finished.
        records().edit().putString(archive, destDir + "|" + finished).apply();
    }

    public static void removeRecord(String archive) {
        records().edit().remove(archive).apply();
    }
}
