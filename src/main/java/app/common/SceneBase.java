/*
 * Posts a scene's notification at most once per local day for each scene type. show asks
 * shouldShow, which needs notifications to be allowed for the app and no record yet for today.
 * Only then does it call the subclass's showNotification and store today's day number in the
 * "scenes" preferences under "shown_" plus the type. The application instance is the context, so a
 * scene needs no open screen.
 */
package app.common;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

/**
 * Something the app tells the user at a time of its own, such as the daily report: at most once
 * a day, and only while the app may post notifications.
 */
public abstract class SceneBase {
    private final int type;
    /**
     * Starts as an empty object rather than null, so getSceneInfo returns something usable before
     * setSceneInfo is called.
     */
    private InfoShowSceneNotification sceneInfo = new InfoShowSceneNotification();

    /** The priority would order several scenes due at once; the app has one. */
    public SceneBase(int type, int priority) {
        this.type = type;
    }

    public void setSceneInfo(InfoShowSceneNotification sceneInfo) {
        this.sceneInfo = sceneInfo;
    }

    public InfoShowSceneNotification getSceneInfo() {
        return sceneInfo;
    }

    public Context getContext() {
        return FexApplication.getInstance();
    }

    /** Shows the scene if it should show now. */
    public void show() {
        if (shouldShow()) {
            showNotification();
            // The day is stored only after showNotification returns, so canShow turns false for
            // the rest of the day. If showNotification throws, nothing is stored and the next call
            // tries again.
            getContext().getSharedPreferences("scenes", Context.MODE_PRIVATE).edit()
                    .putLong("shown_" + type, today()).apply();
        }
    }

    public boolean shouldShow() {
        return checkEnabled() && canShow();
    }

    protected boolean checkEnabled() {
        return NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
    }

    /** Not yet shown today. */
    public boolean canShow() {
        // The -1 default never equals a day number from today, so a type that has never been shown
        // passes.
        return getContext().getSharedPreferences("scenes", Context.MODE_PRIVATE).getLong("shown_" + type, -1) != today();
    }

    /**
     * Counts whole days in local time by adding the zone's current offset before dividing. With an
     * offset of +2 hours, 23:00 UTC already counts as the next day, so "once a day" follows the
     * user's clock.
     */
    private static long today() {
        return java.util.concurrent.TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis()
                + java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis()));
    }

    protected abstract void showNotification();
}
