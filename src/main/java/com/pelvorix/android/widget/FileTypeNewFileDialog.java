/*
 * Reminder dialog with no checkboxes. Its message names the ticked file types, and confirming
 * turns on the app's new-file notification setting.
 */
package com.pelvorix.android.widget;

import android.content.Context;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.AppSettings2;
import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;

import java.util.List;

/**
 * Shown once after the first file-type filter: offers a notification when new files arrive.
 */
public class FileTypeNewFileDialog extends LogChooseDialog {

    public FileTypeNewFileDialog(Context context, List<LogChooseFileTypeItem> items) {
        super(context, R.string.log_new_file_reminder_title, items, false);
        setMessage(context.getString(R.string.log_new_file_reminder, chosenNames(items, R.string.log_choose_all_file_type)));
        // The flag is written as soon as the dialog is built, so it is set whichever button the
        // user later presses.
        AppSettings2.getInstance().putBoolean("key_log_set_new_file_reminder_alert", true);
    }

    @Override
    protected void onConfirm() {
        // Only the confirm button reaches onConfirm, so the other button leaves this setting
        // unchanged.
        AppSettings.getInstance().putBoolean(AppSettings.KEY_NEW_FILE_NOTIFICATION, true);
    }
}
