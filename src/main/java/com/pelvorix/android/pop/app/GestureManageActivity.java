/*
 * Lets the user turn gestures on or off and manage the gesture list. The layout's checkbox drives
 * every change of state. It sets the empty-list text, the visibility of the toolbar's add and
 * position items, the adapter's enabled flag, the stored setting and the static
 * GestureState.enabled flag. The add item chains a path picker into a GestureFileDialog and
 * refreshes the list when that dialog closes. The position item returns RESULT_OK to the caller
 * and finishes. addMenuItems creates the two items that the checkbox listener later shows or
 * hides, so it must run before the listener fires.
 */
package com.pelvorix.android.pop.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.ui.adapter.GestureAdapter;
import com.pelvorix.android.ui.dialog.GestureFileDialog;
import com.pelvorix.android.ui.dialog.PathPickerDialog;
import com.pelvorix.android.ui.guesture.GestureState;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.file.es.explorer.cleaner.manager.R;

import app.common.ActionMenuItem;
import app.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GestureManageActivity extends BaseActivity {
    private ThemeManager themeManager;
    private ActionMenuItem positionItem;
    private ActionMenuItem addItem;
    private GestureAdapter adapter;
    private TextView emptyView;
    private AppSettings preferences;

    @Override
    protected void onCreate(Bundle icicle) {
        // Assigned before anything else, because addMenuItems and setupList both read it.
        preferences = AppSettings.getInstance();
        super.onCreate(icicle);

        setContentView(R.layout.activity_gesture_manage);
        getSupportActionBar().setTitle(R.string.gesture_title);
        // The switch's listener below uses the menu items, which the toolbar makes only later.
        addMenuItems(new ArrayList<ActionMenuItem>());

        setupList();
    }

    /**
     * Themes the list's divider, binds the adapter and empty view, then brings the checkbox in
     * line with the saved gesture setting.
     */
    private void setupList() {
        ListView listView = findViewById(R.id.listview);
        themeManager = ThemeManager.getInstance();
        ColorDrawable cd = new ColorDrawable(themeManager.getColor(R.color.es_base_divider_color));
        listView.setDivider(cd);
        listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.spacer));
        adapter = new GestureAdapter(this);
        listView.setAdapter(adapter);
        emptyView = findViewById(R.id.empty);
        listView.setEmptyView(emptyView);
        // The first empty-view text follows the saved setting: the gesture_manage_empty text when
        // enabled, the gesture_disable_empty_text text when disabled.
        boolean gestureEnable = preferences.isGestureEnabled();
        if (gestureEnable) {
            emptyView.setText(R.string.gesture_manage_empty);
        } else {
            emptyView.setText(R.string.gesture_disable_empty_text);
        }

        CheckBox switchWidget = findViewById(R.id.switchWidget);
        switchWidget.setFocusable(true);
        // Attached before setChecked below, so the initial check can already run it; addItem and
        // positionItem must exist by then.
        switchWidget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    emptyView.setText(R.string.gesture_manage_empty);
                } else {
                    emptyView.setText(R.string.gesture_disable_empty_text);
                }
                addItem.setVisible(isChecked);
                positionItem.setVisible(isChecked);
                adapter.setEnabled(isChecked);
                // Saves the choice and mirrors it in the static GestureState.enabled, so code
                // reading either one sees the same value.
                preferences.setGestureEnabled(isChecked);
                GestureState.enabled = isChecked;
                // Rebuilds the options menu so the new visibility of the two items takes effect.
                invalidateOptionsMenu();
            }
        });
        // CompoundButton calls the listener only when this changes the box's state, so the adapter
        // is also set directly on the next line for the case where it does not.
        switchWidget.setChecked(gestureEnable);
        adapter.setEnabled(gestureEnable);
    }

    @Override
    protected void addMenuItems(List<ActionMenuItem> items) {
        // Both items start visible only when gestures are saved as enabled, matching the checkbox.
        boolean gestureEnable = preferences.isGestureEnabled();
        addItem = new ActionMenuItem(R.drawable.toolbar_new, R.string.gesture_button_add).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Two-step pick: a folder first, then a file inside it; once the folder picker is
                // dismissed, a null path means it was cancelled and nothing follows.
                final PathPickerDialog picker = new PathPickerDialog(GestureManageActivity.this);
                picker.show();
                picker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        String pickerPath = picker.getPath();
                        if (pickerPath == null) {
                            return;
                        }
                        final GestureFileDialog filePicker = new GestureFileDialog(GestureManageActivity.this,
                                pickerPath);
                        filePicker.show();
                        filePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Refreshes the list whenever the file dialog closes, whether or
                                // not a gesture was added.
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
                // Under MenuItem.OnMenuItemClickListener, returning false marks the click as not
                // consumed, so further handling may still run.
                return false;
            }
        });
        addItem.setVisible(gestureEnable);
        items.add(addItem);

        positionItem = new ActionMenuItem(R.drawable.toolbar_position, R.string.gesture_set_position).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returns RESULT_OK with no data and closes; the caller decides what follows.
                GestureManageActivity.this.setResult(Activity.RESULT_OK);
                finish();
                return false;
            }
        });
        positionItem.setVisible(gestureEnable);
        items.add(positionItem);
    }
}
