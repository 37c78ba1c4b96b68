/*
 * Builds the bottom bar's clipboard controls and window switcher for one explorer activity. A
 * single instance is kept and rebuilt when a different activity asks, so the switcher view always
 * belongs to that activity. The switcher's count is refreshed on each getSwitcherView call, not
 * when windows open or close.
 */
package com.pelvorix.android.view;

import android.view.View;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;

/**
 * The explorer's bottom bar actions: the clipboard's Paste and Cancel, and the window switcher
 * button that shows how many windows are open.
 */
public class PopMenuHelper {

    private static PopMenuHelper instance;
    private final FileExplorerActivity activity;
    private final TextView switcherView;

    private PopMenuHelper(final FileExplorerActivity activity) {
        this.activity = activity;
        // Inflated with no parent, so the caller adds it to its bar; the same view is returned
        // every time.
        switcherView = (TextView) ThemedInflater.from(activity).inflate(R.layout.window_switcher_button, null);
        switcherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showWindowSwitcher();
            }
        });
    }

    public static PopMenuHelper getInstance(FileExplorerActivity activity) {
        // The check is by identity, so a recreated activity gets a new helper and the static field
        // stops holding the old activity.
        if (instance == null || instance.activity != activity) {
            instance = new PopMenuHelper(activity);
        }
        return instance;
    }

    public View.OnClickListener getClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.clipboard_paste) {
                    activity.paste();
                } else {
                    activity.clearClipboard();
                }
            }
        };
    }

    public View getSwitcherView() {
        switcherView.setText(String.valueOf(activity.getWindowListManager().getCount()));
        return switcherView;
    }
}
