/*
 * Posts and clears the app's notifications on one shared channel. notifyNewFiles posts the
 * new-file notice under NEW_FILE_ID, gated on a user setting, and onLogPageDestroyed clears it.
 * showReceived posts the received-files notice under ID_RECEIVED, which dismiss clears. Every post
 * goes through manager, which makes sure the channel exists on Android O and later;
 * NotificationSender and ResidentToolNotifier reuse both that method and the channel.
 */
package app.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.FileSharingNotificationActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;

/**
 * The new-file notification: it tells how many files arrived and opens the log page.
 */
public class NotificationHelper {

    /** The id the notice of received files has; FileSharingNotificationActivity clears it. */
    private static final int ID_RECEIVED = 1;

    /**
     * One channel id serves every notification here, so all of them share the importance the
     * channel gets when manager creates it.
     */
    static final String CHANNEL = "new_files";
    /**
     * Differs from ID_RECEIVED, so the two notices never replace each other, while posting again
     * under the same id replaces that notice.
     */
    private static final int NEW_FILE_ID = 1001;

    /** Tells of the files just recorded, when the user wants it. */
    public static void notifyNewFiles(Context context, int count) {
        // Zero or negative counts post nothing, and so does a disabled or never-set setting.
        if (count <= 0 || !AppSettings.getInstance().getBoolean(AppSettings.KEY_NEW_FILE_NOTIFICATION, false)) {
            return;
        }
        // FLAG_UPDATE_CURRENT keeps one pending intent for this request code and refreshes its
        // extras with each new notice.
        PendingIntent intent = PendingIntent.getActivity(context, NEW_FILE_ID,
                FileExplorerActivity.logIntent(context, NewFileNotifySource.INPUT_NOTIFICATION),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The count is both the plural quantity and the format argument, so 3 picks the plural
        // form and prints 3.
        Notification notification = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_file)
                .setContentTitle(context.getResources().getQuantityString(R.plurals.log_new_count, count, count))
                .setContentText(context.getString(R.string.new_file_notification_text))
                .setContentIntent(intent)
                .setAutoCancel(true)
                .build();
        manager(context).notify(NEW_FILE_ID, notification);
    }

    /** The transfer page closes: its notice of received files is stale. */
    public static void dismiss(Context context) {
        manager(context).cancel(ID_RECEIVED);
    }

    /** Once the log was seen, its notification is stale. */
    public static void onLogPageDestroyed(Context context) {
        manager(context).cancel(NEW_FILE_ID);
    }

    /** Tells of the files received from the peer; tapping it shows their names to confirm. */
    public static void showReceived(Context context, String peer, int count, String names) {
        // The "file_name" extra carries the received names to the confirm page.
        Intent confirm = new Intent(context, FileSharingNotificationActivity.class)
                .putExtra("file_name", names).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        manager(context).notify(ID_RECEIVED, new NotificationCompat.Builder(context, CHANNEL)
                .setContentIntent(PendingIntent.getActivity(context, ID_RECEIVED, confirm,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.sender_title))
                .setContentText(context.getResources().getQuantityString(R.plurals.sender_received_notice,
                        count, count, peer))
                .setAutoCancel(true)
                .build());
    }

    static NotificationManager manager(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating one whose id already exists leaves the
        // existing channel's importance unchanged, so this can run before every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.new_file_channel), NotificationManager.IMPORTANCE_HIGH));
        }
        return manager;
    }
}
