/*
 * The extras are checked first, and the activity finishes at once if either is out of range. It
 * then reuses the theme list layout to show the palette, each row in its colour with its hex value
 * and a tick on the current one. A tap stores the colour in the theme and finishes.
 */
package com.pelvorix.android.ui.theme;

import android.graphics.Color;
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
 * Picks one colour of a theme from a palette: "set_what_color" names which (ThemeData's COLOR_
 * numbers), "theme_data_index" the theme. The choice is saved and RESULT_OK returned.
 */
public class ThemeColorActivity extends BaseActivity {

    private static final Integer[] PALETTE = {0xffffffff, 0xfffafafa, 0xffe0e0e0, 0xff9e9e9e, 0xff424242, 0xff000000,
            0xffe53935, 0xffd81b60, 0xff8e24aa, 0xff3949ab, 0xff1976d2, 0xff00897b, 0xff43a047, 0xfffdd835,
            0xffff9800, 0xff6d4c41};
    private static final int[] TITLES = {R.string.theme_bg_color, R.string.theme_text_color, R.string.theme_navi_tab,
            R.string.theme_navi_content, R.string.theme_navi_text};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int which = getIntent().getIntExtra("set_what_color", 0);
        int index = getIntent().getIntExtra("theme_data_index", -1);
        // which runs 1 to 5 and indexes TITLES from 1; a missing which gives 0 and a missing index
        // -1, and both end here.
        if (which < 1 || which > TITLES.length || index < 0 || index >= getThemeManager().getThemeList().size()) {
            finish();
            return;
        }
        final ThemeData theme = getThemeManager().getThemeList().get(index);
        setContentView(R.layout.activity_theme);
        setTitle(TITLES[which - 1]);
        ListView list = findViewById(R.id.theme_list);
        // Forced opaque so a stored colour with faded alpha still ticks its entry: 0xcc000000
        // compares as 0xff000000.
        final int current = theme.getColor(which) | 0xff000000;
        list.setAdapter(new ArrayAdapter<Integer>(this, android.R.layout.simple_list_item_1, PALETTE) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                int color = PALETTE[position];
                // Prints six RGB hex digits, dropping alpha: 0xffe53935 shows #E53935.
                view.setText(String.format("#%06X%s", color & 0xffffff, color == current ? "  \u2713" : ""));
                view.setBackgroundColor(color);
                // Dark text on light colours, white on dark ones.
                boolean light = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 150000;
                // The weights sum to 1000, so 150000 means brightness 150 of 255: 0xff9e9e9e gives
                // 158 and black text, 0xff424242 gives 66 and white.
                view.setTextColor(light ? Color.BLACK : Color.WHITE);
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For text, the mask keeps the RGB and sets alpha to 0xcc: black is stored as
                // 0xcc000000.
                int color = PALETTE[position];
                // The text colours keep the faded look of the theme's own.
                theme.setColor(which, which == ThemeData.COLOR_TEXT ? color & 0xccffffff : color);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
