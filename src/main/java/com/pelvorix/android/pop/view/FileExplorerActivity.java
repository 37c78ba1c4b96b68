package com.pelvorix.android.pop.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import app.common.ActionMenuItem;
import app.common.BaseActivity;
import app.common.FileContext;
import app.common.HomePage;
import app.common.HomeStorageList;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppConfig2;
import com.pelvorix.android.pop.AppSettings2;
import com.pelvorix.android.pop.view.utils.OpenFileUtils;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.addressbar.AdvancedAddressBar;
import com.pelvorix.android.ui.dialog.SortDialog;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.view.ArchiveFileGridViewWrapper;
import com.pelvorix.android.view.BaseExplorerView;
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

    private static FileExplorerActivity instance;
    private static FileExplorerActivity activeInstance;

    public final List<BaseExplorerView> explorerViews = new ArrayList<>();
    private FrameLayout contentView;
    private AdvancedAddressBar addressBar;
    private HomeStorageList.StorageListCallback storageListCallback;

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
        openArchiveExtra(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openArchiveExtra(intent);
    }

    /** An archive handed over by CompressionActivity opens on its own page. */
    private void openArchiveExtra(Intent intent) {
        String archive = intent.getStringExtra("archive_file_name");
        if (archive != null) {
            openPath(PathUtils.ARCHIVE_SCHEME + archive);
        }
    }

    @Override
    protected void addMenuItems(List<ActionMenuItem> items) {
        items.add(new ActionMenuItem(0, R.string.action_sort)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        showSortDialog();
                        return true;
                    }
                }));
        if (getCurrentView() instanceof ArchiveFileGridViewWrapper) {
            items.add(new ActionMenuItem(0, R.string.action_extract)
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // No entries named: the whole archive.
                            ((ArchiveFileGridViewWrapper) getCurrentView()).extractEntries(new ArrayList<FileEntry>(), false);
                            return true;
                        }
                    }));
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
        if (FileSystemManager.isCategoryPath(path)) {
            return new BaseExplorerView(this, fileContext, this);
        }
        if (PathUtils.isLocalPath(path)) {
            return new LocalPathView(this, fileContext, this);
        }
        if (PathUtils.isArchivePath(path)) {
            return new ArchiveFileGridViewWrapper(this, fileContext, this);
        }
        return null;
    }

    private void showView(BaseExplorerView view) {
        contentView.removeAllViews();
        contentView.addView(view.getView());
        view.onShow();
        refreshToolbar(false);
        invalidateOptionsMenu();
    }

    /** Drops a page, e.g. an archive whose password was not given, and shows the one on top. */
    public void closeView(BaseExplorerView view) {
        if (explorerViews.remove(view)) {
            view.onDestroy();
            showView(getCurrentView());
            getCurrentView().onEnableChanged(true);
        }
    }

    public void openFile(String name, String path) {
        StatisticsManager.getInstance().onEvent("file_open", name);
        if (FileUtils.isSupportedArchive(path)) {
            openPath(PathUtils.ARCHIVE_SCHEME + path);
            return;
        }
        OpenFileUtils.openInternally(this, path);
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
        BaseExplorerView view = getCurrentView();
        String path = view == null ? null : view.getPath();
        if (path == null || HOME_PATH.equals(path)) {
            setTitle(R.string.app_name);
            addressBar.setVisibility(View.GONE);
        } else if (FileSystemManager.isCategoryPath(path)) {
            setTitle(getCategoryTitle(path));
            addressBar.setVisibility(View.GONE);
        } else if (PathUtils.isArchivePath(path)) {
            // The archive's name and the folder inside it.
            String inner = PathUtils.isArchiveRoot(path) ? "" : PathUtils.getPathInArchive(path);
            setTitle(PathUtils.getFileName(PathUtils.getArchiveFilePath(path)) + inner);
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
            default:
                return R.string.category_apk;
        }
    }

    @Override
    public void onBackPressed() {
        BaseExplorerView current = getCurrentView();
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
