/*
 * Disables the horizontal scroll bar right after the XML attributes are applied, overriding any
 * scrollbar setting in the layout.
 */
package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroller without a scroll bar, for rows such as an address bar.
 */
public class ESHorizontalScrollView extends HorizontalScrollView {

    public ESHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }
}
