/*
 * Runs moves into and out of the recycle bin as DownloadTask jobs, each shown in a
 * TaskProgressDialog. recycle moves each file into the bin under a time-prefixed name and saves
 * bin name → original path in the recycle_bin preferences. A file that is already in the bin is
 * deleted for good, and its entry is dropped. restore looks up that entry to move a file back and
 * removes the entry after a successful move. The bin folder and the preferences must stay in step,
 * because restore skips any bin file that has no entry.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.utils.FileOperationUtils;
import com.pelvorix.android.ui.dialog.TaskProgressDialog;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileEntry;

import java.io.File;
import java.util.List;

/**
 * Moves files into the recycle bin and back. The bin is a folder on the internal storage; each
 * file there is named "<time>_<name>" and its original path is kept beside.
 */
public class FileTaskLauncher {

    static SharedPreferences originals() {
        return FexApplication.getInstance().getSharedPreferences("recycle_bin", Context.MODE_PRIVATE);
    }

    /** The name a file had before it went into the bin. */
    public static String getOriginalName(File binFile) {
        String name = binFile.getName();
        // Drops everything up to the first underscore, which is the time prefix: "123_a_b.txt"
        // gives "a_b.txt". A name with no underscore comes back whole, because indexOf returns -1.
        return name.substring(name.indexOf('_') + 1);
    }

    public static void recycle(Activity activity, final List<FileEntry> files, TaskListener listener) {
        DownloadTask task = new DownloadTask(activity.getString(R.string.action_delete)) {
            @Override
            protected void run() throws TaskStopException {
                File bin = new File(PathUtils.getRecycleBinPath());
                bin.mkdirs();
                for (FileEntry entry : files) {
                    checkpoint();
                    File source = new File(entry.getAbsolutePath());
                    // The ms prefix keeps same-named files from different folders apart, as long
                    // as they reach the bin in different milliseconds.
                    File target = new File(bin, System.currentTimeMillis() + "_" + source.getName());
                    // A file whose parent is the bin folder is treated as a bin entry, which
                    // Delete removes instead of moving.
                    boolean inBin = bin.equals(source.getParentFile());
                    if (inBin && FileOperationUtils.deleteTree(source)) {
                        // In the bin, Delete removes the file for good.
                        originals().edit().remove(source.getName()).apply();
                    } else if (!inBin && source.exists() && FileOperationUtils.moveFile(source, target)) {
                        originals().edit().putString(target.getName(), source.getAbsolutePath()).apply();
                    } else if (interactionHandler.askRecycleFailed(entry) != 2) {
                        // Reached when neither the delete nor the move worked. Any answer other
                        // than 2 stops the whole task, and 2 goes on to the next file.
                        throw new TaskStopException(null);
                    }
                }
            }
        };
        launch(activity, task, listener);
    }

    /** Puts recycled files back where they were; a name taken meanwhile gets a free one. */
    public static void restore(Activity activity, final List<FileEntry> files, TaskListener listener) {
        DownloadTask task = new DownloadTask(activity.getString(R.string.action_restore)) {
            @Override
            protected void run() throws TaskStopException {
                for (FileEntry entry : files) {
                    checkpoint();
                    File source = new File(entry.getAbsolutePath());
                    // Looked up by bin name, so a bin file with no saved entry is left where it
                    // is.
                    String original = originals().getString(source.getName(), null);
                    if (original == null) {
                        continue;
                    }
                    File target = new File(original);
                    // Recreates the original folder if it is gone.
                    target.getParentFile().mkdirs();
                    if (target.exists()) {
                        target = FileOperationUtils.uniqueFile(target.getParentFile(), target.getName());
                    }
                    // The entry stays when the move fails, so the file can be restored on a later
                    // try.
                    if (FileOperationUtils.moveFile(source, target)) {
                        originals().edit().remove(source.getName()).apply();
                    }
                }
            }
        };
        launch(activity, task, listener);
    }

    private static void launch(Activity activity, DownloadTask task, TaskListener listener) {
        // The listener is added before start, so it is in place from the task's first event.
        if (listener != null) {
            task.addTaskListener(listener);
        }
        new TaskProgressDialog(activity, task.getTitle(), task).show();
        task.start();
    }
}
