/*
 * The main explorer screen. It keeps a WindowListManager of windows, each holding a stack of
 * pages. openPath asks createView for the page class that fits a path, pushes the page on the
 * current window, and showView puts its view alone into contentView. Pages report their selection
 * through selectionObserver, which drives refreshToolbar and the menu built in addMenuItems; every
 * menu item goes to onAction by its title resource. File work started here ends with a reload of
 * the top page: paste through FileOperationUtils, delete, hide, encrypt and decrypt. Static fields
 * give out the last created explorer and the one in the foreground.
 */
package com.pelvorix.android.pop.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.common.ActionMenuItem;
import app.common.ActivityTipPopup;
import app.common.AnalysisHelper;
import app.common.AutoBackupManager;
import app.common.BaseActivity;
import app.common.DownloadTask;
import app.common.FeedbackDialog;
import app.common.FileContext;
import app.common.FileTaskLauncher;
import app.common.HistoryManager;
import app.common.HomePage;
import app.common.HomeStorageList;
import app.common.PlayTarget;
import app.common.TaskListener;
import app.common.WindowItem;
import app.common.WindowListManager;
import app.common.PremiumHelper;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.AppSettings2;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.pop.app.GestureManageActivity;
import com.pelvorix.android.pop.app.FileSaveToActivity;
import com.pelvorix.android.pop.app.HideListActivity;
import com.pelvorix.android.pop.app.PopPreferenceActivity;
import com.pelvorix.android.pop.app.unlock.UnlockActivity;
import com.pelvorix.android.pop.app.filetransfer.FileTransferSettingActivity;
import com.pelvorix.android.pop.utils.FileEncryptor;
import com.pelvorix.android.pop.utils.FileOperationUtils;
import com.pelvorix.android.pop.utils.HiddenFileManager;
import com.pelvorix.android.pop.view.utils.AppCategoryUtils;
import com.pelvorix.android.pop.view.utils.OpenFileUtils;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.ui.addressbar.AdvancedAddressBar;
import com.pelvorix.android.ui.dialog.DiskAnalyzerPromoter;
import com.pelvorix.android.ui.autobackup.activity.AutoBackupActivity;
import com.pelvorix.android.ui.dialog.EncryptPasswordDialog;
import com.pelvorix.android.ui.dialog.LoadingDialog;
import com.pelvorix.android.ui.dialog.PropertyDialog;
import com.pelvorix.android.ui.dialog.SortDialog;
import com.pelvorix.android.ui.dialog.UpdateDialog;
import com.pelvorix.android.ui.drag.DragActionZone;
import com.pelvorix.android.ui.drag.DragController;
import com.pelvorix.android.ui.drag.DragLayer;
import com.pelvorix.android.ui.drag.DragObject;
import com.pelvorix.android.ui.drag.DragWindowView;
import com.pelvorix.android.ui.navigation.MultiWindowManager;
import com.pelvorix.android.ui.dialog.WhatsNewDialog;
import com.pelvorix.android.ui.dlna.dialog.ChooseDeviceDialog;
import com.pelvorix.android.ui.guesture.GestureEntry;
import com.pelvorix.android.ui.guesture.GestureState;
import com.pelvorix.android.ui.topclassify.TopClassifyManager;
import com.pelvorix.android.util.DefaultEncodings;
import com.pelvorix.android.util.DeviceChecks;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.TaskScheduler;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.view.AnalysisPage;
import com.pelvorix.android.view.AppCategoryView;
import com.pelvorix.android.view.BaseExplorerView;
import com.pelvorix.android.view.FinderFloatingView;
import com.pelvorix.android.view.FileSendView;
import com.pelvorix.android.view.LocalPathView;
import com.pelvorix.android.view.PopMenuHelper;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.android.view.LogPage;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.view.ArchiveFileGridViewWrapper;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.FinderEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a toolbar and address bar over the current page. Pages are kept as a stack, so
 * back goes up inside a folder page first, then to the page before.
 */
public class FileExplorerActivity extends BaseActivity implements BaseExplorerView.ViewCallback {

    /**
     * A marker, not a file path: createView maps it to HomePage, and refreshToolbar shows the app
     * name with no address bar.
     */
    public static final String HOME_PATH = "#home_page#";
    /**
     * Matched as a whole by createView; logIntent puts it into the "path" extra.
     */
    public static final String LOG_PATH = "log://";

    /**
     * Request codes told apart in onActivityResult.
     */
    private static final int REQUEST_HIDE_LIST = 1;
    private static final int REQUEST_GESTURE = 2;
    private static final int REQUEST_SAVE_AS = 3;
    /** The text file that "Save as" copies. */
    private String saveAsSource;

    public interface SelectionObserver {
        void onChanged(List<FileEntry> selected);
    }

