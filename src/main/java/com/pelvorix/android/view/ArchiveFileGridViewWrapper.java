/*
 * Shows an archive's contents as a browsable folder list, opening the archive on background
 * threads and listing one directory level at a time. openPath and setOpenListener start a worker
 * thread that either asks for a password through tryOpenArchive or runs an ArchiveOpenThread. That
 * thread opens the archive, sets currentFile to its root and posts message 0 to the handler, which
 * calls refresh. Clicking a file extracts it through an ArchivePasswordDialog, whose message 1
 * records the copy and opens it in another app, while message 2 shows an error toast. cleanup
 * deletes extracted copies and temp data, then closes the archive unless an extraction is still
 * running.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Toast;

import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.app.IntentResolver;
import com.pelvorix.android.pop.app.compress.ArchiveCompressTask;
import com.pelvorix.android.pop.app.compress.ArchivePasswordDialog;
import com.pelvorix.android.pop.app.compress.ArchiveTaskCallback;
import com.pelvorix.android.pop.app.compress.ExtractDialog;
import com.pelvorix.android.pop.app.compress.PasswordInputDialog;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.pop.view.utils.OpenFileUtils;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.DefaultEncodings;
import com.pelvorix.android.util.DeviceChecks;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.impl.compress.CompressFileEntry;
import com.pelvorix.fs.util.FsPathUtils;
import com.pelvorix.io.archive.sevenzip.archive.SevenZipArchiveFile;
import com.pelvorix.io.archive.sevenzip.SevenZipSupport;
import com.pelvorix.io.model.ArchiveEntryFile;
import com.file.es.explorer.cleaner.manager.R;

import app.common.ArchiveFile;
import app.common.ArchiveOpener;
import app.common.CryptoMode;
import app.common.FileContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * archiveFile, currentFile and loadThread are written both on the UI thread and on the worker
 * threads that open the archive.
 */
public class ArchiveFileGridViewWrapper extends BaseExplorerView {

    /**
     * Opened archive, replaced by each ArchiveOpenThread run and closed by closeArchive; null
     * until the first open assigns it.
     */
    private ArchiveFile archiveFile = null;
    
    /**
     * Directory inside the archive being listed; a path of "/" is treated as the archive root by
     * listCurrentFolder, getParentEntry and navigateUp.
     */
    private File currentFile;

    /**
     * Full path given to openPath; PathUtils.getArchiveFilePath reduces it to the archive file
     * before every open or extraction.
     */
    public String archivePath = null;
    
    /**
     * Extraction dialog reused across clicks; openPath drops it when switching archives, so the
     * next click builds one bound to the new archiveFile.
     */
    private ArchivePasswordDialog extractDialog;
    
    /**
     * Copied from the ExtractDialog's askMore option; when true, extractEntries skips the dialog
     * and reuses extractMode and extractPath.
     */
    private boolean reuseExtractSettings = false;

    /**
     * Maps an entry path inside the archive to its extracted copy, so clicking the same entry
     * again opens the copy without extracting; cleanup deletes every mapped file.
     */
    private Map<String, File> extractedFiles = new HashMap<String, File>(10);
    
    /**
     * Entry path of the last click that needed extraction; the handler files the extracted copy
     * under it when message 1 arrives.
     */
    private String pendingPath = "";

    public String encoding = DefaultEncodings.ENCODINGS[0];
    
    private String extractPath;
    
    /**
     * 3 takes the path chosen in the dialog, 1 the archive's own folder, and any other value a
     * subfolder named after the archive.
     */
    private int extractMode;
    
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    /**
     * Password accepted for the archive; ArchiveOpenThread applies it before opening and
     * onItemClick hands it to the extract dialog. Null means none accepted yet.
     */
    protected String password;
    
    /**
     * True while an ArchiveCompressTask runs; cleanup then leaves the archive open and the task's
     * onFinish closes it.
     */
    protected boolean busy = false;
    
    /**
     * Most recent open thread; cancelling it makes its later cancelled checks return instead of
     * posting a refresh or an error.
     */
    private ArchiveOpenThread loadThread = null;
    
    private PasswordInputDialog passwordDialog;
    
    private Handler handler;

    /**
     * Called on the UI thread after every open attempt, whether it succeeded or failed.
     */
    private ArchiveOpenListener openListener;

    public interface ArchiveOpenListener {

