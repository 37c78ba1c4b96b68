/*
 * Result record for a task: a numeric code plus an untyped extra value whose shape depends on the
 * code.
 */
package app.common;

/**
 * Why a task ended: code 12 not enough space (extra value {needed, free}), 13 copy into its own
 * sub-folder, 14 move into its own sub-folder.
 */
public class TaskInfo {
    public int code;
    /**
     * Readers cast this according to code; for 12 it holds the needed and free sizes.
     */
    public Object extra;

    public TaskInfo(int code, Object extra) {
        this.code = code;
        this.extra = extra;
    }

    /**
     * A message paired with any value, for an extra that needs both.
     */
    public static class TaskExtra {
        public String message;
        public Object value;

        public TaskExtra(String message, Object value) {
            this.message = message;
            this.value = value;
        }
    }
}
