/*
 * One cell of the window switcher's grid, holding a window's snapshot, its display name and a
 * close button. The constructor inflates the layout into this view and tags both this view and the
 * close button with the window index, so the listeners passed in can tell which window was tapped.
 * setCurrentIndex reloads the picture and the name from the activity and marks the cell through
 * its selected state.
 */
package com.pelvorix.android.ui.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;

/**
 * One window in the switcher's grid: its picture and name, and a button that closes it. The
 * window showing now is marked.
 */
public class PopMultiWindowGrid extends LinearLayout {

    private final FileExplorerActivity activity;
    private final int index;
    private final ImageView thumbnail;
    private final TextView name;

    public PopMultiWindowGrid(FileExplorerActivity activity, int index, View.OnClickListener open,
                              View.OnClickListener close) {
        super(activity);
        this.activity = activity;
        this.index = index;
        // Attaching to this view makes the layout's views its children.
        ThemedInflater.from(activity).inflate(R.layout.pop_multi_window_grid, this, true);
        thumbnail = findViewById(R.id.window_thumbnail);
        name = findViewById(R.id.window_name);
        setOnClickListener(open);
        View closeButton = findViewById(R.id.window_close);
        // Both views carry the index as their tag, so one open listener and one close listener can
        // serve every cell.
        closeButton.setTag(index);
        closeButton.setOnClickListener(close);
        setTag(index);
    }

    /** Shows this grid's window as it is now, marked when it is the current one. */
    public void setCurrentIndex(int currentIndex) {
        // The cell is selected only when its index is the current window.
        setSelected(index == currentIndex);
        // The snapshot and the name are read again on every call, so calling it after the windows
        // change brings the cell up to date.
        Bitmap snapshot = activity.getWindowSnapshot(index);
        thumbnail.setImageBitmap(snapshot);
        name.setText(activity.getWindowListManager().getItem(index).getDisplayName(activity));
    }
}
