/*
 * Wraps an indeterminate progress spinner in two calls, one that shows it and one that hides it.
 */
package com.pelvorix.android.pop.app.analysis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinner above the analysis steps: it turns while an analysis runs.
 */
public class AnalysisLoadingView extends ProgressBar {

    public AnalysisLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void startLoading() {
        setVisibility(VISIBLE);
    }

    public void stopLoading() {
        // INVISIBLE, not GONE, keeps the spinner's space, so the layout around it does not shift.
        setVisibility(INVISIBLE);
    }
}
