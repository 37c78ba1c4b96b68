/*
 * Lays out the given views in horizontal rows of four equally wide cells, filling the last row
 * with empty views. When folded, every row but the first is hidden; toggle flips the state, and
 * applyState sets the row visibility and turns the switcher icon 180 degrees. A switcher set after
 * setShowViews turns only on the next toggle.
 */
package com.pelvorix.android.ui.topclassify;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Shows views in rows of four; folded, only the first row shows. The switcher icon turns with it.
 */
public class ExpandableLayout extends LinearLayout {

    private static final int COLUMNS = 4;
    private ImageView switcher;
    /**
     * Starts folded, because the default value is false.
     */
    private boolean expanded;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setSwitcher(ImageView switcher) {
        this.switcher = switcher;
    }

    public void setShowViews(List<View> views) {
        removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < views.size(); i++) {
            // A new row starts at every fourth view; with 6 views, rows start at i = 0 and i = 4.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            View view = views.get(i);
            // A view can have only one parent, so a view laid out again is first removed from its
            // old row.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Width 0 with weight 1 shares the row equally among its four slots.
            row.addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Empty slots keep the last row's cells as wide as the others.
        for (int i = views.size(); row != null && i % COLUMNS != 0; i++) {
            row.addView(new View(getContext()), new LayoutParams(0, 0, 1));
        }
        // New rows are visible by default, so the current folded state is applied again.
        applyState();
    }

    public void toggle() {
        expanded = !expanded;
        applyState();
    }

    private void applyState() {
        // Starts at 1, so the first row always shows.
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(expanded ? VISIBLE : GONE);
        }
        if (switcher != null) {
            switcher.setRotation(expanded ? 180 : 0);
        }
    }
}
