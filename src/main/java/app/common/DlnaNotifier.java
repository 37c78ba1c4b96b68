/*
 * Posts a single notification telling the user they can cast, and names the current player when
 * DlnaCore has one. Each call rebuilds the notification under a fixed id, so a later call replaces
 * the earlier one instead of adding another.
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
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.dlna.core.DlnaCore;

/**
 * The "play to your TV" notification; a tap opens the explorer, whose home page shows the player.
 */
public class DlnaNotifier {

    private static final String CHANNEL = "dlna";
    private static final int ID = 10;
    private static final DlnaNotifier instance = new DlnaNotifier();

    public static DlnaNotifier getInstance() {
        return instance;
    }

    public void showNotification() {
        Context context = FexApplication.getInstance();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating a channel that already exists only updates
        // its name, so each call may create it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.dlna_notification_title), NotificationManager.IMPORTANCE_DEFAULT));
        }
        DlnaDevice device = DlnaCore.getInstance().getCurrentDevice();
        // NEW_TASK is added because the intent is started from the application context, not from
        // an activity.
        Intent intent = new Intent(context, FileExplorerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        manager.notify(ID, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.icon_home_tab_cast)
                .setContentTitle(context.getString(R.string.dlna_notification_title))
                .setContentText(device == null ? context.getString(R.string.dlna_notification_text)
                        : context.getString(R.string.dlna_notification_device_text, device.getName()))
                .setContentIntent(PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build());
    }
}
