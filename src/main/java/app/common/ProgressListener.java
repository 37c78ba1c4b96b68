/*
 * Receives progress reports for a DownloadTask as a ProgressInfo that holds counters for the whole
 * task and for the current file.
 */
package app.common;

public interface ProgressListener {

    void onProgress(DownloadTask task, ProgressInfo progress);

    /**
     * A task's progress. state: 1 counting, 3 deleting the source, 4 connecting, else working.
     * In taskMode the task's totals count; per-file totals serve while none is known.
     */
    class ProgressInfo {
        public int state;
        public boolean taskMode;
        public long taskTotal;
        public long taskDone;
        public long fileTotal;
        public long fileDone;
        public long total;
        public long done;
        public int speed;
        public String name;
    }
}
