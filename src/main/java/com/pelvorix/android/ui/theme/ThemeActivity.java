/*
 * The adapter reads straight from getThemeManager on every call, so notifyDataSetChanged is all a
 * change needs. Rows show the name in the theme's own colours and a state. Apply makes the theme
 * current, and edit opens ModifyThemeActivity with its index. Changes to the applied theme go
 * through onThemeEdited, which reapplies it, redraws and sets RESULT_OK.
 */
package com.pelvorix.android.ui.theme;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.esclasses.ThemedInflater;

import app.common.BaseActivity;

/**
 * The themes: an unlocked one can be applied or edited, a locked one says so. RESULT_OK tells the
 * caller that the app's theme changed.
 */
public class ThemeActivity extends BaseActivity {

    private static final int REQUEST_MODIFY = 1;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return getThemeManager().getThemeList().size();
        }

        @Override
        public Object getItem(int position) {
            return getThemeManager().getThemeList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                view = ThemedInflater.from(ThemeActivity.this).inflate(R.layout.item_theme, parent, false);
            }
            ThemeData theme = (ThemeData) getItem(position);
            boolean current = position == getThemeManager().getCurrentIndex();
            TextView name = view.findViewById(R.id.theme_name);
            name.setText(theme.name);
            name.setBackgroundColor(theme.getColor(ThemeData.COLOR_BG));
            name.setTextColor(theme.getColor(ThemeData.COLOR_TEXT));
            ((TextView) view.findViewById(R.id.theme_state)).setText(current ? R.string.theme_current
                    : theme.isUnlocked() ? R.string.theme_unlocked : R.string.theme_locked);
            View apply = view.findViewById(R.id.theme_apply);
            // Off for locked themes and for the one already current.
            apply.setEnabled(theme.isUnlocked() && !current);
            // Set on every bind because a recycled row still carries a listener for its old
            // position.
            apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getThemeManager().setCurrentIndex(position);
                    onThemeEdited();
                }
            });
            View edit = view.findViewById(R.id.theme_edit);
            // Needs the theme unlocked; the current theme can be edited too.
            edit.setEnabled(theme.isUnlocked());
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(ThemeActivity.this, ModifyThemeActivity.class)
                            .putExtra("theme_data_index", position), REQUEST_MODIFY);
                }
            });
            return view;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        setTitle(R.string.menu_theme);
        ((ListView) findViewById(R.id.theme_list)).setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MODIFY) {
            // The edited colours show in the list even when the theme is not the applied one.
            adapter.notifyDataSetChanged();
            // Only RESULT_OK from the editor reapplies the theme and reports a change to this
            // activity's caller.
            if (resultCode == RESULT_OK) {
                onThemeEdited();
            }
        }
    }

    private void onThemeEdited() {
        applyTheme();
        adapter.notifyDataSetChanged();
        // The result stays set until this activity finishes, so one change anywhere in the visit
        // is reported.
        setResult(RESULT_OK);
    }
}
