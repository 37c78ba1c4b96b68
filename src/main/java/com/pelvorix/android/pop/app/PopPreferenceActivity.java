package com.pelvorix.android.pop.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import app.common.BaseActivity;
import app.common.GuideSettings;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.analysis.daily.DailyReportManager;
import com.permission.runtime.PermissionChecker;

/**
 * The settings of new files: the bubble, the notification and the daily report. The "category"
 * extra shows the new-file settings or the notification settings alone.
 */
public class PopPreferenceActivity extends BaseActivity {

    private static final int FLOAT = 0;
    private static final int NOTIFICATION = 1;
    private static final int DAILY_REPORT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.pref_title);
        String category = getIntent().getStringExtra("category");
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        list.setPadding(padding, padding, padding, padding);
        boolean newFiles = "preference_new_file_settings_category".equals(category);
        if (category == null || newFiles) {
            addRow(list, FLOAT, R.string.pref_new_file_float);
        }
        addRow(list, NOTIFICATION, R.string.pref_new_file_notification);
        if (!newFiles) {
            addRow(list, DAILY_REPORT, R.string.pref_daily_report);
        }
        setContentView(list);
    }

    private void addRow(LinearLayout list, final int setting, int title) {
        CheckBox box = new CheckBox(this);
        box.setText(title);
        box.setChecked(setting == FLOAT ? GuideSettings.getInstance().isFileNotifyEnabled()
                : setting == NOTIFICATION ? AppSettings.getInstance().getBoolean(AppSettings.KEY_NEW_FILE_NOTIFICATION, false)
                : DailyReportManager.getInstance().isEnabled());
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (setting == FLOAT) {
                    GuideSettings.getInstance().setFileNotifyEnabled(checked);
                    // The bubble is drawn over other apps, which the user allows in the system settings.
                    if (checked && !PermissionChecker.hasOverlayPermission(PopPreferenceActivity.this)) {
                        startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName())));
                    }
                } else if (setting == NOTIFICATION) {
                    AppSettings.getInstance().putBoolean(AppSettings.KEY_NEW_FILE_NOTIFICATION, checked);
                } else {
                    DailyReportManager.getInstance().setEnabled(checked);
                }
            }
        });
        list.addView(box);
    }
}
