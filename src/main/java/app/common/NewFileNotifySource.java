/*
 * Holds the source tag put on the log page's intent, so the page can tell how it was opened.
 */
package app.common;

public class NewFileNotifySource {
    /** The log page was opened from the new-file notification. */
    public static final String INPUT_NOTIFICATION = "notification";
}
