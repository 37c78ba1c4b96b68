/*
 * Keeps the daily report's switch and notification time in the "daily_report" preferences and runs
 * its notification cycle. init reads the scene config, points the scene at the report page and
 * sets an alarm for the next start time. When that alarm's broadcast arrives, onAlarm calls init
 * again, shows the scene if there is one, and through init sets the following alarm, so each alarm
 * arms the next.
 */
package com.pelvorix.android.pop.app.analysis.daily;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.common.DailyReportConfig;
import app.common.DailyReportSceneFactory;
import app.common.SceneHolder;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.Logger;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;

/**
 * The daily report of yesterday's new files: whether it is on, when its notification comes, and
 * its page.
 */
public class DailyReportManager {

    private static final DailyReportManager instance = new DailyReportManager();

    public static DailyReportManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return FexApplication.getInstance().getSharedPreferences("daily_report", Context.MODE_PRIVATE);
    }

    /** 0 is Saturday, 1 Sunday, ..., 6 Friday. */
    public static int getDayIndex(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so % 7 turns Saturday's 7 into 0 and
        // leaves Sunday at 1.
        return c.get(Calendar.DAY_OF_WEEK) % 7;
    }

    public boolean isEnabled() {
        return prefs().getBoolean("enabled", false);
    }

    public void setEnabled(boolean enabled) {
        prefs().edit().putBoolean("enabled", enabled).apply();
    }

    public boolean hasUserSetting() {
        // isEnabled reads a missing key as false; this tells a key never written apart from one
        // set to off.
        return prefs().contains("enabled");
    }

    /** The daily window ("HH:mm") in which the notification may come; it comes at its start. */
    public void setShowTime(String start, String end) {
        prefs().edit().putString("show_start", start).putString("show_end", end).apply();
    }

    public void showReport(Context context) {
        Intent intent = new Intent(context, DailyReportActivity.class);
        // When started from a receiver or another context that is not an activity, the page needs
        // a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Reads the report's scene config, which turns the report on or off until the user chooses,
     * and sets the alarm for its next notification. Returns the scene's holder.
     */
    public SceneHolder init(Context context) {
        DailyReportConfig config = new DailyReportConfig();
        try (InputStream in = context.getResources().openRawResource(R.raw.daily_report_scene)) {
            // The "\\A" delimiter makes the scanner return the whole stream as one token.
            config.loadFromJson(new JSONObject(new Scanner(in).useDelimiter("\\A").next()));
        } catch (Exception e) {
            Logger.e("DailyReport", e.toString());
        }
        SceneHolder holder = new DailyReportSceneFactory().createScene(true, config);
        if (holder.scene != null) {
            // The scene's message and button come from the config, and its target is the report
            // page.
            holder.scene.getSceneInfo().msg = config.sceneInfo.msg;
            holder.scene.getSceneInfo().btn = config.sceneInfo.btn;
            holder.scene.getSceneInfo().target = new Intent(context, DailyReportActivity.class);
        }
        scheduleAlarm(context);
        return holder;
    }

    /** The alarm went off: posts the notification if the report is on, and sets the next one. */
    void onAlarm(Context context) {
        SceneHolder holder = init(context);
        if (holder.scene != null) {
            holder.scene.show();
        }
    }

    private void scheduleAlarm(Context context) {
        // Only the start of the window is read here, with 20:00 as the default.
        String[] start = prefs().getString("show_start", "20:00").split(":");
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(start[0]));
        next.set(Calendar.MINUTE, Integer.parseInt(start[1]));
        next.set(Calendar.SECOND, 0);
        // At 21:30 with a start of 20:00 the time has passed, so the alarm goes off tomorrow at
        // 20:00; at 19:00 it goes off today.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Request code 0 and the same intent give the same PendingIntent each time, so setting it
        // replaces the earlier alarm instead of adding one; RTC does not wake the device, so the
        // broadcast comes when the device is next awake.
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0, new Intent(context, DailyReportReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, next.getTimeInMillis(), alarm);
    }
}
