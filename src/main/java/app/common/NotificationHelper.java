package app.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.view.FileExplorerActivity;

/**
 * The new-file notification: it tells how many files arrived and opens the log page.
 */
public class NotificationHelper {

    static final String CHANNEL = "new_files";
    private static final int NEW_FILE_ID = 1001;

    /** Tells of the files just recorded, when the user wants it. */
    public static void notifyNewFiles(Context context, int count) {
        if (count <= 0 || !AppSettings.getInstance().getBoolean(AppSettings.KEY_NEW_FILE_NOTIFICATION, false)) {
            return;
        }
        PendingIntent intent = PendingIntent.getActivity(context, NEW_FILE_ID,
                FileExplorerActivity.logIntent(context, NewFileNotifySource.INPUT_NOTIFICATION),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_file)
                .setContentTitle(context.getResources().getQuantityString(R.plurals.log_new_count, count, count))
                .setContentText(context.getString(R.string.new_file_notification_text))
                .setContentIntent(intent)
                .setAutoCancel(true)
                .build();
        manager(context).notify(NEW_FILE_ID, notification);
    }

    public static void dismiss(Context context) {
        manager(context).cancel(NEW_FILE_ID);
    }

    /** Once the log was seen, its notification is stale. */
    public static void onLogPageDestroyed(Context context) {
        dismiss(context);
    }

    static NotificationManager manager(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.new_file_channel), NotificationManager.IMPORTANCE_HIGH));
        }
        return manager;
    }
}
