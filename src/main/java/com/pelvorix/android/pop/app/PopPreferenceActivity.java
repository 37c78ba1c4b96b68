/*
 * Builds the settings screen in code as a vertical list of check boxes, plus rows that open other
 * screens. The "category" extra picks the rows: no extra gives all of them, the new-file category
 * gives only the bubble and notification boxes, and any other value gives the notification and
 * daily report boxes. Each box reads its setting when it is built and writes the setting back when
 * it changes. A screen row is added only when some activity answers its intent.
 */
package com.pelvorix.android.pop.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.BaseActivity;
import app.common.GuideSettings;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.analysis.daily.DailyReportManager;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.permission.runtime.PermissionChecker;

/**
 * The settings: hidden files, the new-file bubble, notification and daily report, and the
 * settings screens. The "category" extra shows the new-file settings or the notification
 * settings alone.
 */
public class PopPreferenceActivity extends BaseActivity {

    /**
     * Which setting a check box stands for; addRow picks the store to read and write by this
     * value, and any value not listed here falls through to the daily report.
     */
    private static final int FLOAT = 0;
    private static final int NOTIFICATION = 1;
    private static final int DAILY_REPORT = 2;
    private static final int SHOW_HIDDEN = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.pref_title);
        String category = getIntent().getStringExtra("category");
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels, e.g. 32 px at a density of 2.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        list.setPadding(padding, padding, padding, padding);
        // With no category: hidden files, bubble, notification, daily report and the screens. With
        // the new-file category: bubble and notification. With any other category: notification
        // and daily report.
        boolean newFiles = "preference_new_file_settings_category".equals(category);
        if (category == null) {
            addRow(list, SHOW_HIDDEN, R.string.pref_show_hidden);
        }
        if (category == null || newFiles) {
            addRow(list, FLOAT, R.string.pref_new_file_float);
        }
        addRow(list, NOTIFICATION, R.string.pref_new_file_notification);
        if (!newFiles) {
            addRow(list, DAILY_REPORT, R.string.pref_daily_report);
        }
        if (category == null) {
            addScreen(list, R.string.document_ext_setttings_title, new Intent(this, DocumentExtModifyList.class));
            // Named, not linked: the gestures screen joins the app with the gestures feature.
            addScreen(list, R.string.pref_gestures,
                    new Intent().setClassName(this, "com.pelvorix.android.pop.app.GestureManageActivity"));
            addScreen(list, R.string.default_window_title, new Intent(this, DefaultWindowSetting.class));
            addScreen(list, R.string.location_hidelist, new Intent(this, HideListActivity.class));
        }
        setContentView(list);
    }

    private void addRow(LinearLayout list, final int setting, int title) {
        CheckBox box = new CheckBox(this);
        box.setText(title);
        // The state is set before the listener is attached, so filling in the box does not write
        // the setting back.
        box.setChecked(setting == FLOAT ? GuideSettings.getInstance().isFileNotifyEnabled()
                : setting == NOTIFICATION ? AppSettings.getInstance().getBoolean(AppSettings.KEY_NEW_FILE_NOTIFICATION, false)
                : setting == SHOW_HIDDEN ? AppSettings.getInstance().isShowHiddenFiles()
                : DailyReportManager.getInstance().isEnabled());
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (setting == FLOAT) {
                    // The setting is saved even while the overlay permission is missing; the
                    // system screen opens only when the box is checked without that permission.
                    GuideSettings.getInstance().setFileNotifyEnabled(checked);
                    // The bubble is drawn over other apps, which the user allows in the system settings.
                    if (checked && !PermissionChecker.hasOverlayPermission(PopPreferenceActivity.this)) {
                        startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName())));
                    }
                } else if (setting == NOTIFICATION) {
                    AppSettings.getInstance().putBoolean(AppSettings.KEY_NEW_FILE_NOTIFICATION, checked);
                } else if (setting == SHOW_HIDDEN) {
                    AppSettings.getInstance().putBoolean(AppSettings.KEY_SHOW_HIDDEN_FILES, checked);
                    // Unlike the other boxes, this one also flags the explorer as changed once the
                    // new value is stored.
                    FileExplorerActivity.setLocalChanged(true);
                } else {
                    DailyReportManager.getInstance().setEnabled(checked);
                }
            }
        });
        list.addView(box);
    }

    /** A row that opens a settings screen; left out while the app has no such screen. */
    private void addScreen(LinearLayout list, int title, final Intent intent) {
        // An intent that no activity resolves adds no row, as can happen to the gestures screen
        // named by class string, so a click never tries to start a screen that is not there.
        if (getPackageManager().resolveActivity(intent, 0) == null) {
            return;
        }
        TextView row = new TextView(this);
        row.setText(title);
        row.setTextSize(16);
        // A touch height of 48 dp, e.g. 96 px at a density of 2.
        row.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same intent built in onCreate is started on every click.
                startActivity(intent);
            }
        });
        list.addView(row);
    }
}
