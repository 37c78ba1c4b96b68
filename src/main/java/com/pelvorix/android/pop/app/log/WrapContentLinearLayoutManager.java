/*
 * A LinearLayoutManager with the default vertical layout; it adds nothing but the one-argument
 * constructor.
 */
package com.pelvorix.android.pop.app.log;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/** A vertical list inside a view that wraps its content. */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }
}
