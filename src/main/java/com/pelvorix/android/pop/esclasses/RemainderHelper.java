/*
 * Builds two lines from two AppSettings2 flags, each read as false when never stored, such as "apk
 * reminder set: false".
 */
package com.pelvorix.android.pop.esclasses;

import com.pelvorix.android.pop.AppSettings2;

/**
 * Tells the state of the log page's reminders: whether the user has set each one.
 */
public class RemainderHelper {

    public static String getReminderInfo() {
        AppSettings2 settings = AppSettings2.getInstance();
        return "apk reminder set: " + settings.getBoolean("key_log_set_apk_from_reminder_alert", false)
                + "\nnew-file reminder set: " + settings.getBoolean("key_log_set_new_file_reminder_alert", false);
    }
}
