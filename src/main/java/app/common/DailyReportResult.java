/*
 * Result of the daily report: the new bytes and their groups when there are new files, otherwise
 * the external storage total, with percents giving the chart shares for whichever case applies.
 */
package app.common;

import java.util.List;

/**
 * Yesterday's new files by group, or the storage use when there were none.
 */
public class DailyReportResult {
    public long newFileSize;
    public long externalTotalSpace;
    public boolean hasNewFiles;
    /** Each group's share of the new bytes; without new files, storage used and free. */
    public float[] percents;
    private List<FileGroup> groups;

    public void setGroups(List<FileGroup> groups) {
        this.groups = groups;
    }

    public List<FileGroup> getGroups() {
        return groups;
    }
}
