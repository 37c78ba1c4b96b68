/*
 * Static shortcuts for the analysis feature: its path scheme, starting an analysis of the internal
 * storage, and the low-storage check.
 */
package app.common;

import com.pelvorix.android.pop.StoragePaths;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;

public class AnalysisHelper {

    public static final String ANALYSIS_PATH = "analysis://";

    /** Opens the analysis page on the internal storage. */
    public static void startAnalysis() {
        AnalysisCtrl.getInstance().startAnalysis(StoragePaths.getInternalPath(), null);
    }

    public static boolean isStorageInsufficient() {
        return StorageSpaceMonitor.isSpaceInsufficient();
    }
}
