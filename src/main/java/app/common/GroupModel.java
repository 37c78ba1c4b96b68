/*
 * Wraps GroupItem, a plain holder of a source's name, byte count and percent.
 */
package app.common;

public class GroupModel {

    /** A source of new files in the daily report: its share of the new bytes. */
    public static class GroupItem {
        public String name;
        public long size;
        public float percent;
    }
}
