/*
 * Walks each given path depth-first, counting regular files and their bytes plus the folders
 * beneath the given ones, and reports each counted file to the listener. The getters read totals
 * that keep growing across scan calls, so one instance adds several scans together. cancel may
 * come from another thread and stops the walk at the next path it visits.
 */
package com.pelvorix.fs.util;

import java.io.File;
import java.util.List;

/**
 * Counts the files and bytes under a list of files and folders, telling a listener of each file.
 */
public class FileSizeCounter {

    public interface Listener {
        void onFileScanned(File file);
    }

    private final Listener listener;
    private volatile boolean cancelled;
    private int fileCount;
    private int folderCount;
    private long totalSize;

    public FileSizeCounter(Listener listener) {
        this.listener = listener;
    }

    public void scan(List<File> files) {
        for (File file : files) {
            scan(file, true);
        }
    }

    /** A folder handed in (top) is not counted itself, only the folders below it. */
    private void scan(File file, boolean top) {
        if (cancelled) {
            return;
        }
        // A non-null listing is what marks a folder here; a file, or a folder that cannot be
        // listed, gives null and falls through to the exists check.
        File[] children = file.listFiles();
        if (children != null) {
            if (!top) {
                folderCount++;
            }
            for (File child : children) {
                scan(child, false);
            }
        } else if (file.exists()) {
            fileCount++;
            totalSize += file.length();
            if (listener != null) {
                listener.onFileScanned(file);
            }
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public int getFileCount() {
        return fileCount;
    }

    public int getFolderCount() {
        return folderCount;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