    /**
     * Set in onCreate and cleared in onDestroy only by the same instance, so a newer explorer
     * keeps its place.
     */
    private static FileExplorerActivity instance;
    /**
     * Set in onResume; onPause clears it only while it still points here.
     */
    private static FileExplorerActivity activeInstance;

    /** The page showing in each window, by window index. */
    public final List<BaseExplorerView> explorerViews = new ArrayList<>();
    private final WindowListManager windows = new WindowListManager();
    /**
     * Holds only the view of the page on show; showView removes everything else first.
     */
    private FrameLayout contentView;
    private AdvancedAddressBar addressBar;
    private MultiWindowManager multiWindowManager;
    private DragController dragController;
    private GestureEntry gestureEntry;
    private TopClassifyManager classifyManager;
    private View dragBar;
    /**
     * Static, so a change flagged while no explorer is in front still reloads the next one that
     * resumes.
     */
    private static boolean localChanged;
    private HomeStorageList.StorageListCallback storageListCallback;
    /**
     * Starts empty so the menu can test isEmpty before any page reports.
     */
    private List<FileEntry> selection = new ArrayList<>();
    /** Files chosen for Copy or Move, waiting for Paste. */
    private List<FileEntry> clipboard;
    /**
     * True for Copy and false for Move; paste reads it together with clipboard.
     */
    private boolean clipboardCopy;
    private final ActivityTipPopup tipPopup = new ActivityTipPopup();

    public final SelectionObserver selectionObserver = new SelectionObserver() {
        @Override
        public void onChanged(List<FileEntry> selected) {
            // The page's list is kept as given, not copied, and refreshToolbar(true) redraws the
            // title and the menu.
            selection = selected;
            refreshToolbar(true);
        }
    };

