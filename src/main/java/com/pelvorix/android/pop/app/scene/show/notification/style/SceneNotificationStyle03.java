/*
 * Extends the scene notification data with style-03 fields: colours, icons, a background drawable
 * and display flags.
 */
package com.pelvorix.android.pop.app.scene.show.notification.style;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

/**
 * The notification style with a picture, a message and a button on a coloured background.
 */
public class SceneNotificationStyle03 {

    public static class InfoShowSceneNotificationStyle03 extends InfoShowSceneNotification {
        public int btnIcon;
        public int msgColor;
        public int iconId;
        /** A drawable resource. */
        public int bgRes;
        public int notificationStyle;
        public boolean isShowEsIcon = true;
        public boolean isDailyReportNotiStyle;
        public boolean isHeadUp;

        /**
         * Copies only the four base fields, by reference. The style fields keep their values, so
         * isShowEsIcon stays true unless it is set.
         */
        public void copy(InfoShowSceneNotification info) {
            msg = info.msg;
            btn = info.btn;
            icon = info.icon;
            target = info.target;
        }
    }
}
