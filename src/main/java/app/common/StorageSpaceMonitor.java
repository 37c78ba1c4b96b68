/*
 * Compares two block counts for the internal storage path.
 */
package app.common;

import com.pelvorix.android.pop.StoragePaths;
import com.pelvorix.fs.util.FsPathUtils;

public class StorageSpaceMonitor {

    /** True when less than a tenth of the internal storage is free. */
    public static boolean isSpaceInsufficient() {
        long[] stats = FsPathUtils.getBlockStats(StoragePaths.getInternalPath());
        // True when stats[0] minus stats[1] is under a tenth of stats[0], tested by multiplying so
        // no integer division rounds. With 100 and 95, 5 × 10 = 50 < 100 gives true. A count of 0
        // gives false.
        return stats[0] > 0 && (stats[0] - stats[1]) * 10 < stats[0];
    }
}
