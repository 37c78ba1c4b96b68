/*
 * Uses the platform divider decoration with a fixed vertical orientation and its default divider
 * from the theme.
 */
package com.pelvorix.android.ui.recycler;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * A line between the rows of a vertical list.
 */
public class RecyclerDivider extends DividerItemDecoration {

    public RecyclerDivider(Context context) {
        super(context, VERTICAL);
    }
}
