package com.pelvorix.android.pop.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.common.ActionMenuItem;
import app.common.BaseActivity;
import app.common.DownloadTask;
import app.common.FileContext;
import app.common.FileTaskLauncher;
import app.common.HistoryManager;
import app.common.HomePage;
import app.common.HomeStorageList;
import app.common.TaskListener;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppConfig2;
import com.pelvorix.android.pop.AppSettings2;
import com.pelvorix.android.pop.app.HideListActivity;
import com.pelvorix.android.pop.app.filetransfer.FileTransferSettingActivity;
import com.pelvorix.android.pop.utils.FileEncryptor;
import com.pelvorix.android.pop.utils.FileOperationUtils;
import com.pelvorix.android.pop.utils.HiddenFileManager;
import com.pelvorix.android.pop.view.utils.OpenFileUtils;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.addressbar.AdvancedAddressBar;
import com.pelvorix.android.ui.dialog.EncryptPasswordDialog;
import com.pelvorix.android.ui.dialog.PropertyDialog;
import com.pelvorix.android.ui.dialog.SortDialog;
import com.pelvorix.android.util.DeviceChecks;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.TaskScheduler;
import com.pelvorix.android.view.BaseExplorerView;
import com.pelvorix.android.view.FileSendView;
import com.pelvorix.android.view.LocalPathView;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileSystemManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a toolbar and address bar over the current page. Pages are kept as a stack, so
 * back goes up inside a folder page first, then to the page before.
 */
public class FileExplorerActivity extends BaseActivity implements BaseExplorerView.ViewCallback {

    public static final String HOME_PATH = "#home_page#";
    private static final int REQUEST_HIDE_LIST = 1;

    public interface SelectionObserver {
        void onChanged(List<FileEntry> selected);
    }

    private static FileExplorerActivity instance;
    private static FileExplorerActivity activeInstance;

    public final List<BaseExplorerView> explorerViews = new ArrayList<>();
    private FrameLayout contentView;
    private AdvancedAddressBar addressBar;
    private HomeStorageList.StorageListCallback storageListCallback;
    private List<FileEntry> selection = new ArrayList<>();
    /** Files chosen for Copy or Move, waiting for Paste. */
    private List<FileEntry> clipboard;
    private boolean clipboardCopy;

    public final SelectionObserver selectionObserver = new SelectionObserver() {
        @Override
        public void onChanged(List<FileEntry> selected) {
            selection = selected;
            refreshToolbar(true);
        }
    };

    /** Reloads the current page once a task ends. */
    private final TaskListener refreshWhenDone = new TaskListener() {
        @Override
        public void onTaskStatusChange(DownloadTask task, int oldStatus, int newStatus) {
            if (newStatus == DownloadTask.STATUS_FINISHED || newStatus == DownloadTask.STATUS_STOPPED) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        }
    };

