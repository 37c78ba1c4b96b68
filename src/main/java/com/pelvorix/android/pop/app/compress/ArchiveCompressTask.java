/*
 * Extracts a whole archive, or chosen entries of it, into a destination folder on a background
 * thread, while a progress dialog on the UI thread shows counts, sizes, the current entry and the
 * percent done. The constructor builds the dialog views, an ExtractHandler that drives them, and
 * an ExtractTask whose callbacks report entries and ask for passwords. start either checks a zip's
 * password first or launches ExtractThread at once. The worker and the UI meet through the
 * extractTask monitor: requestPassword waits on it, and the password and overwrite dialog
 * listeners notify it. Errors are told apart by text in the exception message, which picks a
 * retry, a plugin check, a fresh task or an error message sent to the handler.
 */
package com.pelvorix.android.pop.app.compress;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.ButtonDialog;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.fs.impl.media.MediaStoreHelper;
import com.pelvorix.fs.impl.media.MediaStoreInsertException;

import app.common.FileCacheManager;
import app.common.ArchiveOpener;
import app.common.ExtractHandler;
import app.common.CryptoMode;
import app.common.ArchiveFile;
import app.common.ExtractTask;
import app.common.FileOverwriteDialog;
import app.common.ArchiveFileOps;
import app.common.LocalFileEntry;

import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.pop.utils.OperationStats;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.view.ArchiveFileGridViewWrapper;
import com.pelvorix.fs.impl.compress.CompressFileEntry;
import com.pelvorix.io.archive.sevenzip.SevenZipSupport;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The fields are shared between the UI thread, the background thread started in start and
 * ExtractThread; the only locking is the extractTask monitor used for the password and overwrite
 * handshakes.
 */
public class ArchiveCompressTask {
    /**
     * Receives progress and result messages and updates the dialog views passed to it in
     * initViews; its onOverwriteRequest hook builds or refreshes the overwrite dialog and shows
     * it.
     */
    private ExtractHandler handler;
    private Context context;
    private View dialogView;
    private ArchiveFileGridViewWrapper parentExplorer;
    private ProgressBar progressBar = null;
    private TextView completedCountView;
    private TextView totalFilesView;
    private TextView compressedSizeView;
    private TextView totalSizeView;
    private TextView currentFileView;
    private TextView percentView;
    private ButtonDialog progressDialog;
    private FileOverwriteDialog overwriteDialog = null;
    private PasswordInputDialog passwordDialog = null;
    /**
     * Refers only to the newest worker; cancel drops the reference without stopping the thread.
     */
    private HandlerThread extractThread = null;
    private boolean reload = false;
    private boolean autoClose = false;
    /**
     * Compared against 1 and 3 in ExtractThread.run to choose how the file cache for destDir is
     * invalidated.
     */
    private int mode = -1;
    /**
     * Kept unchanged from the caller: start skips the up-front zip check when it is non-null, and
     * a task rebuilt in the rarEncryptedException path receives it again.
     */
    private String initialPassword;
    private String destDir;
    private String archivePath;
    /**
     * Null until extractWithPassword opens the archive; each retry replaces it with a newly opened
     * instance.
     */
    private ArchiveFile archive = null;
    boolean started = false;
    private String statsId;
    /**
     * Passed to the archive through the props map and returned by requestPassword; set to null on
     * a wrong password or a cancelled password dialog, so the next request shows the dialog again.
     */
    private String password;
    private ExtractTask extractTask;
    /**
     * Static, so it is shared by every instance: set to true in startExtract and back to false in
     * cancel.
     */
    public static boolean extracting = false;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Entry names to extract; null or empty extracts the whole archive.
     */
    private List<String> entries;
    private String charsetName;
    private ArchiveTaskCallback callback;


