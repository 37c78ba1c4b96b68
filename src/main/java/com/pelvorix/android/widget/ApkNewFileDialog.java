/*
 * Asks whether to notify when new files arrive and names the chosen APK sources in its message;
 * confirming turns the new-file notification setting on.
 */
package com.pelvorix.android.widget;

import android.content.Context;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.AppSettings2;
import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;

import java.util.ArrayList;

/**
 * Shown once after the first APK source filter: offers a notification when new files arrive.
 */
public class ApkNewFileDialog extends LogChooseDialog {

    public ApkNewFileDialog(Context context, ArrayList<LogChooseFileTypeItem> apkTypeItems,
                            ArrayList<LogChooseFileTypeItem> apkFromItems) {
        super(context, R.string.log_new_file_reminder_title, apkFromItems, false);
        setMessage(context.getString(R.string.log_new_apk_reminder, chosenNames(apkFromItems, R.string.log_choose_all_apks_type)));
        // Stored when the dialog is built, not on confirm, so the flag is set even if the user
        // dismisses the dialog.
        AppSettings2.getInstance().putBoolean("key_log_set_apk_from_reminder_alert", true);
    }

    @Override
    protected void onConfirm() {
        AppSettings.getInstance().putBoolean(AppSettings.KEY_NEW_FILE_NOTIFICATION, true);
    }
}
