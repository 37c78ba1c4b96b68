/*
 * getInstance makes a new notifier each time. Every notice uses one fixed id, so progress,
 * finished and failed replace one another on the task channel, which TaskNotification.manager
 * creates.
 */
package com.pelvorix.android.ui.notification;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.file.es.explorer.cleaner.manager.R;

/**
 * Tells in one notification how the download of the app's update goes.
 */
public class UpgradeNotifier {

    private static final int ID = 0x7a001;
    private final Context context;

    private UpgradeNotifier(Context context) {
        this.context = context;
    }

    public static UpgradeNotifier getInstance(Context context) {
        return new UpgradeNotifier(context);
    }

    public void showProgress(long done, long total) {
        show(R.string.progress_downloading, new NotificationCompat.Builder(context, TaskNotification.CHANNEL)
                .setProgress(1000, total > 0 ? (int) (done * 1000 / total) : 0, total <= 0).setOngoing(true));
    }

    public void showFinished() {
        show(R.string.upgrade_download_ok, new NotificationCompat.Builder(context, TaskNotification.CHANNEL));
    }

    public void showFailed() {
        show(R.string.recommend_button_download_fail, new NotificationCompat.Builder(context, TaskNotification.CHANNEL));
    }

    private void show(int textRes, NotificationCompat.Builder builder) {
        TaskNotification.manager(context).notify(ID, builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.recommend_button_upgrade))
                .setContentText(context.getString(textRes))
                .build());
    }
}
