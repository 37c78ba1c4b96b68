package com.pelvorix.android.pop.app.analysis;

import com.pelvorix.android.statistics.StatisticsManager;

/**
 * Runs the storage analysis and reports what the user does with it.
 */
public class AnalysisCtrl {

    private static final AnalysisCtrl instance = new AnalysisCtrl();

    public static AnalysisCtrl getInstance() {
        return instance;
    }

    public void report(boolean fromResult, String key) {
        StatisticsManager.getInstance().onEvent(key, fromResult ? "result" : "entry");
    }
}
