/*
 * Builds five clickable cells, for pictures, music, videos, books and apps, and caches them. A
 * click records a "classify_click" event with the source and the category path, then opens that
 * path in FileExplorerActivity. getGroup wraps the cells under the "All categories" title only for
 * the matching source. refresh drops the cache and asks the adapter to redraw item 1, so the next
 * getViews builds the cells anew; after destroy, refresh does nothing.
 */
package com.pelvorix.android.ui.topclassify;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.HomeAdapter;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The category strip: one cell per category, each opening its category path.
 */
public class TopClassifyManager {

    /**
     * PATHS, NAMES and ICONS are parallel by index, so they must keep the same length and order.
     */
    private static final String[] PATHS = {"pic://", "music://", "video://", "book://", "apk://"};
    private static final int[] NAMES = {R.string.category_pic, R.string.category_music,
            R.string.category_video, R.string.category_book, R.string.category_apk};
    private static final int[] ICONS = {R.drawable.ic_classify_pic, R.drawable.ic_classify_music,
            R.drawable.ic_classify_video, R.drawable.ic_classify_book, R.drawable.ic_classify_apk};

    private final String source;
    private final Context context;
    private HomeAdapter adapter;
    private List<View> views;

    public TopClassifyManager(String source, Context context, HomeAdapter adapter) {
        this.source = source;
        this.context = context;
        this.adapter = adapter;
    }

    public List<View> getViews() {
        // Built on first use; the same View objects come back until refresh clears the cache.
        if (views == null) {
            views = new ArrayList<>();
            for (int i = 0; i < PATHS.length; i++) {
                views.add(createView(PATHS[i], NAMES[i], ICONS[i]));
            }
        }
        return views;
    }

    /**
     * The cells under the title "All categories", for the place this manager was made for (the
     * key names it as the source); null for another place.
     */
    public ClassifyGroup getGroup(String key) {
        // Each call makes a new group around the same cached views; a null key gives null, because
        // source.equals(null) is false.
        return source.equals(key) ? new ClassifyGroup(context.getText(R.string.classify_all), getViews()) : null;
    }

    private View createView(final String path, int name, int icon) {
        // Inflated with no parent; the cell gets its layout params from whatever container adds
        // it.
        View view = ThemedInflater.from(context).inflate(R.layout.top_classify_item, null);
        ((ImageView) view.findViewById(R.id.classify_icon)).setImageResource(icon);
        ((TextView) view.findViewById(R.id.classify_name)).setText(name);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().onEvent("classify_click", source + ":" + path);
                // The activity is looked up when the cell is clicked, not when it is made.
                FileExplorerActivity.getInstance().openPath(path);
            }
        });
        return view;
    }

    /** Builds the cells anew (the theme may have changed) and has the strip show them. */
    public void refresh() {
        if (adapter != null) {
            // The cache is cleared only while an adapter is present, so after destroy the old
            // cells stay.
            views = null;
            adapter.refreshItem(1);
        }
    }

    public void destroy() {
        adapter = null;
    }
}
