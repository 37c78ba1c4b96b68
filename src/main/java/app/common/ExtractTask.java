/*
 * Shares one extraction's state between the worker thread and the UI. The worker reports sizes and
 * entries, which become MSG_PROGRESS posts carrying this object, and it resolves each output path
 * through getTarget. The counters are volatile because the handler reads them on the UI thread
 * while the worker writes them.
 */
package app.common;

import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One extraction as ArchiveFile runs it: the target folder, the answers to "overwrite?", the
 * password, the progress for uiHandler (an ExtractHandler; none for a silent extraction, which
 * replaces existing files) and cancel. The worker waits on this object while the user answers.
 */
public class ExtractTask {

    protected Handler uiHandler;
    private final String destDir;
    private volatile boolean cancelled;
    /**
     * True by default, so with no handler, or before any answer, existing files are replaced.
     */
    private boolean overwrite = true;
    private boolean applyToAll;
    private final List<String> extractedFiles = new ArrayList<>();
    volatile int totalCount;
    volatile int doneCount;
    volatile long totalSize;
    volatile long doneSize;
    volatile String currentName;
    volatile File currentEntry;

    public ExtractTask(ExtractHandler handler, String destDir) {
        this.uiHandler = handler;
        this.destDir = destDir;
    }

    public void onEntryStarted(String name, long size, int id) {
        currentName = name;
        postProgress();
    }

    /** The password for an encrypted archive; null when none is given. */
    public String requestPassword() {
        return null;
    }

    public void cancel() {
        cancelled = true;
        synchronized (this) {
            notifyAll();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public void setApplyToAll(boolean applyToAll) {
        this.applyToAll = applyToAll;
    }

    /** The archive entry being extracted. */
    public File getCurrentEntry() {
        return currentEntry;
    }

    /** The files written so far. */
    public List<String> getExtractedFiles() {
        return extractedFiles;
    }

    void setTotal(int count, long size) {
        totalCount = count;
        totalSize = size;
    }

    void createFolder(String relativePath) throws IOException {
        makeFolder(new File(destDir, relativePath));
    }

    private static void makeFolder(File folder) throws IOException {
        // mkdirs also fails when the folder already exists, so only a path that is still not a
        // folder counts as an error.
        if (!folder.mkdirs() && !folder.isDirectory()) {
            throw new IOException("path_create_error " + folder);
        }
    }

    /**
     * The file for a path in the target folder, its folder made; null when it is to be left as it
     * is. An existing file is asked about (overwrite request) unless an answer applies to all.
     */
    File getTarget(String relativePath) throws IOException {
        File target = new File(destDir, relativePath);
        makeFolder(target.getParentFile());
        // Asks only when the file exists, no answer covers all files, and a handler is there to
        // ask; otherwise the last overwrite answer decides.
        if (target.exists() && !applyToAll && uiHandler != null) {
            synchronized (this) {
                // Sent while holding the lock, so a notifyAll from the UI thread synchronized on
                // this task cannot run before wait() releases the lock, and is never lost.
                uiHandler.obtainMessage(ExtractHandler.MSG_OVERWRITE, target.getPath()).sendToTarget();
                try {
                    wait();
                } catch (InterruptedException e) {
                    cancelled = true;
                }
            }
        }
        // Returns null on cancel, or when an existing file is to be kept, telling the caller to
        // skip the entry.
        return cancelled || (target.exists() && !overwrite) ? null : target;
    }

    void onProgress(int count) {
        doneSize += count;
        // The dialog is told once a megabyte, and at each entry's start and end.
        if ((doneSize >> 20) != ((doneSize - count) >> 20)) {
            postProgress();
        }
    }

    void onEntryFinished(File file) {
        doneCount++;
        extractedFiles.add(file.getPath());
        postProgress();
    }

    private void postProgress() {
        if (uiHandler != null) {
            uiHandler.obtainMessage(ExtractHandler.MSG_PROGRESS, this).sendToTarget();
        }
    }
}
