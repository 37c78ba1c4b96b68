/*
 * Lists the paths saved in the gesture library that GestureState loads, sorted, with each row
 * drawing the path's first gesture as its icon. notifyDataSetChanged rereads the library before
 * refreshing, while setEnabled only refreshes. Toggling therefore hides or shows rows without
 * rereading the library.
 */
package com.pelvorix.android.ui.adapter;

import android.content.Context;
import android.gesture.GestureLibrary;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.ui.guesture.GestureState;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The saved gestures, each with the path it opens; none while gestures are off. It reads them
 * again on notifyDataSetChanged.
 */
public class GestureAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> paths = new ArrayList<>();
    private GestureLibrary library;
    private boolean enabled = true;

    public GestureAdapter(Context context) {
        this.context = context;
        load();
    }

    private void load() {
        library = GestureState.load(context);
        paths.clear();
        paths.addAll(library.getGestureEntries());
        // Entry names are the paths, so rows are ordered by the full path string.
        Collections.sort(paths);
    }

    @Override
    public void notifyDataSetChanged() {
        load();
        super.notifyDataSetChanged();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Calls the base method directly so the library is not read again.
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // While disabled the list looks empty, but the paths stay loaded.
        return enabled ? paths.size() : 0;
    }

    @Override
    public String getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = ThemedInflater.from(context).inflate(R.layout.file_list_item, parent, false);
        }
        String path = getItem(position);
        // The icon is a square of this size. Only the entry's first gesture is drawn, with a
        // stroke one eighth of the size; 48 px gives 6 px.
        int size = context.getResources().getDimensionPixelSize(R.dimen.gesture_icon_size);
        ((ImageView) view.findViewById(R.id.file_icon)).setImageBitmap(library.getGestures(path).get(0)
                .toBitmap(size, size, size / 8, ContextCompat.getColor(context, R.color.colorPrimary)));
        ((TextView) view.findViewById(R.id.file_name)).setText(new File(path).getName());
        ((TextView) view.findViewById(R.id.file_info)).setText(path);
        return view;
    }
}
