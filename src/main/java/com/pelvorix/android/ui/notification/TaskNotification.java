/*
 * Constructing one posts an ongoing notification at once, with an indeterminate bar, whose tap
 * starts ShowDialogActivity with the task's id and title; cancel removes it. Each task gets its
 * own notification id, which also serves as the request code of its own pending intent. manager,
 * shared with UpgradeNotifier, makes the low-importance channel on Android O and later.
 */
package com.pelvorix.android.ui.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.app.ShowDialogActivity;

import app.common.DownloadTask;

/**
 * The notification of a task hidden to the background; tapping it shows the task's progress again.
 */
public class TaskNotification {

    static final String CHANNEL = "tasks";
    private final Context context;
    private final int id;

    public TaskNotification(Context context, DownloadTask task) {
        this.context = context.getApplicationContext();
        // Task 5 gets id 0x7b005; the long task id is cut to an int first.
        id = 0x7b000 + (int) task.getId();
        Intent intent = new Intent(context, ShowDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("task_id", task.getId()).putExtra("task_title", task.getTitle());
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier intent with the same request code;
        // FLAG_IMMUTABLE stops others from changing them.
        manager(context).notify(id, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(task.getTitle())
                .setProgress(0, 0, true)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }

    public void cancel() {
        manager(context).cancel(id);
    }

    static NotificationManager manager(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists only updates its name, so this can run on
            // every call.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.task_channel), NotificationManager.IMPORTANCE_LOW));
        }
        return manager;
    }
}
