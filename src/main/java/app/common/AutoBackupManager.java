/*
 * triggerBackup waits for PremiumFeatureManager, checks the feature and the daily interval, then
 * runs backup on a TaskScheduler thread. backup loads every recorded type 5 path into a set, then
 * walks each chosen folder recursively with copyNew, streaming each new file to the matching cloud
 * path and recording it. The last backup time is stored after every run, even when copies failed,
 * so an unforced retry waits a full day.
 */
package app.common;

import android.content.Context;

import com.pelvorix.android.netdisk.GDrive;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.TaskScheduler;
import com.pelvorix.fs.FileEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Backs up the folders chosen for auto backup (AutoBackupStore types 1, 2 and 4) to the cloud folder
 * of the settings, or gdrive://AutoBackup while none is set. Only files not backed up before are
 * copied, and each is recorded as an entry of type 5. Nothing runs unless the user owns auto backup.
 */
public class AutoBackupManager {

    /** A run that is not forced waits this long after the last one. */
    private static final long INTERVAL = 24 * 3600 * 1000L;
    private static final AutoBackupManager instance = new AutoBackupManager();

    public static AutoBackupManager getInstance() {
        return instance;
    }

    /**
     * Starts a backup in the background. reason tells who asked (for the statistics); force runs it
     * even when the last one ran less than a day ago.
     */
    public void triggerBackup(final int reason, final boolean force) {
        StatisticsManager.getInstance().onEvent("auto_backup_trigger", String.valueOf(reason));
        PremiumFeatureManager.getInstance().runWhenReady(new Runnable() {
            @Override
            public void run() {
                long last = AppSettings.getInstance().getLastBackupTime();
                // Because && binds tighter than ||, the interval is checked only when force is
                // false, while the feature check applies to forced runs too.
                if (!PremiumFeatureManager.getInstance().hasFeature("autobackup")
                        || !force && System.currentTimeMillis() - last < INTERVAL) {
                    return;
                }
                TaskScheduler.execute(new Runnable() {
                    @Override
                    public void run() {
                        backup(reason);
                    }
                });
            }
        });
    }

    /**
     * Synchronized so that two triggered runs never walk the folders at the same time and copy the
     * same file twice.
     */
    private synchronized void backup(int reason) {
        Context context = FexApplication.getInstance();
        AutoBackupStore store = AutoBackupStore.getInstance(context);
        Set<String> done = new HashSet<>();
        for (AutoBackupEntry entry : store.getEntries(5)) {
            done.add(entry.path);
        }
        String target = AppSettings.getInstance().getNetDiskBackupPath();
        // With no path set, the target is GDrive.SCHEME + "AutoBackup". Each folder then goes
        // under it by its own name, so /sdcard/DCIM maps to .../AutoBackup/DCIM.
        if (target.isEmpty()) {
            target = GDrive.SCHEME + "AutoBackup";
        }
        int copied = 0;
        // Types are walked in the order 1, 2, 4, and a file copied under an earlier type is
        // already in done and is skipped later.
        for (int type : new int[]{1, 2, 4}) {
            for (AutoBackupEntry folder : store.getEntries(type)) {
                File dir = new File(folder.path);
                copied += copyNew(dir, type, target + "/" + dir.getName(), done, store, GDrive.getInstance(context));
            }
        }
        AppSettings.getInstance().setLastBackupTime(System.currentTimeMillis());
        StatisticsManager.getInstance().onEvent("auto_backup", reason + ":" + copied);
    }

    /** Copies the folder's files not in done (of type 1 only pictures, of type 2 only videos); how many. */
    private int copyNew(File dir, int type, String cloudPath, Set<String> done, AutoBackupStore store, GDrive drive) {
        int copied = 0;
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            FileEntry entry = new LocalFileEntry(file);
            String path = cloudPath + "/" + file.getName();
            // Hidden entries are skipped, folders included, so nothing inside a hidden folder is
            // copied. done holds local paths, not cloud paths.
            if (entry.isHidden() || done.contains(file.getPath())) {
                continue;
            }
            if (file.isDirectory()) {
                // Subfolders keep their parent's type, so the subfolders of a picture folder are
                // also filtered to pictures.
                copied += copyNew(file, type, path, done, store, drive);
                continue;
            }
            if (type == 1 && !FileUtils.isPictureFile(entry) || type == 2 && !FileUtils.isVideoFile(entry)) {
                continue;
            }
            try (InputStream in = new FileInputStream(file); OutputStream out = drive.openWrite(path)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1; both streams close when the block
                // ends.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // Not recorded, so the next run tries it again.
                continue;
            }
            // A file is recorded only after its streams closed without error, and it is added to
            // done so the same run does not copy it again.
            store.addEntry(5, file.getPath());
            done.add(file.getPath());
            copied++;
        }
        return copied;
    }
}
