package app.common;

import com.pelvorix.android.pop.view.FileExplorerActivity;

public class AnalysisHelper {

    public static final String ANALYSIS_PATH = "analysis://";

    public static void startAnalysis() {
        FileExplorerActivity explorer = FileExplorerActivity.getInstance();
        if (explorer != null) {
            explorer.openPath(ANALYSIS_PATH);
        }
    }

    public static boolean isStorageInsufficient() {
        return StorageSpaceMonitor.isSpaceInsufficient();
    }
}
