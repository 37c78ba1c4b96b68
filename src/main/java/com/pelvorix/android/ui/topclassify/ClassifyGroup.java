/*
 * A read-only pairing of a header title with the cell views shown under it, in the List<View> form
 * ExpandableLayout.setShowViews takes.
 */
package com.pelvorix.android.ui.topclassify;

import android.view.View;

import java.util.List;

/** A titled set of category cells, shown in a header over a page's grid. */
public class ClassifyGroup {

    private final CharSequence title;
    /**
     * The list is kept as passed in, not copied.
     */
    private final List<View> showViews;

    public ClassifyGroup(CharSequence title, List<View> showViews) {
        this.title = title;
        this.showViews = showViews;
    }

    public CharSequence getTitle() {
        return title;
    }

    public List<View> getShowViews() {
        return showViews;
    }
}
