/*
 * Scene that posts the daily report as a heads-up notification: it shows only when the base checks
 * pass and the report is enabled, and it builds a style-3 notification from the scene info, styled
 * for the current weekday, before sending it.
 */
package app.common;

import com.pelvorix.android.pop.app.analysis.daily.DailyReportManager;
import com.pelvorix.android.pop.app.scene.show.notification.style.SceneNotificationStyle03;

public class DailyReportScene extends SceneBase {
    public DailyReportScene(int type, int priority) {
        super(type, priority);
    }

    @Override
    public boolean shouldShow() {
        if (!super.shouldShow()) {
            return false;
        }

        if (!DailyReportManager.getInstance().isEnabled()) {
            return false;
        }

        return true;

    }

    @Override
    protected void showNotification() {
        if (canShow()) {
            SceneNotificationStyle03.InfoShowSceneNotificationStyle03 style = new SceneNotificationStyle03.InfoShowSceneNotificationStyle03();
            // Copying first lets applyStyle keep text and icon supplied by the scene and fill in
            // only the empty fields.
            style.copy(getSceneInfo());
            style.notificationStyle = 3;
            style.isHeadUp = true;
            DailyNotificationStyler.applyStyle(style);
            NotificationSender.send(getContext(), style);
        }
    }

    @Override
    protected boolean checkEnabled() {
        return super.checkEnabled();
    }


}
