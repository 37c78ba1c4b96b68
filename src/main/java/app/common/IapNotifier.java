/*
 * Posts one premium-offer notification per call on its own channel. Tapping it opens
 * NewPremiumActivity in a new task.
 */
package app.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.app.premium.newui.NewPremiumActivity;

/**
 * Notifications about premium offers; tapping one opens the premium page.
 */
public class IapNotifier {

    private static final String CHANNEL = "iap";

    public static void showNotification(Context context, int titleRes, int contentRes) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on, and creating one that already exists does not add
        // a second.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.iap_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, NewPremiumActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // titleRes is both the request code and the notification id. A second offer with the same
        // title therefore replaces the first and updates its pending intent, while offers with
        // different titles stack.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, titleRes, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(titleRes, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(titleRes))
                .setContentText(context.getString(contentRes))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
