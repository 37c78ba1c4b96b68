/*
 * Fills the confirmation dialog shown before copying or moving a set of files to a destination. It
 * lists the entry names, the source folder taken from the first entry and the destination, and
 * picks copy or move wording from isCopy. For local paths it also starts a background size scan;
 * its running file count and total size replace the summary line as they arrive. For a remote
 * first path, only the item count is shown. The list must hold at least one entry, since its first
 * element is read.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.util.FileSizeCounter;
import com.pelvorix.fs.util.FsPathUtils;
import com.file.es.explorer.cleaner.manager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileTransferDialog extends ButtonDialog {
    public FileTransferDialog(Context context, List<FileEntry> fileEntries, FileEntry dest, final boolean isCopy) {
        super(context);
        super.setContentView(R.layout.file_transfer_dialog);

        ThemeManager.getInstance();

        TextView messageView = (TextView) mContentView.findViewById(R.id.message);
        TextView messageTitleView = (TextView) mContentView.findViewById(R.id.message_t);
        TextView fromView = (TextView) mContentView.findViewById(R.id.from);
        TextView toView = (TextView) mContentView.findViewById(R.id.to);
        TextView fromTitleView = (TextView) mContentView.findViewById(R.id.from_);
        TextView toTitleView = (TextView) mContentView.findViewById(R.id.to_);
        TextView confirmMessageView = (TextView) mContentView.findViewById(R.id.confirm_msg);

        StringBuilder buf = new StringBuilder();
        int fileNum = fileEntries.size();
        String fromDir = null;
        int i = 0;
        // Joins names with " , " and adds no trailing separator: for names a, b and c the text is
        // "a , b , c".
        while (i < fileNum) {
            String fileName = fileEntries.get(i).getName();
            // The source folder comes from the first entry only; the parents of later entries are
            // not compared.
            if (fromDir == null) {
                fromDir = PathUtils.normalizePath(PathUtils.getParentPath(fileEntries.get(i).getAbsolutePath()));
            }
            // Entries without a name fall back to the last segment of their absolute path.
            if (fileName == null) {
                fileName = PathUtils.getFileName(fileEntries.get(i).getAbsolutePath());
            }
            buf.append(fileName);
            if (++i != fileNum) {
                buf.append(" , ");
            }
        }

        if (isCopy) {
            setTitle(R.string.action_copy);
            confirmMessageView.setText(R.string.copy_confirm_message);
        } else {
            setTitle(R.string.action_move);
            confirmMessageView.setText(R.string.move_confirm_message);
        }

        String firstPath = fileEntries.get(0).getPath();
        // The first path alone decides remote versus local for the whole list. Remote entries are
        // not scanned, so the size argument is an empty string.
        if (PathUtils.isRemotePath(firstPath)) {

            messageTitleView.setText(
                    context.getString(R.string.task_progress_multi_item_message,
                            fileEntries.size(), ""));
        } else {
            AsyncTask<List<File>, String, Void> async = new AsyncTask<List<File>, String, Void>() {

                FileSizeCounter operation;

                protected Void runOperation(List... params) {
                    FileSizeCounter.Listener listener = new FileSizeCounter.Listener() {

                        // -1 marks that no update has been sent yet, so the first scanned file
                        // always publishes.
                        private long lastUpdate = -1;

                        @Override
                        public void onFileScanned(File file) {
                            // After the first update, progress is published at most every 300 ms,
                            // so a large scan does not flood the UI thread with updates.
                            if (lastUpdate == -1 || System.currentTimeMillis() - lastUpdate > 300) {
                                lastUpdate = System.currentTimeMillis();
                                publishProgress(new String[]{"" + operation.getFileCount(), FsPathUtils.formatSize(operation.getTotalSize())});
                            }
                        }
                    };
                    // operation is assigned before scan() starts, so the listener, which reads it,
                    // sees it set.
                    operation = new FileSizeCounter(listener);

                    List<File> src = (List<File>) params[0];
                    operation.scan(src);
                    // A last update after the scan covers files counted since the most recent
                    // throttled update.
                    publishProgress(new String[]{"" + operation.getFileCount(), FsPathUtils.formatSize(operation.getTotalSize()), "over"});
                    return null;
                }

                protected void publishFinal(Void result) {
                    publishProgress(new String[]{"" + operation.getFileCount(), FsPathUtils.formatSize(operation.getTotalSize())});
                }

                @Override
                protected Void doInBackground(List... lists) {
                    return runOperation(lists);
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    publishFinal(aVoid);
                }

                @Override
                protected void onProgressUpdate(String... progress) {
                    updateMessage(progress);
                }

                // progress[0] is the file count and progress[1] the formatted total size, as built
                // by the publishProgress calls above.
                protected void updateMessage(String... progress) {
                    String sizeText = context.getString(R.string.task_progress_multi_item_message_size, progress[1]);
                    messageTitleView.setText(context.getString(R.string.task_progress_multi_item_message, progress[0], sizeText));
                }

                @Override
                protected void onCancelled() {
                    // Stops the running scan; operation is null only if the task is cancelled
                    // before doInBackground assigns it.
                    if (operation != null) {
                        operation.cancel();
                    }
                }
            };


            // The scan runs on java.io.File objects built from each entry's absolute path.
            List<File> fileList = new ArrayList<File>();
            for (FileEntry entry : fileEntries)
                fileList.add(new File(entry.getAbsolutePath()));
            async.execute(fileList);
        }

        messageView.setText(context.getString(R.string.task_progress_message_name, buf.toString()));
        fromView.setText(PathUtils.getDisplayPath(fromDir));
        toView.setText(PathUtils.getDisplayPath(dest.getPath()));

    }
}
