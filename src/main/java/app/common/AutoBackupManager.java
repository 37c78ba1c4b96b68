package app.common;

import com.pelvorix.android.statistics.StatisticsManager;

/**
 * Starts backups of the chosen folders. The backup itself belongs to the auto-backup feature;
 * until it is there, a request is only recorded.
 */
public class AutoBackupManager {

    public static AutoBackupManager getInstance() {
        return new AutoBackupManager();
    }

    /** reason: who asks (4 the test screen); force: now, whatever the schedule says. */
    public void triggerBackup(int reason, boolean force) {
        StatisticsManager.getInstance().onEvent("auto_backup_trigger", reason + (force ? " force" : ""));
    }
}
