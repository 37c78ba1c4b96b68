package app.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.file.es.explorer.cleaner.manager.R;

/**
 * The notice that files came in from a sender.
 */
public class NotificationHelper {

    private static final int ID_RECEIVED = 0x7e1;
    private static final String CHANNEL = "file_transfer";

    public static void showReceived(Context context, String peer, int count) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.sender_title), NotificationManager.IMPORTANCE_LOW));
        }
        manager.notify(ID_RECEIVED, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.sender_title))
                .setContentText(context.getResources().getQuantityString(R.plurals.sender_received_notice,
                        count, count, peer))
                .setAutoCancel(true)
                .build());
    }

    public static void dismiss(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(ID_RECEIVED);
    }
}
