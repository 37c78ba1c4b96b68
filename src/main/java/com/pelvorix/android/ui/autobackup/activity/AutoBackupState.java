/*
 * Holds one process-wide saved state for the auto-backup page: create replaces it with an empty
 * one for the page to fill, getInstance reads it back when the activity is made anew, and clear
 * drops it so nothing is restored.
 */
package com.pelvorix.android.ui.autobackup.activity;

import com.pelvorix.fs.FileEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * What the auto-backup page was showing when its activity was stopped to be made anew: the page's
 * mode, its open folder and its selected folders. There is none while the page has not saved one.
 */
public class AutoBackupState {

    private static AutoBackupState instance;

    public int mode;
    public FileEntry folder;
    public List<FileEntry> pendingSelection = new ArrayList<>();

    public static AutoBackupState getInstance() {
        return instance;
    }

    /** A new state to save the page into, replacing the one before. */
    static AutoBackupState create() {
        instance = new AutoBackupState();
        return instance;
    }

    /** The page was left for good: nothing is to be shown again. */
    static void clear() {
        instance = null;
    }
}
