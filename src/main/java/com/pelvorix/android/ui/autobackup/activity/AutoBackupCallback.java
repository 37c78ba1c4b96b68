package com.pelvorix.android.ui.autobackup.activity;

/**
 * A page of AutoBackupActivity.
 */
public interface AutoBackupCallback {

    /** Writes what the page shows, to be shown again when the activity is made anew. */
    void saveState(AutoBackupState outState);

    /** True when the page took the back key itself (left a selection, went up a folder). */
    boolean canHandleBack();

    /** The page is left for good. */
    void onRelease();
}