    /**
     * Stores the arguments and calls initViews right away, so the dialog and extractTask exist
     * before start is called. parentExplorer may be null, and that changes how a
     * rarEncryptedException is handled.
     */
    public ArchiveCompressTask(ArchiveFileGridViewWrapper parentExplorer,
                               Context context,
                               String archivePath,
                               String charsetName,
                               String destDir,
                               String initialPassword,
                               List<String> entries,
                               boolean reload,
                               boolean autoClose,
                               int mode,
                               DialogInterface.OnDismissListener dismissListener) {
        this.parentExplorer = parentExplorer;

        this.context = context;
        this.archivePath = archivePath;
        this.charsetName = charsetName;
        this.destDir = destDir;
        this.entries = entries;
        this.reload = reload;
        this.mode = mode;
        this.initialPassword = initialPassword;
        // Both callers pass the password they know here.
        this.password = initialPassword;
        this.dismissListener = dismissListener;
        this.autoClose = autoClose;

        initViews();
    }


    /**
     * Same as the main constructor without a parentExplorer, so a rarEncryptedException is retried
     * on the worker thread instead of reopening the archive through the explorer.
     */
    public ArchiveCompressTask(Context context,
                               String archivePath,
                               String charsetName,
                               String destDir,
                               String initialPassword,
                               List<String> entries,
                               boolean reload,
                               boolean autoClose,
                               int mode,
                               DialogInterface.OnDismissListener dismissListener) {
        this(null, context, archivePath, charsetName, destDir, initialPassword, entries, reload, autoClose, mode, dismissListener);
    }

