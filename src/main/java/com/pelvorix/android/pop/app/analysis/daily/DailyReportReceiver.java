/*
 * Receives the daily report alarm's broadcast and passes it to DailyReportManager.onAlarm, which
 * posts the notification and sets the next alarm.
 */
package com.pelvorix.android.pop.app.analysis.daily;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The daily report's alarm.
 */
public class DailyReportReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DailyReportManager.getInstance().onAlarm(context);
    }
}
