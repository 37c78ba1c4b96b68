/*
 * Gets the analysed path and its results; AnalysisCtrl calls it once when a run ends, then drops
 * it.
 */
package com.pelvorix.android.pop.app.analysis;

import app.common.AnalysisItem;

import java.util.List;

/**
 * Hears when an analysis started with it has found all its results.
 */
public interface AnalysisCallback {
    void onAnalysisFinished(String path, List<AnalysisItem> results);
}
