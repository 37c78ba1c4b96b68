/*
 * Two string constants for the summary sources, and nothing else.
 */
package app.common;

/**
 * The summary notifications that open the log page.
 */
public class SummarySource {
    public static final String APP_SUMMARY = "app_summary";
    public static final String SPACE_SUMMARY = "space_summary";
}
