/*
 * Holds the daily report's per-file model; ChildItem carries a path, a name and a size.
 */
package app.common;

public class ChildModel {

    /** A new file in the daily report. */
    public static class ChildItem {
        public String path;
        public String name;
        public long size;
    }
}