    /** Reloads the current page once a task ends. */
    private final TaskListener refreshWhenDone = new TaskListener() {
        @Override
        public void onTaskStatusChange(DownloadTask task, int oldStatus, int newStatus) {
            // Finished and stopped tasks both reload, since a stopped task may already have
            // changed some files.
            if (newStatus == DownloadTask.STATUS_FINISHED || newStatus == DownloadTask.STATUS_STOPPED) {
                // post runs the reload on the main thread through contentView's queue.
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
            // Broadcasts that come before a HomeStorageList registers, or that have no data URI,
            // are ignored.
            if (storageListCallback == null || intent.getData() == null) {
                return;
            }
            ArrayList<String> paths = new ArrayList<>();
            // A mount sends every storage path again with true; an unmount or a removal sends only
            // the path of that volume.
            if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
                paths.addAll(PathUtils.getStoragePaths());
                storageListCallback.onPathsUpdated(paths, true);
            } else {
                // HomeStorageList drops the tiles of the paths it is given here.
                paths.add(intent.getData().getPath());
                storageListCallback.onPathsRemoved(paths);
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
        // Set before the windows below are opened.
        instance = this;
        setContentView(R.layout.activity_file_explorer);
        contentView = findViewById(R.id.content_frame);
        addressBar = findViewById(R.id.address_bar);
        addressBar.setOnAddressBarClickListener(new AdvancedAddressBar.OnAddressBarClickListener() {
            @Override
            public void onAddressClick(View view, int index, int count) {
                BaseExplorerView current = getCurrentView();
                // Example: on /storage/emulated/0/DCIM/Camera the bar has three segments; tapping
                // index 1 runs the loop once, for i = 2, and opens /storage/emulated/0/DCIM.
                String path = current.getPath();
                // Each segment after the storage's own goes one folder down from it.
                for (int i = count - 1; i > index; i--) {
                    path = new File(path).getParent();
                }
                current.navigateTo(path);
            }
        });
        // savedInstanceState is null only on a fresh start, so recreate() in reload does not count
        // another launch or show these dialogs again.
        if (savedInstanceState == null) {
            AppSettings2.getInstance().increaseLaunchCount();
            StatisticsManager.getInstance().onEvent("explorer_open", getIntent().getStringExtra("splash"));
            if (AppVersion.isUpgraded()) {
                new WhatsNewDialog(this).showIfNeeded(this, UpdateMessageProvider.getMessage());
            }
            AutoBackupManager.getInstance().triggerBackup(1, false);
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // The media broadcasts carry file: URIs, and a filter without a data scheme would match
        // none of them; the receiver is unregistered in onDestroy.
        filter.addDataScheme("file");
        registerReceiver(mediaReceiver, filter);
        windows.clear();
        multiWindowManager = new MultiWindowManager(this, new Handler());
        // The explorer_root view must be a DragLayer, or this cast fails.
        dragController = new DragController((DragLayer) getContentView());
        // A static flag set from the settings each time an explorer is created.
        GestureState.enabled = AppSettings.getInstance().isGestureEnabled();
        gestureEntry = new GestureEntry(this);
        ((ViewGroup) getContentView()).addView(gestureEntry);
        // Window 0 is always the home page. The saved window paths follow up to MAX_WINDOWS,
        // counting the home window, and a path that no page can show adds no window.
        openWindow(HOME_PATH);
        for (Object path : AppSettings.getInstance().getWindowPaths()) {
            if (windows.getCount() < WindowListManager.MAX_WINDOWS) {
                openWindow((String) path);
            }
        }
        // openWindow left the last window current, so this goes back to the home window.
        switchWindow(0);
        // A path or archive named by the intent opens as a page on top of the home window.
        openIntentPath(getIntent());
        openArchiveExtra(getIntent());
    }

    /** The category cells shown in the header over the sender's category grids. */
    public TopClassifyManager getClassifyManager() {
        if (classifyManager == null) {
            // Made on first use and then kept.
            classifyManager = new TopClassifyManager("sender", this, null);
        }
        return classifyManager;
    }

    public WindowListManager getWindowListManager() {
        return windows;
    }

    /** Opens a new window on the path and shows it. */
    public void openWindow(String path) {
        // Example: with two windows and window 0 current, the new item becomes index 2; if
        // openPath adds no page to it, index 2 is removed and window 0 is current again.
        int previous = windows.getCurrentIndex();
        windows.add(new WindowItem());
        windows.setCurrentIndex(windows.getCount() - 1);
        openPath(path);
        if (windows.getCurrentItem().pages.isEmpty()) {
            // No page shows this path.
            windows.remove(windows.getCount() - 1);
            windows.setCurrentIndex(previous);
        }
    }

    public void switchWindow(int index) {
        BaseExplorerView previous = getCurrentView();
        // A selection is not kept in a window that is left.
        if (previous != null && previous.isSelectionMode()) {
            previous.clearSelection();
        }
        windows.setCurrentIndex(index);
        showView(getCurrentView());
    }

    /** Closes a window with its pages; the last window is never closed. */
    public void closeWindow(int index) {
        // At least one window always stays open.
        if (windows.getCount() <= 1) {
            return;
        }
        // remove returns the closed window, so its pages can be destroyed.
        for (BaseExplorerView page : windows.remove(index).pages) {
            page.onDestroy();
        }
        // Shows whichever window WindowListManager reports as current after the removal.
        switchWindow(windows.getCurrentIndex());
    }

    /** A small picture of what a window shows. */
    public Bitmap getWindowSnapshot(int index) {
        BaseExplorerView page = windows.getItem(index).getTopPage();
        View view = page == null ? null : page.getView();
        // Falls back to 480 x 800 while the content frame is not laid out yet.
        int width = contentView.getWidth() > 0 ? contentView.getWidth() : 480;
        int height = contentView.getHeight() > 0 ? contentView.getHeight() : 800;
        if (view == null) {
            return null;
        }
        // A page that was never shown has no size, so it is measured and laid out at the frame
        // size before drawing.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        // A third of each side: a 1080 x 1920 frame gives a 360 x 640 bitmap, 921,600 bytes at
        // four bytes per pixel, and the canvas scale fits the full view into it.
        Bitmap bitmap = Bitmap.createBitmap(width / 3, height / 3, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1 / 3f, 1 / 3f);
        view.draw(canvas);
        return bitmap;
    }

    /** Keeps explorerViews on the page each window shows. */
    private void syncExplorerViews() {
        // One entry per window, that window's top page, at the window's index; it is rebuilt under
        // its own lock, so code that takes the lock never sees it half filled.
        synchronized (explorerViews) {
            explorerViews.clear();
            for (int i = 0; i < windows.getCount(); i++) {
                explorerViews.add(windows.getItem(i).getTopPage());
            }
        }
    }

    /** An intent that opens the log page, told where it was opened from. */
    public static Intent logIntent(Context context, String input) {
        // CLEAR_TOP with SINGLE_TOP hands the intent to a running explorer's onNewIntent instead
        // of starting a second one; NEW_TASK lets a context that is not an activity start it.
        return new Intent(context, FileExplorerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("path", LOG_PATH).putExtra("input", input).putExtra("showSetting", true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this intent from now on.
        setIntent(intent);
        openIntentPath(intent);
        openArchiveExtra(intent);
    }

    /** Opens the page an intent names (see logIntent) with the parameters it carries. */
    private void openIntentPath(Intent intent) {
        String path = intent.getStringExtra("path");
        if (path != null) {
            TypedMap params = new TypedMap();
            params.put("input", intent.getStringExtra("input"));
            params.put("showSetting", intent.getBooleanExtra("showSetting", false));
            // Pages opened from an intent always get showAd true; showSetting stays false unless
            // the intent sets it.
            params.put("showAd", true);
            openPath(path, params);
        }
    }

    /** An archive handed over by CompressionActivity opens on its own page. */
    private void openArchiveExtra(Intent intent) {
        String archive = intent.getStringExtra("archive_file_name");
        if (archive != null) {
            // ARCHIVE_SCHEME followed by the archive's path makes createView choose the archive
            // page.
            openPath(PathUtils.ARCHIVE_SCHEME + archive);
        }
    }

    @Override
    protected void addMenuItems(List<ActionMenuItem> items) {
        BaseExplorerView view = getCurrentView();
        // Items for the page type come first, then either the selection items or the general list,
        // never both.
        if (view instanceof LogPage) {
            addMenuItem(items, R.string.log_clear);
        }
        if (view instanceof ArchiveFileGridViewWrapper) {
            addMenuItem(items, R.string.action_extract);
        }
        if (view != null && view.isSelectionMode()) {
            addMenuItem(items, R.string.action_select_all);
            // Archive entries are not files on the storage.
            if (!selection.isEmpty() && !(view instanceof ArchiveFileGridViewWrapper)) {
                addMenuItem(items, R.string.action_copy);
                addMenuItem(items, R.string.action_move);
                addMenuItem(items, R.string.action_delete);
                addMenuItem(items, R.string.action_hide);
                addMenuItem(items, R.string.action_encrypt);
                addMenuItem(items, R.string.property_title);
                // Remote play needs exactly one entry whose name PlayTarget.of maps to a target;
                // onAction then uses files.get(0).
                if (selection.size() == 1 && PlayTarget.of(selection.get(0).getName()) != null) {
                    addMenuItem(items, R.string.action_remote_play_to);
                }
                // Save as is offered only for one file whose name guesses to text/plain, such as
                // "notes.txt".
                if (selection.size() == 1 && "text/plain".equals(URLConnection.guessContentTypeFromName(selection.get(0).getName()))) {
                    addMenuItem(items, R.string.action_save_as);
                }
            }
            // On the sender page the history item comes in addition to the file items above.
            if (!selection.isEmpty() && view instanceof FileSendView) {
                addMenuItem(items, R.string.sender_remove_history);
            }
            // Selection mode stops here, so the general items below never mix with file actions.
            return;
        }
        addMenuItem(items, R.string.action_sort);
        addMenuItem(items, R.string.location_hidelist);
        addMenuItem(items, R.string.location_recycle_bin);
        addMenuItem(items, R.string.premium_entry);
        addMenuItem(items, R.string.menu_unlock_themes);
        addMenuItem(items, R.string.app_manager);
        if (view instanceof AnalysisPage) {
            addMenuItem(items, R.string.disk_analyzer);
        }
        addMenuItem(items, R.string.sender_title);
        addMenuItem(items, R.string.gesture_title);
        if (view instanceof FileSendView) {
            addMenuItem(items, R.string.sender_setting_title);
        }
        addMenuItem(items, R.string.auto_backup_txt);
        addMenuItem(items, R.string.pref_title);
        addMenuItem(items, R.string.check_update);
        addMenuItem(items, R.string.rate_app);
    }

    private void addMenuItem(List<ActionMenuItem> items, final int titleRes) {
        // The title resource is also the action key: onAction compares it with the string ids, and
        // returning true marks the tap as handled.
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
        // files is the list selectionObserver stored; the branches that clear the selection still
        // act on this reference.
        List<FileEntry> files = selection;
        if (action == R.string.action_select_all) {
            view.selectAll();
        } else if (action == R.string.log_clear) {
            ((LogPage) view).showClearLogDialog();
        } else if (action == R.string.action_extract) {
            // The selected entries; none selected: the whole archive.
            view.clearSelection();
            ((ArchiveFileGridViewWrapper) view).extractEntries(files, false);
        } else if (action == R.string.action_copy || action == R.string.action_move) {
            // The list is kept until paste or clearClipboard, and clipboardCopy decides later
            // between copy and move.
            clipboard = files;
            clipboardCopy = action == R.string.action_copy;
            view.clearSelection();
            Toast.makeText(this, R.string.paste_hint, Toast.LENGTH_SHORT).show();
        } else if (action == R.string.action_delete) {
            view.clearSelection();
            // The recycle task reloads the page through refreshWhenDone when it ends.
            FileTaskLauncher.recycle(this, files, refreshWhenDone);
        } else if (action == R.string.action_hide) {
            // Each path is hidden in memory, then all are saved once, and the refresh drops them
            // from the listing.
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
            // The title string is formatted with the number of selected entries.
            new PropertyDialog(this, files, getString(R.string.property_multiple, files.size())).showDialog();
        } else if (action == R.string.action_remote_play_to) {
            view.clearSelection();
            new ChooseDeviceDialog(this, files.get(0), PlayTarget.of(files.get(0).getName())).show();
        } else if (action == R.string.action_sort) {
            showSortDialog();
        } else if (action == R.string.location_hidelist) {
            startActivityForResult(new Intent(this, HideListActivity.class), REQUEST_HIDE_LIST);
        } else if (action == R.string.location_recycle_bin) {
            // The recycle bin, the sender and the app manager open as pages of their own schemes
            // through createView.
            openPath(PathUtils.RECYCLE_SCHEME);
        } else if (action == R.string.premium_entry) {
            PremiumHelper.startPremium(this, 1, TraceRoute.create("explorer"));
        } else if (action == R.string.menu_unlock_themes) {
            UnlockActivity.showMenu(this);
        } else if (action == R.string.app_manager) {
            openPath(AppCategoryUtils.USER);
        } else if (action == R.string.disk_analyzer) {
            new DiskAnalyzerPromoter().openDiskAnalyzer(this);
        } else if (action == R.string.sender_title) {
            openPath(PathUtils.FILE_SEND_SCHEME);
        } else if (action == R.string.sender_setting_title) {
            startActivity(new Intent(this, FileTransferSettingActivity.class));
        } else if (action == R.string.gesture_title) {
            startActivityForResult(new Intent(this, GestureManageActivity.class), REQUEST_GESTURE);
        } else if (action == R.string.sender_remove_history) {
            removeFromHistory((FileSendView) view, files);
        } else if (action == R.string.auto_backup_txt) {
            AutoBackupActivity.start(this, 0, "menu");
        } else if (action == R.string.action_save_as) {
            // Kept in a field because the chosen target only arrives later, in onActivityResult.
            saveAsSource = files.get(0).getAbsolutePath();
            view.clearSelection();
            startActivityForResult(new Intent(this, FileSaveToActivity.class).putExtra("filePath", saveAsSource)
                    .putExtra("fileEncoding", DefaultEncodings.getDefault()), REQUEST_SAVE_AS);
        } else if (action == R.string.pref_title) {
            startActivity(new Intent(this, PopPreferenceActivity.class));
        } else if (action == R.string.check_update) {
            new UpdateDialog(this, 1, AppSettings.getInstance().getUpdateUrl()).show();
        } else if (action == R.string.rate_app) {
            new FeedbackDialog(this).show();
        }
    }

    /** Copies or moves the clipboard's files into the current folder. */
    public void paste() {
        // Paste works only into a local folder and does nothing elsewhere.
        if (PathUtils.isLocalPath(getCurrentPath())) {
            // Always asks for confirmation and shows progress; refreshWhenDone reloads the folder
            // afterwards.
            FileOperationUtils.copyFiles(this, clipboard, FileSystemManager.getFileEntry(getCurrentPath()),
                    clipboardCopy, true, refreshWhenDone, true);
            // The clipboard is emptied as soon as copyFiles returns, which with confirm set is
            // while the dialog still waits for an answer.
            clearClipboard();
        }
    }

    public void clearClipboard() {
        clipboard = null;
        // refreshToolbar hides both clipboard buttons once clipboard is null.
        refreshToolbar(false);
    }

    public View getContentView() {
        // The root view explorer_root, not contentView; the drag bar and the gesture pad are added
        // to it.
        return findViewById(R.id.explorer_root);
    }

    /** Set when files on the device changed, so the page reloads when the explorer comes back. */
    public static void setLocalChanged(boolean changed) {
        localChanged = changed;
    }

    /**
     * Drags the files: while the finger moves, a bar shows the windows to copy them into and a
     * zone that deletes them.
     */
    public void startDrag(BaseExplorerView source, final List<FileEntry> files) {
        // A new bar is inflated with the app theme for each drag, with layout parameters from the
        // root but not attached until addView below.
        dragBar = ThemedInflater.from(this).inflate(R.layout.drag_bar, (ViewGroup) getContentView(), false);
        ViewGroup thumbnails = dragBar.findViewById(R.id.drag_windows);
        // One thumbnail per window, each registered as a drop target with its window index.
        for (int i = 0; i < windows.getCount(); i++) {
            DragWindowView window = new DragWindowView(this, null);
            window.setActivity(this);
            window.setPosition(i);
            window.refresh();
            thumbnails.addView(window);
            dragController.addDropTarget(window);
        }
        DragActionZone deleteZone = dragBar.findViewById(R.id.drag_delete_zone);
        deleteZone.setOnDropListener(new DragActionZone.OnDropListener() {
            @Override
            public void onDrop(DragObject dragObject, Object info) {
                // A drop on the zone sends the dragged files to the recycle task.
                FileTaskLauncher.recycle(FileExplorerActivity.this, files, refreshWhenDone);
            }

            @Override
            public void onDwell(DragObject dragObject, Object info) {
                // Holding the files over the zone shows a hint.
                Toast.makeText(FileExplorerActivity.this, R.string.drag_release_to_delete, Toast.LENGTH_SHORT).show();
            }
        });
        dragController.addDropTarget(deleteZone);
        ((ViewGroup) getContentView()).addView(dragBar);
        // The bar is removed when the drag ends, whatever the drop.
        dragController.setDragListener(new DragController.DragListener() {
            @Override
            public void onDragStart() {
            }

            @Override
            public void onDragEnd() {
                ((ViewGroup) getContentView()).removeView(dragBar);
            }
        });
        // The drag label shows the number of selected files.
        dragController.startDrag(source, files, getString(R.string.selected_count, files.size()));
    }

    public void showWindowSwitcher() {
        multiWindowManager.show();
    }

    /** Drops the files from the transfer history, not from the storage. */
    private void removeFromHistory(FileSendView view, List<FileEntry> files) {
        // The page's list is updated first; HistoryManager then drops the records by each entry's
        // path.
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
                // The password and the name option are read before dismiss closes the dialog.
                final String password = getPassword();
                final boolean encryptName = isEncryptFilename();
                dismiss();
                // The user waits while the files are encrypted.
                final LoadingDialog wait = LoadingDialog.create(FileExplorerActivity.this);
                wait.show();
                runCrypto(new Runnable() {
                    @Override
                    public void run() {
                        for (FileEntry file : files) {
                            // Folders are skipped; only plain files are encrypted.
                            if (!file.getFileType().isDir()) {
                                try {
                                    FileEncryptor.encrypt(new File(file.getAbsolutePath()), password, encryptName);
                                } catch (Exception e) {
                                    // A failure shows a toast with that file's name, and the loop
                                    // goes on with the next file.
                                    toast(FileExplorerActivity.this.getString(R.string.encrypt_failed, file.getName()));
                                }
                            }
                        }
                        // The waiting dialog closes from the worker after the last file.
                        wait.dismiss();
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
                // The dialog is kept so that only a successful decrypt closes it; after a wrong
                // password it stays open for another try.
                final EncryptPasswordDialog dialog = this;
                runCrypto(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FileEncryptor.decrypt(new File(path), password);
                            dialog.dismiss();
                        } catch (FileEncryptor.WrongPasswordException e) {
                            // A wrong password is told apart from other failures by
                            // FileEncryptor's own exception type.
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
                // The page reloads after the work whether it succeeded or not.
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
        // Posts to the main thread, so the crypto workers can call it.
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
            // The hide list returns the chosen path: a folder opens itself, and a file opens its
            // parent folder.
            String path = data.getStringExtra("path");
            openPath(data.getBooleanExtra("isDir", false) ? path : new File(path).getParent());
        } else if (requestCode == REQUEST_HIDE_LIST) {
            // Any other result from the hide list only reloads the current page.
            refresh();
        } else if (requestCode == REQUEST_SAVE_AS && resultCode == Activity.RESULT_OK) {
            // saveAsSource was set when the action started.
            saveTextAs(saveAsSource, data.getStringExtra("filePath"), data.getStringExtra("fileEncoding"));
        } else if (requestCode == REQUEST_GESTURE && resultCode == Activity.RESULT_OK) {
            // Set position: the next drag on the pad places it.
            gestureEntry.setPositionMode(true);
        }
    }

    /** Writes the text of the source (UTF-8) into a new file in the chosen encoding. */
    private void saveTextAs(String source, String target, String encoding) {
        // The source is read as UTF-8 and written in the chosen encoding; the target file is
        // created or truncated.
        try (Reader in = new InputStreamReader(new FileInputStream(source), "UTF-8");
             Writer out = new OutputStreamWriter(new FileOutputStream(target), encoding)) {
            char[] buffer = new char[8192];
            // read gives -1 at the end of the source, which ends the loop.
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.msg_save_failed, Toast.LENGTH_SHORT).show();
        }
        // The page reloads even when saving failed.
        refresh();
    }

    /** Starts the page again, e.g. after a setting it reads once changed. */
    public void reload() {
        // recreate passes a saved state, so onCreate skips its first-start block.
        recreate();
    }

    /** Starts another app's screen; tells when no app can. */
    public void launchIntent(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_app_to_open, Toast.LENGTH_SHORT).show();
        }
    }

    public void post(Runnable runnable) {
        // Runs on the main thread once contentView's queue reaches it.
        contentView.post(runnable);
    }

    public void refresh() {
        BaseExplorerView view = getCurrentView();
        if (view != null) {
            // Reloads the top page of the current window; with no window nothing happens.
            view.refresh(true);
        }
    }

    private void showSortDialog() {
        final SortDialog dialog = new SortDialog(this);
        dialog.setOnSortListener(new SortDialog.OnSortSelectedListener() {
            @Override
            public void onSelected(int sort) {
                // Any choice closes the dialog and reloads the current page.
                dialog.dismiss();
                getCurrentView().refresh(true);
            }
        });
        dialog.show();
    }

    public void openPath(String path) {
        openPath(path, null);
    }

    /** Opens the path with parameters for its page's first load (e.g. where it was opened from). */
    public void openPath(String path, TypedMap params) {
        // A path that has no page leaves everything as it is.
        BaseExplorerView view = createView(path);
        if (view == null) {
            return;
        }
        BaseExplorerView previous = getCurrentView();
        if (previous != null) {
            // The page below loses its selection and is disabled but stays on the stack; closeView
            // and back enable it again.
            if (previous.isSelectionMode()) {
                previous.clearSelection();
            }
            previous.onEnableChanged(false);
        }
        // The page is pushed and shown before navigateTo, so it is on screen when it loads the
        // path with params.
        windows.getCurrentItem().pages.add(view);
        showView(view);
        view.navigateTo(path, params);
    }

    /** The page for a path, chosen by its scheme; null when no page shows that path. */
    protected BaseExplorerView createView(String path) {
        // Each page gets its own FileContext; the tests below run in order and the first match
        // wins.
        FileContext fileContext = new FileContext();
        if (HOME_PATH.equals(path)) {
            return new HomePage(this, fileContext, this);
        }
        if (LOG_PATH.equals(path)) {
            return new LogPage(this, fileContext, this);
        }
        if (FileSystemManager.isCategoryPath(path) || PathUtils.RECYCLE_SCHEME.equals(path)) {
            return new BaseExplorerView(this, fileContext, this);
        }
        if (PathUtils.isLocalPath(path)) {
            return new LocalPathView(this, fileContext, this);
        }
        if (PathUtils.isArchivePath(path)) {
            return new ArchiveFileGridViewWrapper(this, fileContext, this);
        }
        if (FinderEntry.PATH.equals(path)) {
            // Confirming the finder on its own page updates that page.
            if (FinderEntry.PATH.equals(getCurrentPath())) {
                // Opening the finder while it is on show refreshes it and returns null, so
                // openPath adds no page.
                getCurrentView().refresh(true);
                return null;
            }
            return new FinderFloatingView(this, fileContext, this);
        }
        if (AnalysisHelper.ANALYSIS_PATH.equals(path)) {
            return new AnalysisPage(this, fileContext, this);
        }
        if (PathUtils.isApp(path)) {
            return new AppCategoryView(this, fileContext, this);
        }
        if (PathUtils.isFileSendRoot(path)) {
            return new FileSendView(this, fileContext, this);
        }
        // Other paths give null, which openWindow uses to drop its new window again.
        return null;
    }

    private void showView(BaseExplorerView view) {
        // explorerViews is rebuilt first, so the loop below reaches each window's current top
        // page.
        syncExplorerViews();
        // A page flagged for refresh loads once here, and the flag is cleared.
        if (view.isNeedsRefresh()) {
            view.setNeedsRefresh(false);
            view.refresh(true);
        }
        ViewGroup parent = (ViewGroup) view.getView().getParent();
        // A view can have only one parent, so it is detached from any earlier one before being
        // added.
        if (parent != null) {
            parent.removeView(view.getView());
        }
        contentView.removeAllViews();
        contentView.addView(view.getView());
        view.onShow();
        // Every window's top page gets onResumeView and refreshAnalysisIfNeeded, not only the one
        // shown.
        for (BaseExplorerView page : explorerViews) {
            page.onResumeView();
            page.refreshAnalysisIfNeeded();
        }
        refreshToolbar(false);
        if (view instanceof FinderFloatingView) {
            // The finder page shows its tip, which back dismisses before anything else.
            tipPopup.showPopup(this);
        }
        invalidateOptionsMenu();
    }

    /** Drops a page, e.g. an archive whose password was not given, and shows the one on top. */
    public void closeView(BaseExplorerView view) {
        // remove is false when the page is not in the current window, and then nothing happens.
        if (windows.getCurrentItem().pages.remove(view)) {
            view.onDestroy();
            showView(getCurrentView());
            getCurrentView().onEnableChanged(true);
        }
    }

    public void openFile(String name, String path) {
        StatisticsManager.getInstance().onEvent("file_open", name);
        // Archives open as a page of their own, before the extension check.
        if (FileUtils.isSupportedArchive(path)) {
            openPath(PathUtils.ARCHIVE_SCHEME + path);
            return;
        }
        // Files ending in FileEncryptor.EXTENSION ask for a password; all others open inside the
        // app.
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
        // Null before the first window opens and after onDestroy clears the list.
        return windows.getCount() == 0 ? null : windows.getCurrentItem().getTopPage();
    }

    public String getCurrentPath() {
        BaseExplorerView view = getCurrentView();
        return view == null ? null : view.getPath();
    }

    public void setStorageListCallback(HomeStorageList.StorageListCallback callback) {
        // Until this is set, mediaReceiver drops every broadcast.
        this.storageListCallback = callback;
    }

    @Override
    public void onLoaded(BaseExplorerView view, boolean success) {
        // Pages that load while not on show leave the toolbar as it is.
        if (view == getCurrentView()) {
            refreshToolbar(false);
        }
    }

    /** Shows the current page's title and, for a folder, its path in the address bar. */
    public void refreshToolbar(boolean selection) {
        invalidateOptionsMenu();
        // Paste shows only with a clipboard and a local current folder; Clear shows with any
        // clipboard.
        boolean canPaste = clipboard != null && PathUtils.isLocalPath(getCurrentPath());
        findViewById(R.id.clipboard_paste).setVisibility(canPaste ? View.VISIBLE : View.GONE);
        findViewById(R.id.clipboard_clear).setVisibility(clipboard != null ? View.VISIBLE : View.GONE);
        PopMenuHelper.getInstance(this).getSwitcherView();
        BaseExplorerView view = getCurrentView();
        String path = view == null ? null : view.getPath();
        // Selection mode wins over every path case and leaves the address bar as it was.
        if (view != null && view.isSelectionMode()) {
            setTitle(getString(R.string.selected_count, this.selection.size()));
        } else if (path == null || HOME_PATH.equals(path)) {
            setTitle(R.string.app_name);
            addressBar.setVisibility(View.GONE);
        } else if (LOG_PATH.equals(path)) {
            setTitle(R.string.home_log_title);
            addressBar.setVisibility(View.GONE);
        } else if (FinderEntry.PATH.equals(path)) {
            setTitle(R.string.finder_title);
            addressBar.setVisibility(View.GONE);
        } else if (FileSystemManager.isCategoryPath(path) || PathUtils.RECYCLE_SCHEME.equals(path)) {
            setTitle(getCategoryTitle(path));
            addressBar.setVisibility(View.GONE);
        } else if (PathUtils.isArchivePath(path)) {
            // The archive's name and the folder inside it.
            String inner = PathUtils.isArchiveRoot(path) ? "" : PathUtils.getPathInArchive(path);
            // Example: at the archive root only the archive's file name shows; deeper in, the path
            // inside the archive is appended to it.
            setTitle(PathUtils.getFileName(PathUtils.getArchiveFilePath(path)) + inner);
            addressBar.setVisibility(View.GONE);
        } else if (view instanceof AnalysisPage || view instanceof AppCategoryView) {
            setTitle(view instanceof AnalysisPage ? R.string.disk_analysis : R.string.app_manager);
            addressBar.setVisibility(View.GONE);
        } else if (path.startsWith(PathUtils.FILE_SEND_SCHEME)) {
            // The sender page has its own address bar.
            setTitle(R.string.sender_title);
            addressBar.setVisibility(View.GONE);
        } else {
            // Example: with root /storage/emulated/0, the path /storage/emulated/0/DCIM/Camera
            // gives the storage name, DCIM and Camera, with the title Camera; at the root rest is
            // empty, split gives one empty string, and only the storage name is left.
            String root = getStorageRoot(path);
            List<String> names = new ArrayList<>();
            names.add(AppConfig.getStorageName(root));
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
            // The "/" suffix keeps a root from matching a sibling path that only starts with the
            // same name.
            if (PathUtils.isSamePath(root, path) || path.startsWith(root + "/")) {
                return root;
            }
        }
        // With no matching storage root, "/" is the root, so "/system/bin" gives the segments
        // system and bin.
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
            // Any other category path gets the apk title.
            default:
                return R.string.category_apk;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the tip, then ends selection mode, then pops the page stack.
        if (tipPopup.dismissPopup()) {
            return;
        }
        BaseExplorerView current = getCurrentView();
        if (current != null && current.isSelectionMode()) {
            current.clearSelection();
            return;
        }
        if (current != null && current.getParentEntry() != null) {
            return;
        }
        List<BaseExplorerView> pages = windows.getCurrentItem().pages;
        // Popping leaves the page below on show and enables it; with a single page the default
        // back handling runs.
        if (pages.size() > 1) {
            pages.remove(pages.size() - 1).onDestroy();
            showView(getCurrentView());
            getCurrentView().onEnableChanged(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every page in every window gets the new configuration, also the pages not on show.
        for (int i = 0; i < windows.getCount(); i++) {
            for (BaseExplorerView view : windows.getItem(i).pages) {
                view.onConfigurationChanged(newConfig);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        activeInstance = this;
        // The gesture pad is refreshed on every resume.
        gestureEntry.refresh();
        if (getCurrentView() != null) {
            getCurrentView().onResumeView();
        }
        // The flag is cleared before the reload, so one change gives one reload.
        if (localChanged) {
            localChanged = false;
            refresh();
        }
    }

    @Override
    protected void onThemeChanged() {
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Another explorer may already have resumed, and then it stays the active one.
        if (activeInstance == this) {
            activeInstance = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate is removed first.
        unregisterReceiver(mediaReceiver);
        // Every page of every window is destroyed, then both lists are emptied.
        for (int i = 0; i < windows.getCount(); i++) {
            for (BaseExplorerView view : windows.getItem(i).pages) {
                view.onDestroy();
            }
        }
        windows.clear();
        explorerViews.clear();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
