/*
 * Callback for a download task's status changes, given both the status before and the status
 * after.
 */
package app.common;

public interface TaskListener {
    void onTaskStatusChange(DownloadTask task, int oldStatus, int newStatus);
}
