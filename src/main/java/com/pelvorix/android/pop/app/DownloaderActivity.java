/*
 * Builds a FileDownloadTask for a URL and attaches the caller's listener plus one that, when the
 * task ends, cancels its background notification and can open the file. It then starts the task
 * and may show a progress dialog. Dismissing that dialog while the task runs registers a
 * TaskNotification in BackgroundTaskDialog.notifications under the task's id, and the status
 * listener removes it again on finish or stop.
 */
package com.pelvorix.android.pop.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.utils.FileOperationUtils;
import com.pelvorix.android.ui.dialog.BackgroundTaskDialog;
import com.pelvorix.android.ui.dialog.TaskProgressDialog;
import com.pelvorix.android.ui.notification.TaskNotification;

import app.common.DownloadTask;
import app.common.FileDownloadTask;
import app.common.GotItDialog;
import app.common.TaskListener;

import java.io.File;

/**
 * Starts downloads. Hidden from its progress dialog, a download goes on under a notification.
 */
public class DownloaderActivity {

    /**
     * Downloads the URL into the folder, under fileName or the URL's last name; without overwrite
     * a taken name gets a free one. The title names the task (null: "Download").
     */
    public static void startDownload(final Activity activity, String dir, String url, TaskListener listener,
                                     boolean overwrite, String fileName, final boolean openWhenDone,
                                     String title, boolean showProgress) {
        if (fileName == null) {
            // The last path segment names the file. For example, a URL ending in
            // "/files/report.pdf" gives "report.pdf", while a URL with no path gives null and
            // falls back to "download".
            fileName = Uri.parse(url).getLastPathSegment() != null ? Uri.parse(url).getLastPathSegment() : "download";
        }
        // Creates any missing parent folders; a folder that already exists is left as it is.
        new File(dir).mkdirs();
        // With overwrite the plain name is the target; otherwise FileOperationUtils.uniqueFile
        // picks a free name in the folder.
        File target = overwrite ? new File(dir, fileName) : FileOperationUtils.uniqueFile(new File(dir), fileName);
        final FileDownloadTask task = new FileDownloadTask(title != null ? title : activity.getString(R.string.action_download),
                url, target.getPath());
        task.addTaskListener(listener);
        task.addTaskListener(new TaskListener() {
            @Override
            public void onTaskStatusChange(DownloadTask changed, int oldStatus, int newStatus) {
                if (newStatus == DownloadTask.STATUS_FINISHED || newStatus == DownloadTask.STATUS_STOPPED) {
                    // Removing the entry by id takes ended tasks out of the shared map; the result
                    // is null when the download was never hidden.
                    TaskNotification notification = BackgroundTaskDialog.notifications.remove(changed.getId());
                    if (notification != null) {
                        notification.cancel();
                    }
                }
                // Only FINISHED opens the file, so a stopped download is never opened.
                if (newStatus == DownloadTask.STATUS_FINISHED && openWhenDone) {
                    activity.startActivity(IntentResolver.getOpenIntent(activity, task.getFilePath()));
                }
            }
        });
        TaskProgressDialog dialog = null;
        if (showProgress) {
            dialog = new TaskProgressDialog(activity, task.getTitle(), task);
            // Hide leaves the task running: it goes on under its notification.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    // Only a task that is still running and not cancelled gets a notification;
                    // dismissing the dialog after it ends just closes it.
                    if (task.getStatus() == DownloadTask.STATUS_RUNNING && !task.isCancelled()) {
                        BackgroundTaskDialog.notifications.put(task.getId(), new TaskNotification(activity, task));
                        new GotItDialog(activity).show();
                    }
                }
            });
        }
        // The task starts whether or not a dialog exists. With showProgress false there is no
        // dialog to dismiss, so this method never adds a notification for the task.
        task.start();
        if (dialog != null) {
            dialog.show();
        }
    }
}
