/*
 * Singleton that runs after a disk change: on the UI thread, it finds the explorer's open pages
 * whose local folder equals or contains the changed path, and has them refresh.
 */
package app.common;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.DeviceChecks;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.view.BaseExplorerView;

/**
 * Pages list their folders when shown; after a change on disk the pages that show it list anew.
 */
public class FileCacheManager {

    private static final FileCacheManager instance = new FileCacheManager();

    public static FileCacheManager getInstance() {
        return instance;
    }

    /**
     * A path, or "folder/*" for what a folder holds, changed: each page showing it or a folder
     * above it lists again.
     */
    public void invalidate(String path) {
        final String changed = path.endsWith("/*") ? path.substring(0, path.length() - 2) : path;
        DeviceChecks.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FileExplorerActivity explorer = FileExplorerActivity.getInstance();
                if (explorer == null) {
                    return;
                }
                for (BaseExplorerView view : explorer.explorerViews) {
                    String shown = view.getPath();
                    if (PathUtils.isLocalPath(shown) && (PathUtils.isSamePath(shown, changed)
                            || changed.startsWith(PathUtils.ensureTrailingSlash(shown)))) {
                        view.refresh(true);
                    }
                }
            }
        });
    }
}
