/*
 * Holds one card's rows and keeps count and size as running totals of them. add raises both
 * totals, and dropMissing lowers them for rows whose local file has vanished.
 */
package app.common;

import com.pelvorix.android.util.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One card of the analysis results: what a step found, as lines of files, apps or file types.
 */
public class AnalysisItem {

    /** A line of a card; its path opens a file, a folder or a category, or nothing when null. */
    public static class Row {
        public final String name;
        public final String path;
        public final int count;
        public final long size;

        public Row(String name, String path, int count, long size) {
            this.name = name;
            this.path = path;
            this.count = count;
            this.size = size;
        }
    }

    /** The step that found it. */
    public final int id;
    public final String title;
    public final List<Row> rows = new ArrayList<>();
    /**
     * Sums of the rows' counts and sizes. Only add and dropMissing keep them in step, so adding to
     * rows directly leaves them stale.
     */
    public int count;
    public long size;

    public AnalysisItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public void add(Row row) {
        rows.add(row);
        count += row.count;
        size += row.size;
    }

    /** Drops the lines of files that are no longer there; true when there were some. */
    public boolean dropMissing() {
        boolean dropped = false;
        // Iterates over a copy so rows can be removed without a ConcurrentModificationException.
        // Rows without a local path are never dropped.
        for (Row row : new ArrayList<>(rows)) {
            if (PathUtils.isLocalPath(row.path) && !new File(row.path).exists()) {
                rows.remove(row);
                count -= row.count;
                size -= row.size;
                dropped = true;
            }
        }
        return dropped;
    }
}
