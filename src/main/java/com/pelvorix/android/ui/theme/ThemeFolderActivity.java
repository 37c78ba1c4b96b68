/*
 * Lets the user pick the folder icon for the theme whose list position comes in the
 * "theme_data_index" extra. It shows one row per ThemeManager.FOLDER_ICONS entry, with the icon
 * drawn at the row's left and a check mark on the theme's current style. A tap saves the row's
 * position as the style, returns RESULT_OK and closes.
 */
package com.pelvorix.android.ui.theme;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;

import app.common.BaseActivity;

/**
 * Picks the folder icon of a theme ("theme_data_index"); the choice is saved and RESULT_OK
 * returned.
 */
public class ThemeFolderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int index = getIntent().getIntExtra("theme_data_index", -1);
        // A missing extra gives -1, so a missing or out-of-range index closes the screen before
        // any layout is set, and no result is set.
        if (index < 0 || index >= getThemeManager().getThemeList().size()) {
            finish();
            return;
        }
        final ThemeData theme = getThemeManager().getThemeList().get(index);
        setContentView(R.layout.activity_theme);
        setTitle(R.string.theme_folder_appearance);
        ListView list = findViewById(R.id.theme_list);
        String[] names = new String[ThemeManager.FOLDER_ICONS.length];
        for (int i = 0; i < names.length; i++) {
            // Labels count from 1. For example, if the theme's style is 1, the second row's label
            // gets the two spaces and the check mark.
            names[i] = getString(R.string.theme_folder_style, i + 1) + (i == theme.getFolderStyle() ? "  \u2713" : "");
        }
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // The row position is used directly as the index into FOLDER_ICONS, and the icon
                // is set on every call, so a reused row never keeps another row's icon.
                view.setCompoundDrawablesWithIntrinsicBounds(ThemeManager.FOLDER_ICONS[position], 0, 0, 0);
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is saved as it is, because the rows follow FOLDER_ICONS order.
                theme.setFolderStyle(position);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