    private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (storageListCallback == null || intent.getData() == null) {
                return;
            }
            ArrayList<String> paths = new ArrayList<>();
            if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
                paths.addAll(PathUtils.getStoragePaths());
                storageListCallback.onPathsUpdated(paths, true);
            } else {
                // HomeStorageList drops the tiles of the paths it is given here.
                paths.add(intent.getData().getPath());
                storageListCallback.onPathsAdded(paths);
            }
        }
    };

    /** The explorer that was created last, or null. */
    public static FileExplorerActivity getInstance() {
        return instance;
    }

    /** The explorer in the foreground, or null. */
    public static FileExplorerActivity getActiveInstance() {
        return activeInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_file_explorer);
        contentView = findViewById(R.id.content_frame);
        addressBar = findViewById(R.id.address_bar);
        addressBar.setOnAddressBarClickListener(new AdvancedAddressBar.OnAddressBarClickListener() {
            @Override
            public void onAddressClick(View view, int index, int count) {
                BaseExplorerView current = getCurrentView();
                String path = current.getPath();
                // Each segment after the storage's own goes one folder down from it.
                for (int i = count - 1; i > index; i--) {
                    path = new File(path).getParent();
                }
                current.navigateTo(path);
            }
        });
        if (savedInstanceState == null) {
            AppSettings2.getInstance().increaseLaunchCount();
            StatisticsManager.getInstance().onEvent("explorer_open", getIntent().getStringExtra("splash"));
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addDataScheme("file");
        registerReceiver(mediaReceiver, filter);
        openPath(HOME_PATH);
    }

    @Override
    protected void addMenuItems(List<ActionMenuItem> items) {
        BaseExplorerView view = getCurrentView();
        if (view != null && view.isSelectionMode()) {
            addMenuItem(items, R.string.action_select_all);
            if (!selection.isEmpty()) {
                addMenuItem(items, R.string.action_copy);
                addMenuItem(items, R.string.action_move);
                addMenuItem(items, R.string.action_delete);
                addMenuItem(items, R.string.action_hide);
                addMenuItem(items, R.string.action_encrypt);
                addMenuItem(items, R.string.property_title);
            }
            if (!selection.isEmpty() && view instanceof FileSendView) {
                addMenuItem(items, R.string.sender_remove_history);
            }
            return;
        }
        if (clipboard != null && PathUtils.isLocalPath(getCurrentPath())) {
            addMenuItem(items, R.string.action_paste);
            addMenuItem(items, R.string.confirm_cancel);
        }
        addMenuItem(items, R.string.action_sort);
        addMenuItem(items, R.string.location_hidelist);
        addMenuItem(items, R.string.location_recycle_bin);
        addMenuItem(items, R.string.sender_title);
        if (view instanceof FileSendView) {
            addMenuItem(items, R.string.sender_setting_title);
        }
    }

    private void addMenuItem(List<ActionMenuItem> items, final int titleRes) {
        items.add(new ActionMenuItem(0, titleRes)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        onAction(titleRes);
                        return true;
                    }
                }));
    }

    private void onAction(int action) {
        BaseExplorerView view = getCurrentView();
        List<FileEntry> files = selection;
        if (action == R.string.action_select_all) {
            view.selectAll();
        } else if (action == R.string.action_copy || action == R.string.action_move) {
            clipboard = files;
            clipboardCopy = action == R.string.action_copy;
            view.clearSelection();
            Toast.makeText(this, R.string.paste_hint, Toast.LENGTH_SHORT).show();
        } else if (action == R.string.action_paste) {
            FileOperationUtils.copyFiles(this, clipboard, FileSystemManager.getFileEntry(getCurrentPath()),
                    clipboardCopy, true, refreshWhenDone, true);
            clipboard = null;
            invalidateOptionsMenu();
        } else if (action == R.string.confirm_cancel) {
            clipboard = null;
            invalidateOptionsMenu();
        } else if (action == R.string.action_delete) {
            view.clearSelection();
            FileTaskLauncher.recycle(this, files, refreshWhenDone);
        } else if (action == R.string.action_hide) {
            for (FileEntry file : files) {
                HiddenFileManager.hide(file.getPath());
            }
            HiddenFileManager.save();
            view.clearSelection();
            refresh();
        } else if (action == R.string.action_encrypt) {
            view.clearSelection();
            showEncryptDialog(files);
        } else if (action == R.string.property_title) {
            new PropertyDialog(this, files, getString(R.string.property_multiple, files.size())).showDialog();
        } else if (action == R.string.action_sort) {
            showSortDialog();
        } else if (action == R.string.location_hidelist) {
            startActivityForResult(new Intent(this, HideListActivity.class), REQUEST_HIDE_LIST);
        } else if (action == R.string.location_recycle_bin) {
            openPath(PathUtils.RECYCLE_SCHEME);
        } else if (action == R.string.sender_title) {
            openPath(PathUtils.FILE_SEND_SCHEME);
        } else if (action == R.string.sender_setting_title) {
            startActivity(new Intent(this, FileTransferSettingActivity.class));
        } else if (action == R.string.sender_remove_history) {
            removeFromHistory((FileSendView) view, files);
        }
    }

    /** Drops the files from the transfer history, not from the storage. */
    private void removeFromHistory(FileSendView view, List<FileEntry> files) {
        view.removeSelectedItems();
        view.clearSelection();
        List<String> paths = new ArrayList<>();
        for (FileEntry file : files) {
            paths.add(file.getPath());
        }
        HistoryManager.getInstance().removeRecords(paths);
    }

    public void enterSelectionMode() {
        getCurrentView().setSelectionMode(true);
    }

    private void showEncryptDialog(final List<FileEntry> files) {
        new EncryptPasswordDialog(this, true) {
            @Override
            protected void onPositiveClick() {
                final String password = getPassword();
                final boolean encryptName = isEncryptFilename();
                dismiss();
                runCrypto(new Runnable() {
                    @Override
                    public void run() {
                        for (FileEntry file : files) {
                            if (!file.getFileType().isDir()) {
                                try {
                                    FileEncryptor.encrypt(new File(file.getAbsolutePath()), password, encryptName);
                                } catch (Exception e) {
                                    toast(FileExplorerActivity.this.getString(R.string.encrypt_failed, file.getName()));
                                }
                            }
                        }
                    }
                });
            }

            @Override
            protected void onNegativeClick() {
                dismiss();
            }
        }.show();
    }

    private void showDecryptDialog(final String path) {
        new EncryptPasswordDialog(this, false) {
            @Override
            protected void onPositiveClick() {
                final String password = getPassword();
                final EncryptPasswordDialog dialog = this;
                runCrypto(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FileEncryptor.decrypt(new File(path), password);
                            dialog.dismiss();
                        } catch (FileEncryptor.WrongPasswordException e) {
                            toast(FileExplorerActivity.this.getString(R.string.password_wrong));
                        } catch (Exception e) {
                            toast(FileExplorerActivity.this.getString(R.string.decrypt_failed));
                        }
                    }
                });
            }

            @Override
            protected void onNegativeClick() {
                dismiss();
            }
        }.show();
    }

    /** Runs the work off the main thread, then reloads the page. */
    private void runCrypto(final Runnable work) {
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                work.run();
                DeviceChecks.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        });
    }

    private void toast(final String message) {
        DeviceChecks.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FileExplorerActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_HIDE_LIST && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("path");
            openPath(data.getBooleanExtra("isDir", false) ? path : new File(path).getParent());
        } else if (requestCode == REQUEST_HIDE_LIST) {
            refresh();
        }
    }

    public void post(Runnable runnable) {
        contentView.post(runnable);
    }

    public void refresh() {
        BaseExplorerView view = getCurrentView();
        if (view != null) {
            view.refresh(true);
        }
    }

    private void showSortDialog() {
        final SortDialog dialog = new SortDialog(this);
        dialog.setOnSortListener(new SortDialog.OnSortSelectedListener() {
            @Override
            public void onSelected(int sort) {
                dialog.dismiss();
                getCurrentView().refresh(true);
            }
        });
        dialog.show();
    }

    public void openPath(String path) {
        BaseExplorerView view = createView(path);
        if (view == null) {
            return;
        }
        BaseExplorerView previous = getCurrentView();
        if (previous != null) {
            if (previous.isSelectionMode()) {
                previous.clearSelection();
            }
            previous.onEnableChanged(false);
        }
        explorerViews.add(view);
        showView(view);
        view.navigateTo(path);
    }

    /** The page for a path, chosen by its scheme; null when no page shows that path. */
    protected BaseExplorerView createView(String path) {
        FileContext fileContext = new FileContext();
        if (HOME_PATH.equals(path)) {
            return new HomePage(this, fileContext, this);
        }
        if (FileSystemManager.isCategoryPath(path) || PathUtils.RECYCLE_SCHEME.equals(path)) {
            return new BaseExplorerView(this, fileContext, this);
        }
        if (PathUtils.isLocalPath(path)) {
            return new LocalPathView(this, fileContext, this);
        }
        if (PathUtils.isFileSendRoot(path)) {
            return new FileSendView(this, fileContext, this);
        }
        return null;
    }

    private void showView(BaseExplorerView view) {
        contentView.removeAllViews();
        contentView.addView(view.getView());
        view.onShow();
        refreshToolbar(false);
    }

    public void openFile(String name, String path) {
        StatisticsManager.getInstance().onEvent("file_open", name);
        if (name.endsWith(FileEncryptor.EXTENSION)) {
            showDecryptDialog(path);
        } else {
            OpenFileUtils.openInternally(this, path);
        }
    }

    public void openFolder(String path) {
        openPath(path);
    }

    public void resetToolbar() {
        refreshToolbar(false);
    }

    public BaseExplorerView getCurrentView() {
        return explorerViews.isEmpty() ? null : explorerViews.get(explorerViews.size() - 1);
    }

    public String getCurrentPath() {
        BaseExplorerView view = getCurrentView();
        return view == null ? null : view.getPath();
    }

    public void setStorageListCallback(HomeStorageList.StorageListCallback callback) {
        this.storageListCallback = callback;
    }

    @Override
    public void onLoaded(BaseExplorerView view, boolean success) {
        if (view == getCurrentView()) {
            refreshToolbar(false);
        }
    }

    /** Shows the current page's title and, for a folder, its path in the address bar. */
    public void refreshToolbar(boolean selection) {
        invalidateOptionsMenu();
        BaseExplorerView view = getCurrentView();
        String path = view == null ? null : view.getPath();
        if (view != null && view.isSelectionMode()) {
            setTitle(getString(R.string.selected_count, this.selection.size()));
        } else if (path == null || HOME_PATH.equals(path)) {
            setTitle(R.string.app_name);
            addressBar.setVisibility(View.GONE);
        } else if (FileSystemManager.isCategoryPath(path) || PathUtils.RECYCLE_SCHEME.equals(path)) {
            setTitle(getCategoryTitle(path));
            addressBar.setVisibility(View.GONE);
        } else if (path.startsWith(PathUtils.FILE_SEND_SCHEME)) {
            // The sender page has its own address bar.
            setTitle(R.string.sender_title);
            addressBar.setVisibility(View.GONE);
        } else {
            String root = getStorageRoot(path);
            List<String> names = new ArrayList<>();
            names.add(AppConfig2.getStorageName(root));
            String rest = path.substring(root.length());
            for (String name : rest.split("/")) {
                if (!name.isEmpty()) {
                    names.add(name);
                }
            }
            setTitle(names.get(names.size() - 1));
            addressBar.setDisplayPaths(names.toArray(new String[0]));
            addressBar.setVisibility(View.VISIBLE);
        }
    }

    private static String getStorageRoot(String path) {
        for (String root : PathUtils.getStoragePaths()) {
            if (PathUtils.isSamePath(root, path) || path.startsWith(root + "/")) {
                return root;
            }
        }
        return "/";
    }

    private int getCategoryTitle(String path) {
        switch (path) {
            case "pic://":
                return R.string.category_pic;
            case "music://":
                return R.string.category_music;
            case "video://":
                return R.string.category_video;
            case "book://":
                return R.string.category_book;
            case PathUtils.RECYCLE_SCHEME:
                return R.string.location_recycle_bin;
            default:
                return R.string.category_apk;
        }
    }

    @Override
    public void onBackPressed() {
        BaseExplorerView current = getCurrentView();
        if (current != null && current.isSelectionMode()) {
            current.clearSelection();
            return;
        }
        if (current != null && current.getParentEntry() != null) {
            return;
        }
        if (explorerViews.size() > 1) {
            explorerViews.remove(explorerViews.size() - 1).onDestroy();
            showView(getCurrentView());
            getCurrentView().onEnableChanged(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (BaseExplorerView view : explorerViews) {
            view.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        activeInstance = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (activeInstance == this) {
            activeInstance = null;
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mediaReceiver);
        for (BaseExplorerView view : explorerViews) {
            view.onDestroy();
        }
        explorerViews.clear();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
