/*
 * An ExpandableListView with a helper that redraws its rows after their data changes.
 */
package com.pelvorix.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

public class NaviListView extends ExpandableListView {

    public NaviListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the adapter's rows anew. */
    public void refreshList() {
        // Only BaseExpandableListAdapter offers notifyDataSetChanged; any other adapter is left as
        // it is.
        if (getExpandableListAdapter() instanceof BaseExpandableListAdapter) {
            ((BaseExpandableListAdapter) getExpandableListAdapter()).notifyDataSetChanged();
        }
    }
}
