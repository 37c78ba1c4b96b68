/*
 * Copies and moves local files in two forms. copyFiles turns FileEntry lists into a CopyTask, a
 * DownloadTask that reports progress through one shared ProgressInfo and asks about name clashes
 * through interactionHandler; an optional confirm dialog and a TaskProgressDialog wrap it.
 * moveFile, copyTree and deleteTree are the plain synchronous versions. uniqueFile picks a free
 * name for both of these and for FileEncryptor.
 */
package com.pelvorix.android.pop.utils;

import android.app.Activity;
import android.content.DialogInterface;

import app.common.DownloadTask;
import app.common.FileOverwriteDialog;
import app.common.LocalFileEntry;
import app.common.ProgressListener;
import app.common.TaskInfo;
import app.common.TaskListener;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.ui.dialog.FileTransferDialog;
import com.pelvorix.android.ui.dialog.TaskProgressDialog;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.util.FileSizeCounter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies and moves files on the device's storage.
 */
public class FileOperationUtils {

    /**
     * Copies (or moves) the files into dest: after the confirm dialog when asked, with the progress
     * dialog when asked; the listener follows the task.
     */
    public static void copyFiles(final Activity activity, final List<FileEntry> files, final FileEntry dest,
                                 final boolean isCopy, final boolean showProgress, final TaskListener listener,
                                 boolean confirm) {
        // Without confirm the task starts at once; with it, only the confirm button starts the
        // task.
        if (!confirm) {
            startCopy(activity, files, dest, isCopy, showProgress, listener);
            return;
        }
        final FileTransferDialog dialog = new FileTransferDialog(activity, files, dest, isCopy);
        dialog.setConfirmButton(activity.getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                dialog.dismiss();
                startCopy(activity, files, dest, isCopy, showProgress, listener);
            }
        });
        dialog.setCancelButton(activity.getString(R.string.confirm_cancel), null);
        dialog.show();
    }

    private static void startCopy(Activity activity, List<FileEntry> files, FileEntry dest, boolean isCopy,
                                  boolean showProgress, TaskListener listener) {
        List<File> sources = new ArrayList<>();
        for (FileEntry entry : files) {
            // Entries become plain Files by absolute path, so only entries on the device's storage
            // can be handled here.
            sources.add(new File(entry.getAbsolutePath()));
        }
        String title = activity.getString(isCopy ? R.string.action_copy : R.string.action_move);
        // The last argument is move, the opposite of isCopy.
        CopyTask task = new CopyTask(title, sources, new File(dest.getAbsolutePath()), !isCopy);
        if (listener != null) {
            task.addTaskListener(listener);
        }
        if (showProgress) {
            new TaskProgressDialog(activity, title, task).show();
        }
        // start() comes last, after the listener and the progress dialog are attached to the task.
        task.start();
    }

    /** Moves a file or folder: a rename where the volume allows it, else a copy and a delete. */
    public static boolean moveFile(File source, File target) {
        // A rename can fail, for example across volumes; the copy-and-delete path then runs.
        if (source.renameTo(target)) {
            return true;
        }
        try {
            copyTree(source, target);
        } catch (IOException e) {
            // On a copy failure the result is false and the source is left as it was.
            return false;
        }
        // The result is that of deleting the source tree; false means the copy exists but part of
        // the source is left.
        return deleteTree(source);
    }

    private static void copyTree(File source, File target) throws IOException {
        if (source.isDirectory()) {
            // mkdirs is false also when the folder already exists, so isDirectory decides whether
            // that is an error.
            if (!target.mkdirs() && !target.isDirectory()) {
                throw new IOException("Cannot create " + target);
            }
            for (File child : source.listFiles()) {
                copyTree(child, new File(target, child.getName()));
            }
        } else {
            // Both streams are closed even when a read or write fails; the data moves in 64 KiB
            // chunks.
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }

    public static boolean deleteTree(File file) {
        // listFiles is null for a plain file or an unreadable folder, so a file goes straight to
        // delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        // The children's results are ignored; the folder's own delete fails while any child is
        // left, so false means something remained.
        return file.delete();
    }

    /** "name (1).ext", "name (2).ext", ... : the first that does not exist in the folder. */
    public static File uniqueFile(File folder, String name) {
        // dot > 0 keeps a name that only starts with a dot whole: ".nomedia" becomes ".nomedia
        // (1)".
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        File file = new File(folder, name);
        // Example: with "photo.jpg" and "photo (1).jpg" present this returns "photo (2).jpg";
        // "a.tar.gz" splits at the last dot into "a.tar (1).gz".
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, base + " (" + i + ")" + ext);
        }
        return file;
    }

    /**
     * Copies or moves several sources into one folder as a task: it checks the paths, sizes the
     * job, then transfers each source while keeping ProgressInfo up to date.
     */
    static class CopyTask extends DownloadTask {
        private final List<File> sources;
        private final File destDir;
        private final boolean move;
        /**
         * One ProgressInfo object is reused, and every publishProgress sends this same instance
         * with new values.
         */
        private final ProgressListener.ProgressInfo progress = new ProgressListener.ProgressInfo();
        /**
         * Set after the size scan, just before the transfer, so the scan time is left out of the
         * speed.
         */
        private long startTime;

        CopyTask(String title, List<File> sources, File destDir, boolean move) {
            super(title);
            this.sources = sources;
            this.destDir = destDir;
            this.move = move;
        }

        @Override
        public boolean isPausable() {
            return true;
        }

        @Override
        protected void run() throws TaskStopException {
            // Refuses a destination that is a source or lies inside one; the "/" suffix keeps
            // "/sdcard/AB" from matching a source "/sdcard/A".
            String dest = destDir.getAbsolutePath();
            for (File source : sources) {
                String path = source.getAbsolutePath();
                if (dest.equals(path) || dest.startsWith(path + "/")) {
                    // A move stops with TaskInfo 14, a copy with 13.
                    throw new TaskStopException(new TaskInfo(move ? 14 : 13, null));
                }
            }
            // State 1 is published while the sizes are counted.
            progress.state = 1;
            publishProgress(progress);
            FileSizeCounter counter = new FileSizeCounter(null);
            counter.scan(sources);
            long free = destDir.getUsableSpace();
            // Only a copy checks free space, since a move may just rename; when the data is too
            // large, the title and both sizes go with TaskInfo 12.
            if (!move && counter.getTotalSize() > free) {
                throw new TaskStopException(new TaskInfo(12, new TaskInfo.TaskExtra(getTitle(),
                        new Long[]{counter.getTotalSize(), free})));
            }
            progress.state = 0;
            progress.taskMode = true;
            // taskTotal is the counted size; taskDone grows with copied bytes and with the sizes
            // of skipped or renamed items.
            progress.taskTotal = counter.getTotalSize();
            startTime = System.currentTimeMillis();
            for (File source : sources) {
                transfer(source, new File(destDir, source.getName()));
            }
        }

        private void transfer(File source, File target) throws TaskStopException {
            // checkpoint runs once per file or folder, and again for each chunk in copyFile.
            checkpoint();
            if (target.exists()) {
                // Source and target are the same file when copying into the source's own folder.
                if (target.equals(source)) {
                    if (move) {
                        // A move onto itself changes nothing.
                        addDone(source, new FileSizeCounter(null));
                        return;
                    }
                    // A copy onto itself gets a free name, e.g. "a.txt" becomes "a (1).txt".
                    target = uniqueFile(destDir, source.getName());
                } else {
                    // Without an interactionHandler a clash is renamed instead of asked.
                    int action = interactionHandler == null ? FileOverwriteDialog.ACTION_RENAME
                            : interactionHandler.askOverwrite(new LocalFileEntry(source), new LocalFileEntry(target));
                    if (action == FileOverwriteDialog.ACTION_NONE) {
                        // ACTION_NONE stops the whole task, not just this item.
                        throw new TaskStopException(null);
                    } else if (action == FileOverwriteDialog.ACTION_SKIP) {
                        addDone(source, new FileSizeCounter(null));
                        return;
                    } else if (action == FileOverwriteDialog.ACTION_RENAME) {
                        target = uniqueFile(target.getParentFile(), source.getName());
                    } else if (target.isDirectory() != source.isDirectory()) {
                        // Any other action overwrites. A folder and a file of the same name cannot
                        // merge, so the target tree is removed first; folder onto folder merges,
                        // and file onto file is written over by copyFile.
                        deleteTree(target);
                    }
                }
            }
            // A move tries a rename first, but only when the target is free; a target kept for
            // overwrite goes the copy-and-delete way.
            if (move && !target.exists() && source.renameTo(target)) {
                addDone(target, new FileSizeCounter(null));
                return;
            }
            if (source.isDirectory()) {
                // The folder is made, then each child goes through transfer with its own clash
                // check.
                target.mkdirs();
                for (File child : source.listFiles()) {
                    transfer(child, new File(target, child.getName()));
                }
            } else {
                copyFile(source, target);
            }
            // After a move's copy the source is removed; state 3 is published during the delete,
            // then state goes back to 0.
            if (move) {
                progress.state = 3;
                publishProgress(progress);
                // A folder goes only once empty: the children the user skipped stay in it.
                source.delete();
                progress.state = 0;
            }
        }

        /**
         * Adds the item's size, the whole tree for a folder, to taskDone, so skipped, renamed or
         * unmoved items still advance the bar towards taskTotal.
         */
        private void addDone(File file, FileSizeCounter counter) {
            List<File> list = new ArrayList<>();
            list.add(file);
            counter.scan(list);
            progress.taskDone += counter.getTotalSize();
            publishProgress(progress);
        }

        private void copyFile(File source, File target) throws TaskStopException {
            progress.name = source.getAbsolutePath();
            // Written beside the target and put in its place once whole, so a file that was there
            // stays until then.
            File part = new File(target.getPath() + ".part");
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    checkpoint();
                    out.write(buffer, 0, n);
                    progress.taskDone += n;
                    // Bytes per second since startTime, with at least one second: 30,000,000 bytes
                    // after 10 s gives 3,000,000, and in the first second the speed equals
                    // taskDone.
                    long seconds = Math.max(1, (System.currentTimeMillis() - startTime) / 1000);
                    progress.speed = (int) (progress.taskDone / seconds);
                    publishProgress(progress);
                }
            } catch (IOException e) {
                // The part file goes on any failure, and the error reads "name: message" with
                // TaskInfo 0.
                part.delete();
                throw new TaskStopException(new TaskInfo(0, new TaskInfo.TaskExtra(
                        source.getName() + ": " + e.getMessage(), null)));
            } catch (TaskStopException e) {
                part.delete();
                throw e;
            }
            // The copy only becomes the target through this rename; if it fails, the part file is
            // removed and the task stops with the source's name.
            if (!part.renameTo(target)) {
                part.delete();
                throw new TaskStopException(new TaskInfo(0, new TaskInfo.TaskExtra(source.getName(), null)));
            }
        }
    }
}
