/*
 * Report group whose compareTo reverses the size comparison, so sorting puts larger totals first,
 * and equal sizes compare as equal.
 */
package app.common;

import java.util.ArrayList;
import java.util.List;

/**
 * New files of one source in the daily report; the largest sorts first.
 */
public class FileGroup implements Comparable<FileGroup> {
    public String name;
    public long size;
    public int index;
    public final List<String> paths = new ArrayList<>();

    @Override
    public int compareTo(FileGroup other) {
        return Long.compare(other.size, size);
    }
}
