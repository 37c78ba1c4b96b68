/*
 * Holds one loading row's step id, title and done state; AnalysisCtrl ticks the row when the step
 * with that id ends.
 */
package com.pelvorix.android.pop.app.analysis;

/**
 * A row of the analysis page's loading layer: one step, with a spinner until it is done.
 */
public class AnalysisLoadingItem {
    public final int id;
    public final CharSequence title;
    public boolean finished;

    public AnalysisLoadingItem(int id, CharSequence title) {
        this.id = id;
        this.title = title;
    }
}
