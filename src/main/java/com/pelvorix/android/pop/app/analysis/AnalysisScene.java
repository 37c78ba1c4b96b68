/*
 * Lists the steps an analysis runs, in the order they show; forPath picks them from the kind of
 * path.
 */
package com.pelvorix.android.pop.app.analysis;

import com.pelvorix.android.util.PathUtils;

/**
 * What an analysis looks at: its steps, in the order they run and show. A folder or a storage gets
 * every step, a file category no split by type, the apps only their sizes.
 */
public class AnalysisScene {

    public static final int STEP_SCAN = 1;
    public static final int STEP_TYPES = 2;
    public static final int STEP_LARGE = 3;
    public static final int STEP_DUPLICATES = 4;

    public final int[] steps;

    public AnalysisScene(int... steps) {
        this.steps = steps;
    }

    public static AnalysisScene forPath(String path) {
        // The app check comes first, so an app path gets scan and large files even if it also
        // counts as a folder; anything that is not an app, a folder or "/" gets scan, large files
        // and duplicates.
        if (PathUtils.isApp(path)) {
            return new AnalysisScene(STEP_SCAN, STEP_LARGE);
        }
        if (PathUtils.isFolder(path) || PathUtils.isAllCategory(path)) {
            return new AnalysisScene(STEP_SCAN, STEP_TYPES, STEP_LARGE, STEP_DUPLICATES);
        }
        return new AnalysisScene(STEP_SCAN, STEP_LARGE, STEP_DUPLICATES);
    }
}
