/*
 * Posts an ongoing notification on the shared channel that opens FileExplorerActivity when tapped.
 */
package app.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.view.FileExplorerActivity;

/**
 * The notification that stays with the app's tools: tapping it opens the explorer.
 */
public class ResidentToolNotifier {

    /**
     * A fixed id, so showing the notice again replaces it.
     */
    private static final int ID = 0x7a002;

    public static ResidentToolNotifier getInstance() {
        // The class holds no state, so a new instance on each call behaves the same.
        return new ResidentToolNotifier();
    }

    public void showNotification() {
        Context context = FexApplication.getInstance();
        Intent intent = new Intent(context, FileExplorerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Set as ongoing, so the user cannot swipe the notice away.
        NotificationHelper.manager(context).notify(ID, new NotificationCompat.Builder(context, NotificationHelper.CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.resident_tool_text))
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(context, ID, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }
}
