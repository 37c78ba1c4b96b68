/*
 * Fills in a daily-report notification style before it is sent: it supplies a default button text,
 * then a message, icon and background chosen by today's day index, then a fixed button icon,
 * message color and flags. Text and icon already on the style are kept and only empty ones get
 * defaults, while the weekday background and the fixed settings replace any earlier values.
 */
package app.common;

import android.text.TextUtils;

import com.pelvorix.android.pop.app.analysis.daily.DailyReportManager;
import com.pelvorix.android.pop.app.scene.show.notification.style.SceneNotificationStyle03;
import com.file.es.explorer.cleaner.manager.R;

import java.util.Date;

public class DailyNotificationStyler {

    /**
     * Changes style in place and returns nothing; the caller sends the same object afterwards.
     */
    public static void applyStyle(SceneNotificationStyle03.InfoShowSceneNotificationStyle03 style) {
        // TextUtils.isEmpty treats null and an empty string alike, so either one gets the default
        // label.
        if (TextUtils.isEmpty(style.btn)) {
            style.btn = ResUtils.getString(R.string.newfile_notificationbar_actionbtn_text);
        }
        applyWeekdayStyle(style);
        // These are set without any check, replacing whatever value the style already carried.
        style.btnIcon = R.drawable.daily_report_btn_selector;
        style.msgColor = R.color.c_ccffffff;
        style.isShowEsIcon = false;

        style.isDailyReportNotiStyle = true;
    }

    /**
     * The date is read when this runs, so the look follows the day the notification is built, not
     * the day it was scheduled.
     */
    private static void applyWeekdayStyle(SceneNotificationStyle03.InfoShowSceneNotificationStyle03 style) {
        // 0 is Saturday, 1 is Sunday, ..., 6 is Friday
        int weekday = DailyReportManager.getDayIndex(new Date());
        // A day index outside 0 to 6 matches no case and leaves msg, iconId and bgRes untouched.
        switch (weekday) {
            case 0:
                // For example, on Saturday (index 0) a style with no msg gets the Saturday
                // description, while one whose msg was already set keeps it.
                if (TextUtils.isEmpty(style.msg)) {
                    style.msg = ResUtils.getString(R.string.newfile_daily_scene_saturday_des);
                }
                // The test is on icon but the default goes into iconId, so a style that has an
                // icon string keeps iconId as it was.
                if (TextUtils.isEmpty(style.icon)) {
                    style.iconId = R.drawable.image_saturday;
                }
                // The background is set even when msg or icon were given; Saturday uses style07,
                // and Sunday to Friday use style01 to style06 in order.
                style.bgRes = R.drawable.daily_report_noti_bg_style07;
                break;
            case 1:
                if (TextUtils.isEmpty(style.msg)) {
                    style.msg = ResUtils.getString(R.string.newfile_daily_scene_sunday_des);
                }
                if (TextUtils.isEmpty(style.icon)) {
                    style.iconId = R.drawable.image_sunday;
                }
                style.bgRes = R.drawable.daily_report_noti_bg_style01;
                break;
            case 2:
                if (TextUtils.isEmpty(style.msg)) {
                    style.msg = ResUtils.getString(R.string.newfile_daily_scene_monday_des);
                }
                if (TextUtils.isEmpty(style.icon)) {
                    style.iconId = R.drawable.image_monday;
                }
                style.bgRes = R.drawable.daily_report_noti_bg_style02;
                break;
            case 3:
                if (TextUtils.isEmpty(style.msg)) {
                    style.msg = ResUtils.getString(R.string.newfile_daily_scene_tuesday_des);
                }
                if (TextUtils.isEmpty(style.icon)) {
                    style.iconId = R.drawable.image_tuesday;
                }
                style.bgRes = R.drawable.daily_report_noti_bg_style03;
                break;
            case 4:
                if (TextUtils.isEmpty(style.msg)) {
                    style.msg = ResUtils.getString(R.string.newfile_daily_scene_wednesday_des);
                }
                if (TextUtils.isEmpty(style.icon)) {
                    style.iconId = R.drawable.image_wednesday;
                }
                style.bgRes = R.drawable.daily_report_noti_bg_style04;
                break;
            case 5:
                if (TextUtils.isEmpty(style.msg)) {
                    style.msg = ResUtils.getString(R.string.newfile_daily_scene_thursday_des);
                }
                if (TextUtils.isEmpty(style.icon)) {
                    style.iconId = R.drawable.image_thursday;
                }
                style.bgRes = R.drawable.daily_report_noti_bg_style05;
                break;
            case 6:
                if (TextUtils.isEmpty(style.msg)) {
                    style.msg = ResUtils.getString(R.string.newfile_daily_scene_friday_des);
                }
                if (TextUtils.isEmpty(style.icon)) {
                    style.iconId = R.drawable.image_friday;
                }
                style.bgRes = R.drawable.daily_report_noti_bg_style06;
                break;
        }
    }


}
