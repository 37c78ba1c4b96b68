package com.pelvorix.fs.util;

import android.os.StatFs;

import java.text.DecimalFormat;

public class FsPathUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** {total blocks, blocks in use, block size} of the volume holding the path. */
    public static long[] getBlockStats(String path) {
        StatFs stat = new StatFs(path);
        long total = stat.getBlockCountLong();
        return new long[]{total, total - stat.getAvailableBlocksLong(), stat.getBlockSizeLong()};
    }

    /** A byte count in the largest unit that keeps it at 1 or more, e.g. 1536 gives "1.5 KB". */
    public static String formatSize(long bytes) {
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat(unit == 0 ? "0" : "0.#").format(value) + " " + UNITS[unit];
    }
}
