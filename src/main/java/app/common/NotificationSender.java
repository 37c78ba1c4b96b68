/*
 * Fills the notification_style03 layout from a SceneNotificationStyle03 info object and posts it
 * on the shared channel under its own id. A newer scene notice therefore replaces the older one
 * without touching the new-file or received-files notices. The style supplies resource ids, texts,
 * a heads-up flag and an optional intent for tapping.
 */
package app.common;

import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.app.scene.show.notification.style.SceneNotificationStyle03;

/**
 * Posts a scene's notification in its style: picture, message and button on a background.
 */
public class NotificationSender {

    private static final int SCENE_ID = 1002;

    public static void send(Context context, SceneNotificationStyle03.InfoShowSceneNotificationStyle03 style) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_style03);
        // setInt with "setBackgroundResource" calls that View method by name on the inflated view,
        // which is how RemoteViews sets values it has no direct setter for.
        views.setInt(R.id.notification_root, "setBackgroundResource", style.bgRes);
        views.setImageViewResource(R.id.notification_icon, style.iconId);
        views.setTextViewText(R.id.notification_msg, style.msg);
        // msgColor is a color resource id, resolved here into the color value RemoteViews needs.
        views.setTextColor(R.id.notification_msg, context.getResources().getColor(style.msgColor));
        views.setTextViewText(R.id.notification_btn, style.btn);
        views.setInt(R.id.notification_btn, "setBackgroundResource", style.btnIcon);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationHelper.CHANNEL)
                .setSmallIcon(R.drawable.ic_file)
                .setContentText(style.msg)
                .setCustomContentView(views)
                .setPriority(style.isHeadUp ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true);
        // Without a target the notice has no tap action.
        if (style.target != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, SCENE_ID, style.target,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        NotificationHelper.manager(context).notify(SCENE_ID, builder.build());
    }
}