    /**
     * Builds the progress dialog, binds its views to a new ExtractHandler and creates the
     * ExtractTask with its UI callbacks.
     */
    private void initViews() {
        // statsId stays null unless the context is a FileExplorerActivity; it is only passed on to
        // OperationStats.report.
        if (this.context instanceof FileExplorerActivity)
            statsId = ((FileExplorerActivity) context).getCurrentView().getPageName();

        dialogView = ThemedInflater.from(context).inflate(com.file.es.explorer.cleaner.manager.R.layout.dialog_extract_progress, null);
        // The cancel button stops the open archive as well as the task, then closes everything
        // through cancel.
        progressDialog = new ButtonDialog.AlertDialogBuilder(this.context)
                .setTitle(com.file.es.explorer.cleaner.manager.R.string.progress_decompressing)
                .setContentView(dialogView).setNegativeButton(com.file.es.explorer.cleaner.manager.R.string.confirm_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // archive stays null until a worker has opened it, so this button
                                // can be pressed before there is anything to cancel on it.
                                if (archive != null)
                                    archive.cancel();
                                extractTask.cancel();
                                cancel();
                            }
                        })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                            extractTask.cancel();
                            cancel();
                            return true;
                        }
                        return false;
                    }
                }).create();
        // Swallow every key while the progress dialog is shown
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                return true;
            }
        });
        // Set only when given, so a null listener leaves the dialog's own dismiss handling as it
        // is.
        if (dismissListener != null)
            progressDialog.setOnDismissListener(dismissListener);

        TextView titleTextView = dialogView
                .findViewById(com.file.es.explorer.cleaner.manager.R.id.message);
        // Starts with the archive's file name; onEntryStarted later overwrites the same view with
        // each entry name.
        titleTextView.setText(context.getString(
                com.file.es.explorer.cleaner.manager.R.string.task_progress_message_name,
                PathUtils.getFileName(archivePath)));

        TextView textView = dialogView
                .findViewById(com.file.es.explorer.cleaner.manager.R.id.file_compressing_message);
        textView.setText(context.getString(com.file.es.explorer.cleaner.manager.R.string.progress_decompressing_entry));

        currentFileView = dialogView
                .findViewById(com.file.es.explorer.cleaner.manager.R.id.file_compressing);
        completedCountView = dialogView
                .findViewById(com.file.es.explorer.cleaner.manager.R.id.nums_completed);
        totalFilesView = dialogView
                .findViewById(com.file.es.explorer.cleaner.manager.R.id.nums_of_files);
        compressedSizeView = dialogView
                .findViewById(com.file.es.explorer.cleaner.manager.R.id.total_size_compressed);
        totalSizeView = dialogView
                .findViewById(com.file.es.explorer.cleaner.manager.R.id.total_size);

        progressBar = dialogView
                .findViewById(com.file.es.explorer.cleaner.manager.R.id.archive_total_progress_bar);
        percentView = dialogView
                .findViewById(com.file.es.explorer.cleaner.manager.R.id.precent_completed);

        File file = new File(archivePath);
        // A directory cannot be extracted: this shows a toast, cancels and returns early, leaving
        // handler and extractTask null.
        if (file.isDirectory()) {
            ToastUtils.show(context, archivePath + " "
                    + context.getResources().getString(com.file.es.explorer.cleaner.manager.R.string.message_error), Toast.LENGTH_SHORT);
            cancel();
            return;
        }

        // The handler also receives this task object; its overwrite hook must run
        // prepareOverwriteDialog before show, because the dialog is created lazily there.
        handler = new ExtractHandler(context, this,
                context.getResources().getText(com.file.es.explorer.cleaner.manager.R.string.msg_operation_exception)
                        .toString()) {
            @Override
            public void onOverwriteRequest(String message) {
                prepareOverwriteDialog(message);
                overwriteDialog.show();
            }
        };

        handler.setCompletedCountView(completedCountView);
        handler.setTotalFilesView(totalFilesView);
        handler.setCurrentFileView(currentFileView);
        handler.setProgressBar(progressBar);
        handler.setPercentView(percentView);
        handler.setCompressedSizeView(compressedSizeView);
        handler.setTotalSizeView(totalSizeView);

        handler.setTargetPath(destDir);
        handler.setSourcePath(archivePath);

        // The task extracts into destDir and reports through handler; the overrides below post
        // their UI work through uiHandler instead of touching views directly.
        extractTask = new ExtractTask(handler, destDir) {
            @Override
            public void onEntryStarted(String fileName, long size, int entryId) {
                // The super call keeps the base handling of the entry; the title update is posted,
                // and any exception in it is ignored so the extraction itself goes on.
                super.onEntryStarted(fileName, size, entryId);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TextView titleTextView = dialogView
                                    .findViewById(com.file.es.explorer.cleaner.manager.R.id.message);
                            titleTextView.setText(context.getString(
                                    com.file.es.explorer.cleaner.manager.R.string.task_progress_message_name,
                                    fileName));
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public String requestPassword() {
                // A known password is reused without asking only if the user ticked remember in an
                // earlier password dialog; while passwordDialog is still null, the dialog is
                // always shown.
                if (password != null && passwordDialog != null && passwordDialog.isPasswordRemembered())
                    return password;

                // The dialog is built and shown on the UI thread, while this thread goes on to
                // wait below.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showPasswordDialog();
                        } catch (Exception e) {
                        }
                    }
                });

                // Blocks the worker until the password dialog notifies this task
                try {
                    // Inside this anonymous class, this refers to extractTask itself, which is the
                    // same monitor the password dialog's listeners notify. An interrupt also ends
                    // the wait and returns whatever password currently holds.
                    synchronized (this) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Null here means the user cancelled, and the cancel listeners have already
                // cancelled extractTask before notifying.
                return password;
            }
        };
    }

    /**
     * Each call starts a new ExtractThread with priority 5; the wrong-password branch calls it
     * again from the old worker to retry.
     */
    private void startExtract() {
        extracting = true;
        extractThread = new ExtractThread("ArchiveExtract", 5);
        extractThread.start();
    }

    /**
     * Called from the handler's overwrite hook before the dialog is shown, with the path of the
     * file that already exists.
     */
    protected void prepareOverwriteDialog(String existingPath) {
        // The entry being extracted replaces the existing file at existingPath.
        CompressFileEntry source = new CompressFileEntry(extractTask.getCurrentEntry());
        LocalFileEntry dest = new LocalFileEntry(new File(existingPath));
        // The dialog is built once and reused; later conflicts only swap in the source and
        // destination details.
        if (overwriteDialog == null) {
            overwriteDialog = new FileOverwriteDialog(context, source, dest,
                    new FileOverwriteDialog.OverwriteListener() {
                        @Override
                        public void onDecision(int action, boolean applyToAll) {
                            // Any action other than ACTION_OVERWRITE sets overwrite to false.
                            extractTask.setOverwrite(action == FileOverwriteDialog.ACTION_OVERWRITE);
                            extractTask.setApplyToAll(applyToAll);
                            // Both flags are set before the notify, so the thread waiting on
                            // extractTask's monitor reads the decision when it wakes.
                            synchronized (extractTask) {
                                extractTask.notify();
                            }
                        }
                    }, true, false, false);
            overwriteDialog
                    .setTitle(context.getResources().getString(com.file.es.explorer.cleaner.manager.R.string.message_overwrite));
            overwriteDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // The back key here cancels the whole extraction rather than just skipping the
                    // file.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        extractTask.cancel();
                        cancel();
                        return true;
                    }
                    return false;
                }
            });
        } else {
            overwriteDialog.showFileDetails(source, dest);
        }

        // The message is rebuilt on every conflict, so it always names the current existing path.
        overwriteDialog.setMessage(context.getResources().getString(
                com.file.es.explorer.cleaner.manager.R.string.dialog_file_overwrite)
                + "\n" + existingPath);
    }


    /**
     * Set only by the up-front zip check in start, after checkPassword accepts it, and applied to
     * the newly opened archive in extractWithPassword.
     */
    protected String enteredPassword;

    /**
     * Builds the extraction-time password dialog once. All three of its exits set password and
     * notify extractTask, which releases the wait in requestPassword.
     */
    protected void buildPasswordDialog() {
        if (passwordDialog == null) {
            passwordDialog = new PasswordInputDialog(this.context, true, false);

            passwordDialog
                    .setButton(
                            DialogInterface.BUTTON_POSITIVE,
                            context.getResources().getString(
                                    com.file.es.explorer.cleaner.manager.R.string.confirm_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    // password is written before the notify, so requestPassword
                                    // returns the new value once it wakes.
                                    password = passwordDialog.getPassword();
                                    synchronized (extractTask) {
                                        extractTask.notify();
                                        passwordDialog.dismiss();
                                    }
                                }
                            });
            passwordDialog
                    .setButton(
                            DialogInterface.BUTTON_NEGATIVE,
                            context.getResources().getString(
                                    com.file.es.explorer.cleaner.manager.R.string.confirm_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // password is cleared and the task cancelled before the
                                    // notify, so requestPassword returns null to a task that is
                                    // already cancelled.
                                    password = null;
                                    synchronized (extractTask) {
                                        extractTask.cancel();
                                        extractTask.notify();
                                        passwordDialog.dismiss();
                                    }
                                }
                            });
            // Dismissing the dialog by cancelling it ends the same way as the cancel button, so
            // the waiting worker is released.
            passwordDialog
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            password = null;
                            synchronized (extractTask) {
                                extractTask.cancel();
                                extractTask.notify();
                                passwordDialog.dismiss();
                            }
                        }
                    });
        }
    }

    private void showPasswordDialog() {
        if (passwordDialog == null) {
            buildPasswordDialog();
        }
        passwordDialog.show();
    }

    /**
     * Starts the extraction and shows the progress dialog. In the zip-check path the context must
     * be an Activity, because the UI steps are posted with runOnUiThread.
     */
    public void start() {
        // The up-front password check runs only when no password is given and the file is a zip.
        // Every other case starts at once, and any password is asked for during extraction through
        // requestPassword.
        boolean hasPassword = initialPassword != null;

        if (!hasPassword && FileUtils.isZipFile(archivePath)) {
            // Opening the archive is moved off the caller's thread; the progress dialog appears
            // only once the check decides to go on.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This ArchiveFile is used only for isEncrypted and checkPassword; the
                        // worker opens its own instance later.
                        final ArchiveFile archiveFile = ArchiveOpener.open(
                                archivePath, charsetName, reload);
                        if (archiveFile.isEncrypted()) {
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // A separate PasswordInputDialog from the extraction-time one,
                                    // built with the two constructor flags the other way round.
                                    final PasswordInputDialog dialog = new PasswordInputDialog(
                                            context, false, true);

                                    dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                                            context.getString(com.file.es.explorer.cleaner.manager.R.string.confirm_ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface di,
                                                        int which) {
                                                    String pswd = dialog.getPassword();
                                                    // A wrong password only shows a toast and starts
                                                    // nothing; only an accepted one dismisses this
                                                    // dialog and starts the worker.
                                                    if (archiveFile
                                                            .checkPassword(pswd)) {
                                                        // Stored before startExtract, so the new worker
                                                        // finds it in extractWithPassword.
                                                        enteredPassword = pswd;
                                                        dialog.dismiss();
                                                        progressDialog
                                                                .show();
                                                        startExtract();
                                                    } else {
                                                        ToastUtils
                                                                .show(context,
                                                                        com.file.es.explorer.cleaner.manager.R.string.msg_wrong_password,
                                                                        Toast.LENGTH_LONG);
                                                    }
                                                }
                                            });

                                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                                            context.getString(com.file.es.explorer.cleaner.manager.R.string.confirm_cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface di,
                                                        int which) {
                                                    dialog.dismiss();
                                                    // Message code 7 is sent both for the cancel button
                                                    // and for a cancelled dialog; no worker has been
                                                    // started at this point.
                                                    handler.sendMessage(handler
                                                            .obtainMessage(7));
                                                }
                                            });
                                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(
                                                DialogInterface di) {
                                            handler.sendMessage(handler
                                                    .obtainMessage(7));
                                        }

                                    });

                                    dialog.show();
                                }
                            });

                        } else {
                            // The worker starts from this background thread, while showing the
                            // dialog is posted to the UI thread.
                            startExtract();
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.show();
                                }
                            });
                        }
                    } catch (IOException e) {
                        // If the archive cannot be opened, no extraction starts and the user is
                        // told why.
                        e.printStackTrace();
                        // Code 2 carries the error text: an IOException with message "x" gives the
                        // operation-exception string followed by "(x).".
                        handler.sendMessage(handler.obtainMessage(2, context.getResources().getString(
                                com.file.es.explorer.cleaner.manager.R.string.msg_operation_exception)
                                + "(" + e.getMessage() + ")."));
                    }
                }
            }).start();
        } else {
            // This runs on the caller's thread, so in this branch start has to be called from the
            // UI thread for the dialog to be shown.
            startExtract();
            progressDialog.show();
        }
    }


    /**
     * Stops the run through the task and archive cancel flags and closes the dialog; the worker
     * thread itself is not interrupted. It is also called from the worker on plugin failure and
     * from initViews, where archive and extractTask may still be null.
     */
    public void cancel() {
        extractThread = null;
        extracting = false;
        // The isCancelled check skips a second cancel when a dialog listener has already cancelled
        // the task.
        if (extractTask != null && !extractTask.isCancelled()) {
            extractTask.cancel();
        }

        if (archive != null && archive.isRunning()) {
            archive.cancel();
        }

        progressDialog.dismiss();
    }

    public void setCallback(ArchiveTaskCallback callback) {
        this.callback = callback;
    }

    /**
     * run is overridden without calling the HandlerThread version, so the thread does its work
     * once and ends without a message loop; it reads and writes the outer task's fields.
     */
    public class ExtractThread extends HandlerThread {
        public List<String> pendingFiles = new ArrayList<String>();
        public List<String> skippedFiles = new ArrayList<String>();
        public List<String> directories = new ArrayList<String>();
        /**
         * Filled from extractTask after extraction, then passed to the MediaStore insert.
         */
        public List<String> extractedFiles = new ArrayList<String>();
        public int attempts = 1;

        public ExtractThread(String name, int priority) {
            super(name, priority);
        }


        /**
         * Checks the 7z plugin, extracts with the current password, then refreshes the file cache
         * for destDir and registers the extracted files with the MediaStore.
         */
        @Override
        public void run() {
            if (FileUtils.isSevenZipFile(archivePath)) {
                // For a 7z file without the primary plugin, the run ends with message 1/11 and no
                // extraction.
                if (!SevenZipSupport.ensurePlugin(null, SevenZipSupport.primaryMethod)) {
                    handler.sendMessage(handler.obtainMessage(1, 11, 0, null));
                    cancel();
                    return;
                }
            }


            HashMap<String, String> props = new HashMap<>();
            props.put("charset_name", charsetName);
            props.put("reload", reload ? "true" : "false");
            // password may be null here; it is taken from the field each time a worker starts, so
            // a retry sees any value set since.
            props.put("password", password);

            extractWithPassword(props, null);
            // Runs after every return from extractWithPassword, including the wrong-password
            // branch that has already started another worker.
            extractedFiles.addAll(extractTask.getExtractedFiles());

            // Modes 1 and 3 invalidate a wildcard under destDir, built from destDir with a
            // trailing slash; every other mode invalidates destDir alone.
            if (mode == 1 || mode == 3) {
                FileCacheManager.getInstance().invalidate(PathUtils.ensureTrailingSlash(destDir) + "*");
            } else {
                FileCacheManager.getInstance().invalidate(destDir);
            }

            try {
                // The insert is skipped when nothing was extracted; a failed insert is logged and
                // counted, and the extraction is not marked as failed.
                if (extractedFiles.size() > 0) {
                    MediaStoreHelper.insertFiles(extractedFiles, null);
                }
            } catch (MediaStoreInsertException e) {
                e.printStackTrace();
                StatisticsManager.getInstance().onEvent("mediastore_insert_failed");
            }
        }

        /**
         * Opens the archive with props and an optional crypto fallback, extracts everything or the
         * listed entries, and reports the outcome through handler and OperationStats. fallback is
         * null on the first call; some error branches call this method again with
         * CryptoMode.SEVEN_ZIP, or start a new worker, and return early.
         */
        private void extractWithPassword(HashMap<String, String> props, String fallback) {
            JSONObject archiveTypeJson = new JSONObject();
            try {
                // Takes the text after the last dot: "a/b.tar.gz" gives "gz". With no dot,
                // lastIndexOf is -1 and the whole path is used; only a path ending in a dot gives
                // an empty string, which becomes "5".
                String extension = archivePath.substring(archivePath.lastIndexOf(".") + 1);
                if (TextUtils.isEmpty(extension)) {
                    extension = String.valueOf(5);
                }
                // The JSON, for example {"zip":1}, is used only as the archive-type field of the
                // stats reports below.
                archiveTypeJson.put(extension, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // A record for this archive and destDir is written as false before extracting,
                // rewritten as true on success, or removed on cancel or error.
                ArchiveFileOps.updateRecord(archivePath, destDir, false);
                archive = ArchiveOpener.openWithOptions(archivePath, props, fallback);

                // onStart runs only once the archive is open, but the finally block calls onFinish
                // even if opening threw; nested retries run their own finally, so one run can call
                // onFinish more than once.
                if (callback != null) callback.onStart();

                // The password checked in start belongs to a separate ArchiveFile instance, so it
                // is passed to this one through the enteredPassword field.
                if (enteredPassword != null) archive.setPassword(enteredPassword);

                if (entries == null || entries.size() == 0)
                    archive.extractAll(extractTask);
                else
                    archive.extractEntries(entries, extractTask);

                // The same message, what 1 with arg1 11, ends both a finished and a cancelled run;
                // only a finished run carries destDir in obj.
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = 11;
                // Stats code 0 for a finished run and 9 for a cancelled one; the report is marked
                // successful either way.
                int stats = 0;
                if (!extractTask.isCancelled()) {
                    msg.obj = destDir;
                    ArchiveFileOps.updateRecord(archivePath, destDir, true);
                } else {
                    ArchiveFileOps.removeRecord(archivePath);
                    stats = 9;
                }
                handler.sendMessage(msg);
                OperationStats.report("extract", statsId, archiveTypeJson.toString(), true, 0L, stats);
            } catch (Throwable e) {
                e.printStackTrace();

                ArchiveFileOps.removeRecord(archivePath);
                String msg = e.getMessage();

                if (msg == null) msg = e.getClass().getName();

                // The branches below match text in the exception message, so their order and
                // exclusions matter wherever one token contains another.
                if (msg.contains("WRONG PASSWORD")) {
                    // Clearing password makes the next requestPassword show the dialog, because
                    // the remembered-password shortcut needs a non-null password.
                    password = null;
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            ToastUtils.show(
                                    context,
                                    context.getResources()
                                            .getString(
                                                    com.file.es.explorer.cleaner.manager.R.string.msg_wrong_password),
                                    Toast.LENGTH_LONG);
                        }
                    });
                    OperationStats.report("extract", statsId, archiveTypeJson.toString(), false, 0L, 1);
                    // Retries on a new ExtractThread that uses the same task; this call returns at
                    // once, so a wrong password leads to another attempt instead of an error
                    // message.
                    startExtract();
                    return;
                } else if (msg.contains("NOT_SUPPORTED_ENC_ALG") && !msg.contains("NOT_SUPPORTED_ENC_ALG_STRENGTH")) {
                    // Without the secondary plugin, the run ends with message 1/11, is cancelled
                    // and is counted with stats code 2.
                    if (!SevenZipSupport.ensurePlugin(null, SevenZipSupport.secondaryMethod)) {
                        handler.sendMessage(handler.obtainMessage(1, 11, 0, null));
                        cancel();
                        OperationStats.report("extract", statsId, archiveTypeJson.toString(), false, 0L, 2);
                        return;
                    }
                    // This retries on the same thread with CryptoMode.SEVEN_ZIP. The record removed
                    // above is written again by the retry's own updateRecord call.
                    extractWithPassword(props, CryptoMode.SEVEN_ZIP);
                    return;
                } else if (msg.contains("NOT_SUPPORTED_ENC_ALG_STRENGTH")) {
                    // Only the token is replaced: for "X NOT_SUPPORTED_ENC_ALG_STRENGTH", the
                    // token becomes the localized text, and the message falls through to the error
                    // sent at the end.
                    msg = msg.replaceAll("NOT_SUPPORTED_ENC_ALG_STRENGTH", context.getResources().getString(
                            com.file.es.explorer.cleaner.manager.R.string.msg_not_supported_crypto_alg_strength));
                    OperationStats.report("extract", "", archiveTypeJson.toString(), false, 0L, 3);
                } else if (msg.contains("not a WinZip AES")) {
                    // Handled like the unsupported-algorithm case, except that a missing plugin is
                    // not reported to stats.
                    if (!SevenZipSupport.ensurePlugin(null, SevenZipSupport.secondaryMethod)) {
                        handler.sendMessage(handler.obtainMessage(1, 11, 0, null));
                        cancel();
                        return;
                    }
                    extractWithPassword(props, CryptoMode.SEVEN_ZIP);
                    return;
                } else if (msg.contains("rarEncryptedException")) {
                    // checkPlugin writes a second result into result[0]; the retry goes ahead only
                    // when it returns true and result[0] is false.
                    boolean[] result = new boolean[1];
                    if (SevenZipSupport.checkPlugin(null, SevenZipSupport.secondaryMethod, result) && !result[0]) {
                        // With an explorer, this run is ended and the archive is reopened through
                        // the explorer, which builds and starts a fresh task once it is open;
                        // without one, this thread retries with SEVEN_ZIP.
                        if (parentExplorer != null) {
                            handler.sendMessage(handler.obtainMessage(1, 11, 0, null));
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Read when the posted runnable runs, then captured by the
                                    // listener so the explorer is pointed back at the same file.
                                    final File currentFile = parentExplorer.getCurrentFile();

                                    parentExplorer
                                            .setOpenListener(new ArchiveFileGridViewWrapper.ArchiveOpenListener() {

                                                @Override
                                                public void onArchiveOpened(ArchiveFileGridViewWrapper explorer) {
                                                    explorer.updateCurrentFile(currentFile.getPath());
                                                    explorer.refresh();

                                                    // The new task copies this one's arguments and
                                                    // callback, including initialPassword rather than
                                                    // any password entered since.
                                                    ArchiveCompressTask task = new ArchiveCompressTask(explorer, context, archivePath, charsetName, destDir, initialPassword, entries, reload, autoClose, mode, dismissListener);
                                                    task.setCallback(callback);
                                                    task.start();
                                                }

                                            });


                                }
                            });

                        } else {
                            extractWithPassword(props, CryptoMode.SEVEN_ZIP);
                        }
                    } else {
                        // When the plugin check does not allow a retry, code 2 carries the
                        // cannot-continue text and the failure is counted with stats code 4.
                        handler.sendMessage(handler.obtainMessage(2, 11, 0, context.getResources().getString(com.file.es.explorer.cleaner.manager.R.string.download_plugin_failure_message_cannot_continue)));
                        OperationStats.report("extract", statsId, archiveTypeJson.toString(), false, 0L, 4);
                    }
                    return;
                } else if (msg.contains("FILENAME_CONFLICT")) {
                    // Only the token is swapped for its localized text; the rest of the message is
                    // kept for the final error.
                    msg = msg.replaceAll("FILENAME_CONFLICT", context.getResources().getString(
                            com.file.es.explorer.cleaner.manager.R.string.msg_filename_conflict));
                    OperationStats.report("extract", statsId, archiveTypeJson.toString(), false, 0L, 5);
                } else if (msg.contains("path_create_error")) {
                    msg = msg.replaceAll("path_create_error", context.getResources().getString(
                            com.file.es.explorer.cleaner.manager.R.string.path_create_error));
                    OperationStats.report("extract", statsId, archiveTypeJson.toString(), false, 0L, 6);
                } else if (msg.contains("Permission denied") && !PathUtils.isRootPath(archivePath)) {
                    msg = context.getResources().getString(
                            com.file.es.explorer.cleaner.manager.R.string.permission_denied_compress_decompress);
                    OperationStats.report("extract", statsId, archiveTypeJson.toString(), false, 0L, 7);
                } else {
                    // Any other error is counted with code 8, and its full toString is recorded as
                    // an event.
                    OperationStats.report("extract", statsId, archiveTypeJson.toString(), false, 0L, 8);
                    StatisticsManager.getInstance().onEvent("extract_error", e.toString());
                }

                // Every branch that did not return ends here: a message "disk full" is shown as
                // the operation-exception text followed by "(disk full).".
                handler.sendMessage(handler.obtainMessage(
                        2, context.getResources()
                        .getString(
                                com.file.es.explorer.cleaner.manager.R.string.msg_operation_exception)
                        + "(" + msg + ")."));
            } finally {
                // The callback hears the end on every outcome.
                if (callback != null) callback.onFinish();
                // The archive is released only when reload is set; otherwise this instance keeps
                // what it read after extraction.
                if (reload && archive != null) archive.release();
            }
        }
    }
}
