/*
 * Extracts a single archive entry on a background task while a non-cancelable progress dialog is
 * showing, and reports the result to the caller's handler. The caller sets the entry, its path
 * and, if needed, a password before show(), which captures them and starts the work. The worker
 * notes in a volatile flag whether the failure came from a wrong password, so the caller can check
 * isPasswordRequired and prompt again. On failure the dialog dismisses itself on the UI thread; on
 * success it is left open.
 */
package com.pelvorix.android.pop.app.compress;

import android.content.Context;
import android.os.Handler;

import app.common.ArchiveFile;
import app.common.ExtractTask;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.ui.dialog.ButtonDialog;
import com.pelvorix.android.util.DeviceChecks;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.TaskScheduler;
import com.pelvorix.android.view.ArchiveFileGridViewWrapper;
import com.pelvorix.io.model.ArchiveEntryFile;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

/**
 * Extracts one entry of the archive shown by the page into the temp folder, with the password
 * set, while it shows that it works. The handler gets message 1 with the extracted file's path,
 * or 2 with an error text (this dialog closes itself then).
 */
public class ArchivePasswordDialog extends ButtonDialog {

    private final Handler handler;
    private final ArchiveFile archive;
    private String entryPath;
    private ArchiveEntryFile entry;
    private String password;
    /**
     * Written by the extraction thread and read from the caller's thread, hence volatile.
     */
    private volatile boolean passwordRequired;

    public ArchivePasswordDialog(ArchiveFileGridViewWrapper page, Context context, Handler handler, ArchiveFile archive) {
        super(context);
        this.handler = handler;
        this.archive = archive;
        setMessage(context.getString(R.string.progress_decompressing_entry));
        // Not cancelable, so a back press cannot close the dialog while the extraction runs.
        setCancelable(false);
    }

    public void setEntryPath(String entryPath) {
        this.entryPath = entryPath;
    }

    public void setEntry(ArchiveEntryFile entry) {
        this.entry = entry;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** True after a wrong password: the next try has to ask for it. */
    public boolean isPasswordRequired() {
        return passwordRequired;
    }

    @Override
    public void show() {
        super.show();
        // The path and entry are read here on the calling thread, so setEntry must come before
        // show() or entry.getName() throws.
        final String path = entryPath;
        final String name = entry.getName();
        // Entries extract into a temp folder named after the archive's normalized path, plus the
        // entry's parent, so the extracted file is expected at folder/name.
        final File folder = new File(AppConfig.TEMP_PATH + "/"
                + PathUtils.toTempDirName(PathUtils.normalizePath(archive.getFilePath())) + entry.getParent());
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null password leaves whatever password the archive already holds.
                    if (password != null) {
                        archive.setPassword(password);
                    }
                    archive.extractEntries(Collections.singletonList(path), new ExtractTask(null, folder.getPath()));
                    File file = new File(folder, name);
                    // An extraction that leaves no file at the expected spot counts as a failure,
                    // reported with the entry path as the message.
                    if (!file.isFile()) {
                        throw new IOException(path);
                    }
                    passwordRequired = false;
                    handler.obtainMessage(1, file.getPath()).sendToTarget();
                } catch (IOException e) {
                    // String.valueOf turns a null message into "null", so this test never throws.
                    // Only a message containing "WRONG PASSWORD" sets the flag.
                    passwordRequired = String.valueOf(e.getMessage()).contains("WRONG PASSWORD");
                    String text = passwordRequired ? getContext().getString(R.string.msg_wrong_password)
                            : getContext().getString(R.string.msg_operation_exception) + e.getMessage();
                    // Dismiss has to run on the UI thread. The error message is sent right after,
                    // without waiting for the dismiss to happen.
                    DeviceChecks.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                    handler.obtainMessage(2, text).sendToTarget();
                }
            }
        });
    }
}
