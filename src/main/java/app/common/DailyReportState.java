package app.common;

/**
 * The daily report's settings for one kind of user.
 */
public class DailyReportState extends SceneState {
}
