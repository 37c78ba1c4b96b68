/*
 * Holds one row of the new-file table as immutable values. FileSearcher.query builds it from the
 * columns path, size, time, category and grp.
 */
package app.common;

/**
 * One file in the record of new files.
 */
public class FileRecord2 {
    private final String path;
    private final long size;
    private final long time;
    /**
     * One of the FileQuery codes, worked out by categoryOf when the file was recorded.
     */
    private final int category;
    private final String groupName;

    /**
     * Package-private, so only classes in app.common can build one.
     */
    FileRecord2(String path, long size, long time, int category, String groupName) {
        this.path = path;
        this.size = size;
        this.time = time;
        this.category = category;
        this.groupName = groupName;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    /** When the file appeared, in ms. */
    public long getTime() {
        return time;
    }

    public int getCategory() {
        return category;
    }

    /** The app (package name) or known folder the file came from; empty when unknown. */
    public String getGroupName() {
        return groupName;
    }
}