        void onArchiveOpened(ArchiveFileGridViewWrapper view);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread constructing the view, so messages
     * sent by the open and extract threads are handled on that thread.
     */
    public ArchiveFileGridViewWrapper(Activity activity, FileContext fileContext, ViewCallback callback) {
        super(activity, fileContext, callback);
        // what: 0 = archive loaded, 1 = entry extracted (obj is the file path), 2 = error (obj is the message)
        this.handler = new Handler(){
            public void handleMessage(Message msg) {
                // A NullPointerException raised while handling a message is swallowed, so for
                // example a message with no obj is dropped without crashing.
                try {
                    if (1 == msg.what) {
                        if (extractDialog != null)
                            extractDialog.dismiss();
                        // Stored before opening, so a later click on the same entry reuses this
                        // copy.
                        extractedFiles.put(pendingPath, new File(msg.obj.toString()));
                        openFileExternally(msg.obj.toString());
                    } else if (2 == msg.what) {
                        ToastUtils.show(context, msg.obj.toString(), Toast.LENGTH_SHORT);
                        hideMessage();
                    } else if (msg.what == 0) {
                        refresh();
                    }
                } catch (NullPointerException ignore) {
                }
            }
        };
    }

    /**
     * Returns true when this method has taken over the open, either by asking for a password on
     * the UI thread or by starting an ArchiveOpenThread. Returns false when a non-RAR path is
     * reported unsupported by SevenZipArchiveFile or when ArchiveOpener.open throws; callers then
     * start an ArchiveOpenThread themselves.
     */
    private boolean tryOpenArchive(final String path) {
        if (!FileUtils.isRarFile(path)) {
            if (path.toLowerCase().endsWith("")) {
                SevenZipArchiveFile sevenZipFile = new SevenZipArchiveFile(path, "AUTO", null);
                if (!sevenZipFile.isSupported()) {
                    return false;
                }
            } else {
                return false;
            }
        }

        try {
            // This instance is only used to test for encryption and check the typed password;
            // ArchiveOpenThread opens its own and this one is never stored.
            final ArchiveFile archive = ArchiveOpener.open(path, encoding, true);
            if (archive.isEncrypted()) {
                // Callers run this method on worker threads, so the password dialog is built and
                // shown through the UI thread.
                DeviceChecks.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final PasswordInputDialog dialog = new PasswordInputDialog(context, false, true);
                        dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.confirm_ok), 
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                String password = dialog.getPassword();
                                // A wrong password leaves the dialog open with a toast; a correct
                                // one is stored in the field so ArchiveOpenThread sets it on the
                                // archive before opening.
                                if (archive.checkPassword(password)) {
                                    ArchiveFileGridViewWrapper.this.password = password;
                                    dialog.dismiss();
                                    loadThread = new ArchiveOpenThread();
                                    loadThread.start();
                                } else {
                                    ToastUtils.show(context, R.string.msg_wrong_password, Toast.LENGTH_LONG);
                                }
                            }
                        });
                        dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.confirm_cancel), 
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialog.dismiss();
                                // Without a password the archive cannot be listed, so cancelling
                                // closes this whole view through the explorer activity.
                                FileExplorerActivity.getInstance().closeView(ArchiveFileGridViewWrapper.this);
                            }
                        });
                        dialog.show();
                    }
                });
            } else {
                loadThread = new ArchiveOpenThread();
                loadThread.start();
            }

        } catch (IOException e) {
            e.printStackTrace();
            // The open thread fails the same way and says so.
            return false;
        }

        return true;
    }

    @Override
    public void navigateTo(String path) {
        openPath(path, null);
    }

    @Override
    protected void openEntry(FileEntry entry, TypedMap extra) {
        // onItemClick does not use the position, so the -1 that indexOf returns for an unknown
        // entry has no effect.
        onItemClick(entry, null, entries.indexOf(entry));
    }

    /**
     * Within the archive already shown, only the listed directory changes and the refresh happens
     * at once; any other path tears down the current archive and reopens asynchronously.
     */
    public void openPath(String path, TypedMap data) {
        // Both paths are compared by PathUtils.getArchiveBasePath, so moving between folders of
        // one archive never reopens it.
        if (currentPath != null && PathUtils.getArchiveBasePath(currentPath).equals(PathUtils.getArchiveBasePath(path))) {
            currentPath = path;
            try {
                // The archive root is looked up as the inner path "/".
                String currentFileRelativePath = PathUtils.isArchiveRoot(path) ? "/":PathUtils.getPathInArchive(path);
                // Archive still opening: currentPath is updated but listing is left to the open
                // thread's refresh.
                if (archiveFile == null) {
                    return;
                }
                ArchiveEntryFile entryFile = archiveFile.getEntry(currentFileRelativePath);
                // An unknown inner path keeps the previous currentFile, so refresh lists that
                // directory and rebuilds currentPath from it.
                if (entryFile != null) {
                    this.currentFile = entryFile;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            refresh();
            if (callback != null) {
                callback.onLoaded(this, true);
            }
            return;
        }

        // Dropping the dialog makes the next click create one bound to the newly opened archive.
        if (extractDialog != null) {
            extractDialog = null;
        }
        currentPath = path;
        // Notified now while the loading message shows, and again from the open thread's finally
        // block.
        if (callback != null) {
            callback.onLoaded(this, true);
        }

        showMessage(getString(R.string.wait_loading_file));

        if (loadThread != null) {
            loadThread.cancel();
        }

        // The archive shown so far is cleaned up while archivePath still names it.
        if (archiveFile != null) {
            cleanup();
        }
        archivePath = path;
        
        final String archiveFilePath = PathUtils.getArchiveFilePath(archivePath);
        // The open runs off the UI thread because tryOpenArchive reads the archive file.
        new Thread(new Runnable(){

            @Override
            public void run() {

                if (tryOpenArchive(archiveFilePath)) {
                    return;
                }
                loadThread = new ArchiveOpenThread();
                loadThread.start();
            }
            
        }).start();

    }

    /**
     * Jumps to the entry with the given inner path and takes its absolute path as currentPath,
     * without refreshing; archiveFile must already be open. An unknown path changes nothing.
     */
    public void updateCurrentFile(String path) {
        try {
            File entryFile = archiveFile.getEntry(path);
            if (entryFile != null) {
                this.currentFile = entryFile;
                this.currentPath = entryFile.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the listener and reopens the archive; the listener receives this view once the
     * open operation is complete. The operation is asynchronous.
     */
    public void setOpenListener(ArchiveOpenListener listener) {
        // Follows the same teardown and reopen steps as openPath, reusing the archivePath that
        // openPath stored, but leaves currentPath and the callback alone until loading finishes.
        this.openListener = listener;

        showMessage(getString(R.string.wait_loading_file));

        if (loadThread != null) {
            loadThread.cancel();
        }

        if (archiveFile != null) {
            cleanup();
        }
        
        final String archiveFilePath = PathUtils.getArchiveFilePath(archivePath);
        new Thread(new Runnable(){

            @Override
            public void run() {

                if (tryOpenArchive(archiveFilePath)) {
                    return;
                }
                loadThread = new ArchiveOpenThread();
                loadThread.start();
            }
            
        }).start();
    }

    /**
     * Entry clicked callback handler
     */
    protected void onItemClick(FileEntry file, View v, int position) {
        // The casts rely on entries being CompressFileEntry objects wrapping ArchiveEntryFile
        // instances, as listCurrentFolder builds them.
        CompressFileEntry entry = (CompressFileEntry)file;
        File entryFile = entry.getFile();
        String path = entryFile.getPath();
        File extracted;
        // Directories are entered in place without extraction.
        if (entryFile.isDirectory()) {
            currentFile = entryFile;
            refresh();
            if (callback != null) {
                callback.onLoaded(this, true);
            }
        } else if (FileUtils.isArchiveFile(entryFile.getName())) {
            ToastUtils.show(context, context.getText(R.string.msg_can_not_open_nested_zip), Toast.LENGTH_SHORT);
        } else if ((extracted = extractedFiles.get(path)) != null) {
            openFileExternally(extracted.getAbsolutePath());
        } else {
            // The handler reads pendingPath when message 1 reports the extracted file.
            pendingPath = path;
            if (extractDialog == null) {
                extractDialog = new ArchivePasswordDialog(this, 
                        context, handler, archiveFile);
            }

            ArchiveEntryFile archiveFileEntry = (ArchiveEntryFile) entryFile;
            extractDialog.setEntryPath(pendingPath);
            extractDialog.setEntry(archiveFileEntry);

            // A password already accepted for the archive skips the prompt.
            if (password != null) {
                extractDialog.setPassword(password);
                if (DeviceChecks.isActivityAlive(context)) {
                    extractDialog.show();
                }
            } else {

                // Created once; OK passes the typed text to the extract dialog only and does not
                // store it in the password field.
                if (passwordDialog == null) {
                    passwordDialog = new PasswordInputDialog(context, false, true);
                    passwordDialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.confirm_ok), 
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            extractDialog.setPassword(passwordDialog.getPassword());
                            if (DeviceChecks.isActivityAlive(context)) {
                                extractDialog.show();
                            }
                            passwordDialog.dismiss();
                        }
                    });
                    passwordDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.confirm_cancel), 
                            new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            passwordDialog.dismiss();
                        }
                    });
                }

                // The prompt appears only for an encrypted entry when the extract dialog demands a
                // password or the prompt holds none yet; for example an encrypted entry with text
                // already typed and no demand from the dialog goes straight to extraction.
                if (archiveFileEntry.isEncrypted() && 
                        (extractDialog.isPasswordRequired() || !passwordDialog.hasPassword())) {
                    passwordDialog.show();
                } else if (DeviceChecks.isActivityAlive(context)) {
                    extractDialog.show();
                }

            }
        }
    }
    
    /**
     * Deletes the folder under AppConfig.TEMP_PATH named from the archive's normalized file path;
     * nothing happens before an archive is open.
     */
    private void clearTempDirectory() {
        if (archiveFile != null) {

            String fileName = PathUtils.toTempDirName(PathUtils.normalizePath(archiveFile.getFilePath()));
            FsPathUtils.deleteFile(FsPathUtils.getFile(AppConfig.TEMP_PATH + "/" + fileName));
        }
    }

    /**
     * The first call shows ExtractDialog; for an archive at /sdcard/docs/a.zip, mode 1 extracts
     * into /sdcard/docs and another mode other than 3 into /sdcard/docs/ plus the name
     * getNameWithoutExtension returns.
     */
    public void extractEntries(List<FileEntry> files, boolean toggleDelete) {
        selectedItems.clear();
        
        final String path = PathUtils.getArchiveFilePath(archivePath);
        if (reuseExtractSettings) {
            startExtraction(files, toggleDelete);
        } else {
            new ExtractDialog(context, true, path, encoding, null,
                    new ExtractDialog.ExtractListener() {
                @Override
                public void onResult(ExtractDialog dialog, ExtractDialog.ExtractOptions options) {
                    // Null options means the dialog was cancelled and nothing is extracted.
                    if (options != null) {
                        File file = new File(path);
                        reuseExtractSettings = options.askMore;
                        extractMode = options.mode;
                        if (3 == extractMode) {
                            extractPath = options.path;
                        } else {
                            if (1 == extractMode) {
                                extractPath = file.getParent();
                            } else {
                                extractPath = file.getParent() + "/" + FsPathUtils.getNameWithoutExtension(path);
                            }
                        }
                        startExtraction(files, toggleDelete);
                    }
                }
            }).show();
        }
    }
    
    /**
     * Runs one ArchiveCompressTask over the entries' paths with the current extractPath,
     * extractMode and password.
     */
    private void startExtraction(List<FileEntry> entries, boolean deleteOnZip) {
        final String archiveFilePath = PathUtils.getArchiveFilePath(archivePath);
        final List<String> extractList = new ArrayList<String>();
        for (int i = 0; i < entries.size(); i++) {
            extractList.add(entries.get(i).getPath());
        }

        ArchiveCompressTask extractTask = new ArchiveCompressTask(
                this, context, archiveFilePath, encoding,
                extractPath, password, extractList, deleteOnZip, true, extractMode, null);
        extractTask.setCallback(new ArchiveTaskCallback() {
            @Override
            public void onStart() {
                busy = true;
            }

            @Override
            public void onFinish() {
                busy = false;
                // cleanup skipped closeArchive while busy, so a view released during extraction
                // closes its archive here.
                if (isReleased()) {
                    ArchiveFileGridViewWrapper.this.closeArchive();
                }
            }
        });

        extractTask.start();
    }

    @Override
    public void onDestroy(){
        // Runs before the superclass teardown so the archive and temp files are released while the
        // fields are still set.
        cleanup();
        super.onDestroy();
    }
    
    /**
     * clearTempDirectory needs archiveFile to name the temp folder, so it runs before
     * closeArchive.
     */
    private void cleanup() {
        for (File file : extractedFiles.values()) {
            if (file.exists()) {
                file.delete();
            }
        }
        extractedFiles.clear();
        clearTempDirectory();
        
        Activity activity = getActivity();
        // Only the temp copy that the explorer was handed (CompressionActivity) is deleted.
        if(activity != null && activity.getIntent().getBooleanExtra("isTmpFile", false) && archivePath != null
                && PathUtils.getArchiveFilePath(archivePath).equals(activity.getIntent().getStringExtra("archive_file_name"))){
            String archiveFilePath = PathUtils.getArchiveFilePath(archivePath);
            if(archiveFilePath == null){
                return;
            }
            File zip = new File(archiveFilePath);
            zip.delete();
            // File.delete fails on a non-empty directory, so the parent folder is removed only if
            // the archive was its last file.
            zip.getParentFile().delete();
        }
        
        // While an extraction is running the task's onFinish closes the archive instead.
        if (!busy) {
            closeArchive();
        }
    }

    /**
     * Cancels pending work, releases, then closes; archiveFile keeps its reference afterwards.
     */
    protected void closeArchive() {
        if (archiveFile != null) {
            archiveFile.cancel();
            archiveFile.release();
            try {
                archiveFile.close();
            } catch (IOException ioexc) {
                ioexc.printStackTrace();
            }
        }
    }

    public void listCurrentFolder(boolean forceRefresh) {
        if (currentFile == null)
            return;

        // Paths inside the archive are appended to the archive path after a '*'
        if (currentFile == null || "/".equals(currentFile.getPath())) {
            currentPath = archivePath;
        } else {
            currentPath = archivePath + "*" + currentFile.getPath();
        }

        selectedItems.clear();
        
        ArrayList<FileEntry> list;
        File[] subFiles = currentFile.listFiles();
        list = new ArrayList<FileEntry>();
        for (File subFile : subFiles) {
            list.add(new CompressFileEntry(subFile));
        }

        showEntries(list);
        hideMessage();
    }

    public void refresh() {
        listCurrentFolder(false);
    }
    
    /**
     * Display entries in the view
     */
    protected void showEntries(List<FileEntry> entries) {
        hideMessage();
        setFileList(entries);

        if (entries.isEmpty()) {
            if (PathUtils.isRemotePath(getCurrentPath())) {
                if (PathUtils.isBluetoothPath(getCurrentPath())) {
                    showMessage(R.string.list_empty_bt);
                } else {
                    showMessage(R.string.list_empty);
                }
            } else if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                showMessage(R.string.sdcard_unmounted);
            } else {
                showMessage(R.string.folder_empty);
            }
        }
    }
    
    public String getCurrentPath() {
        return currentPath;
    }
    
    public File getCurrentFile() {
        return currentFile;
    }
    
    public ArchiveFile getArchiveFile() {
        return archiveFile;
    }

    /**
     * Unlike a plain getter, this moves the view up one level through navigateUp; null at the
     * archive root.
     */
    @Override
    public FileEntry getParentEntry() {
        if (currentFile == null || "/".equals(currentFile.getPath())) {
            return null;
        } else {
            return navigateUp();
        }
    }

    /**
     * Moves currentFile to its parent, relists, and returns the new directory wrapped as an entry;
     * null at the root.
     */
    public FileEntry navigateUp() {
        if (currentFile == null || "/".equals(currentFile.getPath())) {
            return null;
        }

        currentFile  = currentFile.getParentFile();
        refresh();

        if (callback != null) {
            callback.onLoaded(this, true);
        }

        return new CompressFileEntry(currentFile);
    }

    private void openFileExternally(String path) {
        Intent intent;

        try {
            // Media paths with file type -1 open in the app's own viewer instead of through an
            // intent.
            if (PathUtils.isMediaPath(path) && (FileUtils.getFileType(path) == -1)) {
                Activity activity = getActivity();
                if (activity != null) {
                    OpenFileUtils.openInternally(activity, path);
                }
                return;
            }
            intent = IntentResolver.getOpenIntent(context, path);

            if (intent == null) {
                ToastUtils.show(context, context.getText(R.string.app_type_error), Toast.LENGTH_SHORT);
                return;
            }

            if (FileUtils.shouldStartDirectly(path)) {
                activity.startActivity(intent);
            } else {
                // Clearing the component stops the intent from naming one specific app before
                // OpenFileUtils.openWithIntent handles it.
                intent.setComponent(null);
                Activity activity = getActivity();
                if (activity != null) {
                    OpenFileUtils.openWithIntent(activity, intent, path);
                }
            }
        } catch (Exception e) {
            // A missing handler app and any other failure both become toasts; the latter includes
            // the exception message.
            if (e instanceof ActivityNotFoundException) {
                ToastUtils.show(context, context.getText(R.string.app_type_error), Toast.LENGTH_SHORT);
            } else {
                ToastUtils.show(context, context.getText(R.string.msg_operation_exception) + e.getMessage(), Toast.LENGTH_SHORT);
            }
        }
    }
    
    /**
     * Opens archivePath's archive on its own thread; cancel only sets a flag, which run checks
     * between steps.
     */
    class ArchiveOpenThread extends Thread {
        
        boolean cancelled = false;
        
        @Override
        public void run() {
            // A null algorithm lets ArchiveOpener use its default handling.
            openArchive(PathUtils.getArchiveFilePath(archivePath), null);
        }
        
        private void openArchive(String path, String algorithm) {
            try {
                // The field is assigned as soon as the open succeeds, before the first cancelled
                // check.
                ArchiveFileGridViewWrapper.this.archiveFile = ArchiveOpener.open(path, encoding, true, algorithm);
                // Removes temp data left for this archive before it is listed again.
                clearTempDirectory();
                
                if (cancelled) {
                    return;
                }
                
                // Must precede open so encrypted entries can be read.
                if (password != null) {
                    archiveFile.setPassword(password);
                }
                archiveFile.open();
                if (cancelled) {
                    return;
                }
                currentFile = archiveFile.getRoot();

                if (cancelled) {
                    return;
                }
                // Message 0 makes the handler call refresh on the UI thread.
                handler.sendEmptyMessage(0);
            } catch (Throwable e) {
                Log.e("ArchiveFileGridViewWrapper", "Failed to open the archive file: " + path, e);
                if (cancelled) {
                    return;
                }
                // Known error tokens are mapped. A message with NOT_SUPPORTED_ENC_ALG but not the
                // _STRENGTH form retries with CryptoMode.SEVEN_ZIP when the plugin is present; the
                // exclusion sends _STRENGTH messages to the next branch instead.
                String msg = e.getMessage();
                if (msg != null) {
                    if (msg.contains("NOT_SUPPORTED_ENC_ALG") && !msg.contains("NOT_SUPPORTED_ENC_ALG_STRENGTH")) {
                        if (SevenZipSupport.isAvailable(null, SevenZipSupport.PLUGIN)) {
                            // The retry is a nested call with its own finally block, so the
                            // listener and callback are notified by both the retry and this call.
                            openArchive(path, CryptoMode.SEVEN_ZIP);
                            return;
                        } else {
                            msg = msg.replaceAll("NOT_SUPPORTED_ENC_ALG", getString(R.string.msg_not_supported_crypto_alg));
                        }
                    } else if (msg.contains("NOT_SUPPORTED_ENC_ALG_STRENGTH")) {
                        msg = msg.replaceAll("NOT_SUPPORTED_ENC_ALG_STRENGTH", getString(R.string.msg_not_supported_crypto_alg_strength));
                    } else if (msg.contains("not a WinZip AES")) {
                        if (SevenZipSupport.isAvailable(null, SevenZipSupport.PLUGIN)) {
                            openArchive(path, CryptoMode.SEVEN_ZIP);
                            return;
                        } else {
                            msg = getString(R.string.msg_not_supported_crypto_alg);
                        }
                    } else if (msg.contains("rarEncryptedException")) {
                        if (SevenZipSupport.isAvailable(null, SevenZipSupport.PLUGIN)) {
                            // tryOpenArchive is tried first so an encrypted RAR can prompt for a
                            // password; only if it declines is the 7-Zip mode retried.
                            if (tryOpenArchive(path)) {
                                return;
                            }
                            openArchive(path, CryptoMode.SEVEN_ZIP);
                            return;
                        } else {
                            msg = getString(R.string.msg_not_supported_crypto_alg);
                        }
                    } else if (msg.contains("Permission denied") && !PathUtils.isRootPath(path)) {
                        msg = getString(R.string.permission_denied_compress_decompress);
                    }
                }
                // The archive path is appended so the toast names the file; message 2 shows it and
                // hides the loading text.
                msg += ": " + path;
                handler.sendMessage(
                        handler.obtainMessage(2, msg));
            } finally {
                // Runs on success, on failure and on every early return after a cancelled check.
                DeviceChecks.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (openListener != null) {
                            openListener.onArchiveOpened(ArchiveFileGridViewWrapper.this);
                        }
                        if (callback != null) {
                            callback.onLoaded(ArchiveFileGridViewWrapper.this, true);
                        }
                    }
                });
            }
        }
        
        /**
         * Does not interrupt the thread; it only makes the following cancelled checks return.
         */
        protected void cancel() {
            cancelled = true;
        }
    }
    

}
