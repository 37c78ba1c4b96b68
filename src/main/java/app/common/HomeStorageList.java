/*
 * Lays out the home screen's storage entries as two-column rows in a LinearLayout and keeps their
 * space figures current. attachTo creates one StorageItem per path, keyed in itemsByPath and
 * ordered by pathOrder with the internal path first, and registers the activity callback. show
 * splits the items into rows above and below a divider, binds them to inflated views and starts a
 * background size load whose results return on the UI thread through updateItem and the select
 * listener. Path changes cancel the load and tear the views down through hide; loadLock guards
 * sizeLoader so at most one load is pending.
 */
package app.common;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.StoragePaths;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.Statistics;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.DeviceChecks;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.TaskScheduler;
import com.pelvorix.fs.impl.usb.UsbFsException;
import com.pelvorix.fs.impl.usb.UsbFsUtils;
import com.pelvorix.fs.util.FsPathUtils;
import com.file.es.explorer.cleaner.manager.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class HomeStorageList {
    private FileExplorerActivity activity;
    private HomeAdapter adapter;
    private LinearLayout container;
    /**
     * topItems holds local non-OTG blocks plus the analysis footer at the end; bottomItems holds
     * every other shown block. Both are refilled on each show.
     */
    private List<HomeBlock> topItems;
    private List<HomeBlock> bottomItems;
    /**
     * Row views now in the container; slot j of row i is bound to item i * 2 + j of the matching
     * item list.
     */
    private List<View> topRows;
    private List<View> bottomRows;

    /**
     * One block per path; addPath returns early for a path already here, so repeated paths never
     * make a second item.
     */
    private Map<String, HomeBlock> itemsByPath;

    private AnalysisBlock footer;
    /**
     * True from hide until the next show, so a second hide in a row does nothing.
     */
    private boolean paused;
    /**
     * Non-null while a load is queued or running; read and written only while holding loadLock.
     */
    private StorageSizeLoader sizeLoader = null;
    private final Object loadLock = new Object();

    private List<String> pathOrder = null; // 所有路径

    private StorageSelectListener selectListener;

    /**
     * Receives each loaded storage size; the flag is true for the internal storage path.
     */
    public interface StorageSelectListener {
        void onSelected(boolean isInternal, StorageSizeInfo info);
    }

    public HomeStorageList(FileExplorerActivity activity, HomeAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
        initLists();
    }

    /**
     * Must run before show, which uses the container and the items built here. Any exception is
     * caught and dropped, so a failure leaves the list partly set up with no report.
     */
    public void attachTo(LinearLayout container) {
        try {
            this.container = container;
            loadPathOrder();
            registerCallback();
        } catch (Exception e) {
        }
    }

    /**
     * The order matters: rebuildItems fills the item lists that buildRows counts, buildRows
     * creates the rows that the bind steps read, and refresh measures sizes only after items are
     * bound.
     */
    public void show() {
        try {
            paused = false;
            container.setVisibility(View.VISIBLE);
            rebuildItems();
            buildRows();
            bindTopRows();
            bindBottomRows();
            refresh();
        } catch (Exception e) {
        }
    }

    /**
     * Removes all rows and releases the adapter; nothing reappears until show runs again.
     */
    public void hide() {
        if (paused)
            return;
        paused = true;
        clearViews();
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts a size load only if none is pending, then asks the footer to refresh.
     */
    public void reload() {
        startSizeLoader();
        notifyUi();
    }

    /**
     * Emptying topRows and bottomRows matters: buildTopRows and buildBottomRows skip building when
     * the lists already hold enough rows.
     */
    public void clearViews() {
        container.removeAllViews();
        topRows.clear();
        bottomRows.clear();
        adapter.release();
    }

    private void initLists() {
        topRows = new ArrayList<>();
        bottomRows = new ArrayList<>();
        itemsByPath = new HashMap<>();
    }

    /**
     * Moves the internal path to the front and creates an item for each path, in that order.
     */
    private void loadPathOrder() {
        List<String> paths = getPathOrder();
        String internal = StoragePaths.getInternalPath();
        if (paths.remove(internal))
            paths.add(0, internal);
        addPaths(paths);
    }

    /**
     * Built once on first call; later calls return the same list even if the storage set changes,
     * and the callbacks then edit it in place.
     */
    private List<String> getPathOrder() {
        if (null == pathOrder) {
            pathOrder = new CopyOnWriteArrayList<>();
            pathOrder.addAll(queryPaths());
        }
        return pathOrder;
    }

    /**
     * The internal path moves to index 0 only when it is in the list, e.g. [sd, internal, usb]
     * becomes [internal, sd, usb].
     */
    private List<String> queryPaths() {
        List<String> paths = PathUtils.getStoragePaths();
        String internal = StoragePaths.getInternalPath();
        if (paths.remove(internal))
            paths.add(0, internal);
        return paths;
    }

    private void addPaths(List<String> paths) {
        for (String path : paths) {
            addPath(path);
        }
    }

    /**
     * Does nothing without an activity or for a path already present. A USB path with no
     * configured name and a found device starts disabled with a loading title until updateItem
     * sees a total above zero.
     */
    private void addPath(String path) {
        if (activity == null)
            return;

        HomeBlock block = itemsByPath.get(path);
        if (null != block)
            return;

        final StorageItem item = new StorageItem(activity);

        String title = AppConfig.getStorageName(path);
        if (TextUtils.isEmpty(title) && PathUtils.isUsbPath(path)) {
            if (UsbFsUtils.getDevice(path) != null) {
                title = activity.getString(R.string.progress_loading);
                item.setItemEnabled(false);
            }
        }
        item.setTitle(title);
        item.updateProgress(0, 0);
        item.setItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An item marked unsupported shows a toast instead of opening the path.
                if (!item.isSupported()) {
                    String msg = activity.getResources().getString(R.string.usb_type_not_supported);
                    ToastUtils.show(activity, msg, Toast.LENGTH_SHORT);
                    return;
                }
                Analytics.getInstance().log("sdcard_pos", "home", true);
                activity.openPath(path);
                Statistics.reportStorageOpened(activity, path);
            }
        });

        item.setPath(path);
        // Paths from the callbacks are appended, so they appear after the initial ones; pathOrder
        // has to exist already, which attachTo and the callbacks ensure through getPathOrder.
        if (!pathOrder.contains(path)) {
            pathOrder.add(path);
        }
        itemsByPath.put(path, item);
    }

    private void rebuildItems() {
        if (topItems == null)
            topItems = new ArrayList<HomeBlock>();
        else
            topItems.clear();
        if (bottomItems == null)
            bottomItems = new ArrayList<HomeBlock>();
        else
            bottomItems.clear();

        // Walks pathOrder rather than the map so the display follows the stored order; paths
        // without an item are skipped.
        for (String path : pathOrder) {
            HomeBlock block = itemsByPath.get(path);
            if (null == block)
                continue;
            if (PathUtils.isLocalPath(path) && !PathUtils.isOtgPath(path)) {
                topItems.add(block);
            } else {
                bottomItems.add(block);
                if (block instanceof StorageItem) {
                    StorageItem blockItem = (StorageItem) block;
                    // A non-local item that is both unsupported and not loaded is dropped from the
                    // bottom list, so it is not shown.
                    if (!blockItem.isSupported() && !blockItem.isLoaded()) {//otg设备，暂不显示
                        bottomItems.remove(block);
                    }
                }
            }
        }

        // A new footer block is appended to topItems on every rebuild, so the top list always ends
        // with it.
        addFooter();
    }

    private void addFooter() {
        footer = new AnalysisBlock(activity);
        topItems.add(footer);
    }

    private void buildRows() {
        buildTopRows();
        buildBottomRows();
    }

    /**
     * Row count is the item count halved, rounded up: 3 top items give 2 rows, the second holding
     * only the footer.
     */
    private void buildTopRows() {
        if (null == topItems)
            return;
        int topRowCount = 0;
        if (topItems.size() % 2 == 0)
            topRowCount = topItems.size() / 2;
        else
            topRowCount = topItems.size() / 2 + 1;
        for (int i = 0; i < topRowCount; i++) {
            if (topRows.size() >= topRowCount)
                return;
            LinearLayout currentRowView = createPairRow(i, topRowCount, true);
            topRows.add(currentRowView);
            LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The last top row gets the larger dp_20 gap before the divider; the others get
            // spread_inside.
            if (i == (topRowCount - 1))
                topParams.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.dp_20);
            else
                topParams.bottomMargin = activity.getResources()
                        .getDimensionPixelSize(R.dimen.spread_inside);
            container.addView(currentRowView, topParams);
        }
    }

    /**
     * Returns before adding the divider when there are no bottom items, so the divider appears
     * only above bottom rows.
     */
    private void buildBottomRows() {
        if (null == bottomItems || bottomItems.size() <= 0)
            return;
        int bottomRowCount = 0;
        if (bottomItems.size() % 2 == 0)
            bottomRowCount = bottomItems.size() / 2;
        else
            bottomRowCount = bottomItems.size() / 2 + 1;

        if (bottomRows.size() >= bottomRowCount)
            return;

        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(activity, 1.0f));
        dividerParams.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.dp_20);
        View separator = createDivider();
        container.addView(separator, dividerParams);

        for (int j = 0; j < bottomRowCount; j++) {
            // With an odd count, the second slot of the last bottom row is the invisible placeholder.
            boolean hasTabView = bottomRowCount == (j + 1) && bottomItems.size() % 2 != 0;
            LinearLayout currentRowView = createRowViews(2, hasTabView, false);
            bottomRows.add(currentRowView);
            LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (j == (bottomRowCount - 1))
                bottomParams.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.dp_30);
            else
                bottomParams.bottomMargin = activity.getResources()
                        .getDimensionPixelSize(R.dimen.spread_inside);
            container.addView(currentRowView, bottomParams);
        }
    }

    /**
     * Only the last row is special. With an even top count its second slot is the analysis layout;
     * with an odd count and enableTabView the row holds a single wide analysis view with
     * title-sized side margins.
     */
    private LinearLayout createPairRow(int rowIndex, int topRowCount, boolean enableTabView) {
        boolean hasTabView = topRowCount == (rowIndex + 1);
        LinearLayout currentRowView = null;
        if (hasTabView) {
            if (topItems.size() % 2 == 0) {
                currentRowView = createRowViews(2, true, enableTabView);
            } else {
                if (enableTabView) {
                    currentRowView = new LinearLayout(FexApplication.getInstance());
                    currentRowView.setGravity(Gravity.LEFT);
                    currentRowView.setOrientation(LinearLayout.HORIZONTAL);
                    View tabView = ThemedInflater.from(FexApplication.getInstance()).inflate(
                            R.layout.home_block_item_analysis_wide, null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.title);
                    params.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.title);
                    currentRowView.addView(tabView, params);
                } else {
                    currentRowView = createRowViews(2, true, enableTabView);
                }
            }
        } else {
            currentRowView = createRowViews(2, false, false);
        }
        return currentRowView;
    }

    private int getItemLayoutId() {
            return R.layout.home_block_item_storage;
    }

    /**
     * Each slot gets width 0 and weight 1, so the slots share the row equally; the inner margins
     * are dp_5 and the outer margins spread_inside.
     */
    private LinearLayout createRowViews(int viewCount, boolean hasTabView, boolean enableTabView) {
        LinearLayout currentRowView = new LinearLayout(FexApplication.getInstance());
        currentRowView.setGravity(Gravity.LEFT);
        currentRowView.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < viewCount; i++) {
            LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            if (i == 0) {
                viewParam.leftMargin = activity.getResources()
                        .getDimensionPixelSize(R.dimen.spread_inside);
                viewParam.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.dp_5);
            } else {
                viewParam.leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.dp_5);
                viewParam.rightMargin = activity.getResources()
                        .getDimensionPixelSize(R.dimen.spread_inside);
            }
            int layoutId = getItemLayoutId();
            // The last slot of a marked row becomes the analysis layout, or with enableTabView
            // false an invisible TextView that keeps the two-column width.
            if (hasTabView && i == viewCount - 1) {
                if (enableTabView) {
                    layoutId = R.layout.home_block_item_analysis;
                } else {
                    layoutId = -1;
                }
            }
            View currentView;
            if(layoutId == -1) {
                currentView = new TextView(FexApplication.getInstance());
                currentView.setVisibility(View.INVISIBLE);
            }
            else {
                currentView = ThemedInflater.from(FexApplication.getInstance()).inflate(layoutId, null);
            }
            currentRowView.addView(currentView, viewParam);
        }
        return currentRowView;
    }

    private void bindTopRows() {
        if (null == topRows)
            return;
        for (int i = 0; i < topRows.size(); i++) {
            LinearLayout rowView = (LinearLayout) topRows.get(i);
            for (int j = 0; j < rowView.getChildCount(); j++) {
                View view = rowView.getChildAt(j);
                // The single-child last row of an odd top list binds index i * 2, which is the
                // footer because the footer is the last item.
                HomeBlock item = topItems.get(i * 2 + j);
                item.attach(view);
                view.requestFocus();
            }
        }
    }

    private void bindBottomRows() {
        if (null == bottomRows)
            return;
        for (int i = 0; i < bottomRows.size(); i++) {
            LinearLayout rowView = (LinearLayout) bottomRows.get(i);
            for (int j = 0; j < rowView.getChildCount(); j++) {
                View view = rowView.getChildAt(j);
                // Skips the invisible placeholder TextView, which has no item behind it.
                if (!(view instanceof TextView)) {
                    HomeBlock item = bottomItems.get(i * 2 + j);
                    item.attach(view);
                }
            }
        }
    }

    /**
     * The activity calls these methods when storage paths appear or go away; both cancel any load
     * in progress and call hide.
     */
    private void registerCallback() {
        activity.setStorageListCallback(new StorageListCallback() {

            @Override
            public void onPathsUpdated(ArrayList<String> paths, boolean finished) {
                if (null == paths || paths.size() <= 0)
                    return;
                if (itemsByPath == null || activity == null)
                    return;
                if (pathOrder == null)
                    getPathOrder();
                for (String path : paths) {
                    addPath(path);
                }
                // After the final batch, each unsupported USB item is marked not loaded, so the
                // next rebuildItems leaves it out of the bottom rows.
                if (finished && itemsByPath != null) {
                    Iterator<String> iterator = itemsByPath.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (PathUtils.isUsbPath(key)) {
                            HomeBlock block = itemsByPath.get(key);
                            if (block instanceof StorageItem) {
                                StorageItem item = (StorageItem) block;
                                if (!item.isSupported()) {
                                    item.setLoaded(false);
                                }
                            }
                        }
                    }
                }

                // Cancelling under the lock and clearing the field lets the next refresh start a
                // fresh loader that sees the new items.
                synchronized (loadLock) {
                    if (sizeLoader != null) {
                        sizeLoader.cancel();
                        sizeLoader = null;
                    }
                }
                hide();
            }

            @Override
            public void onPathsRemoved(ArrayList<String> paths) {
                if (null == paths || paths.size() <= 0)
                    return;
                if (itemsByPath == null || activity == null)
                    return;
                if (pathOrder == null)
                    getPathOrder();
                boolean removed = false;
                for (String path : paths) {
                    if (removeItem(path)) {
                        removed = true;
                    }
                }
                // When none of the paths was known, the views and the running load are kept as
                // they are.
                if (!removed)
                    return;

                synchronized (loadLock) {
                    if (sizeLoader != null) {
                        sizeLoader.cancel();
                        sizeLoader = null;
                    }
                }
                hide();
            }

        });
    }

    /**
     * True when the path was in either the map or the order list.
     */
    private boolean removeItem(String path) {
        boolean removed = false;
        if (itemsByPath != null && itemsByPath.containsKey(path)) {
            itemsByPath.remove(path);
            removed = true;
        }
        if ((pathOrder != null) && pathOrder.contains(path)) {
            pathOrder.remove(path);
            removed = true;
        }
        return removed;
    }

    public void refresh() {
        startSizeLoader();
        notifyUi();
    }

    /**
     * A new loader starts only when none is pending; a loader clears the field itself when it
     * finishes or fails.
     */
    private void startSizeLoader() {
        synchronized (loadLock) {
            if (null == sizeLoader) {
                sizeLoader = new StorageSizeLoader(itemsByPath.values());
                TaskScheduler.execute(sizeLoader);
            }
        }
    }

    /**
     * 存储信息
     */
    public static class StorageSizeInfo {
        /**
         * Set only by the loader; the listener reads the public byte counts.
         */
        String path;
        public long availableBytes;
        public long totalBytes;
    }

    /**
     * The cast assumes every value in itemsByPath is a StorageItem, which holds because addPath
     * puts nothing else there. A USB total above zero re-enables the item and swaps the loading
     * title for the configured name or the device display name.
     */
    private void updateItem(StorageSizeInfo info) {
        String path = info.path;
        StorageItem item = (StorageItem) itemsByPath.get(path);
        if (null == item)
            return;
        if (PathUtils.isUsbPath(path) && info.totalBytes > 0) {
            item.setItemEnabled(true);
            String title = AppConfig.getStorageName(path);
            if (TextUtils.isEmpty(title) && PathUtils.isUsbPath(path)) {
                title = UsbFsUtils.getDevice(path) != null ? UsbFsUtils.getDevice(path).getDisplayName() : title;
            }
            item.setDisplayTitle(title);
        }
        item.updateProgress(info.availableBytes, info.totalBytes);
        item.setSizes(info.availableBytes, info.totalBytes);
    }

    private class StorageSizeLoader implements Runnable {
        private ArrayList<HomeBlock> items;

        private boolean cancelled = false;

        public StorageSizeLoader(Collection<HomeBlock> storages) {
            // Copies the items into its own list, so map changes made during the run do not change
            // what it walks.
            items = new ArrayList<>(storages);
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            try {
                String internalPath = StoragePaths.getInternalPath();
                for (int i = 0; i < items.size(); i++) {
                    String path = ((StorageItem) items.get(i)).getPath();
                    final StorageSizeInfo info = new StorageSizeInfo();
                    info.path = path;
                    if (PathUtils.isUsbPath(path)) {
                        long[] values = {0, 0};
                        try {
                            // values[1] is the total and values[0] is subtracted from it, e.g.
                            // {30, 100} gives 70 available of 100. On any error other than not
                            // supported, values stay {0, 0}.
                            values = UsbFsUtils.getSpace(path);
                        } catch (UsbFsException e) {
                            //特殊处理otg不支持的情况
                            if (e.errorCode == UsbFsException.ERROR_CODE.USB_ERROR_TYPE_NOT_SUPPORTED) {
                                // This branch posts an update that shows the item as unsupported
                                // with empty progress, calls hide, and ends the run, so the
                                // remaining items are not measured.
                                DeviceChecks.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        StorageItem item = (StorageItem) itemsByPath.get(info.path);
                                        if (null == item)
                                            return;
                                        final String storagePath = info.path;
                                        item.setItemEnabled(true);
                                        String title = AppConfig.getStorageName(storagePath);
                                        if (TextUtils.isEmpty(title) && PathUtils.isUsbPath(storagePath)) {
                                            title = UsbFsUtils.getDevice(storagePath) != null ? UsbFsUtils.getDevice(storagePath).getDisplayName() : title;
                                        }
                                        item.setDisplayTitle(title);
                                        item.updateProgress(0, 0);
                                        item.setSupported(false);
                                        hide();//otg类型不支持，立即刷新
                                    }
                                });
                                // Cleared before the early return so a later refresh can start a
                                // new loader.
                                synchronized (loadLock) {
                                    sizeLoader = null;
                                }
                                return;
                            } else if (e.errorCode == UsbFsException.ERROR_CODE.USB_ERROR_INIT_FAIL) {

                            } else if(e.errorCode == UsbFsException.ERROR_CODE.USB_ERROR_MISSING_PERMISSION) {

                            }
                        }
                        info.availableBytes = values[1] - values[0];
                        info.totalBytes = values[1];
                    } else {
                        long[] sizes = FsPathUtils.getBlockStats(path);
                        // E.g. {1000, 400, 4096} gives (1000 - 400) * 4096 = 2457600 available and
                        // 1000 * 4096 = 4096000 total.
                        info.availableBytes = (sizes[0] - sizes[1]) * sizes[2];
                        info.totalBytes = sizes[0] * sizes[2];
                    }
                    // A cancelled loader posts nothing more and leaves sizeLoader alone, since the
                    // code that cancels it has already cleared the field.
                    if (cancelled)
                        return;

                    final boolean isInternal = PathUtils.isSamePath(path, internalPath);
                    DeviceChecks.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            updateItem(info);
                            if (selectListener != null) {
                                selectListener.onSelected(isInternal, info);
                            }
                        }

                    });
                }

                // Clearing on both normal end and exception keeps a failed load from blocking
                // every later refresh.
                synchronized (loadLock) {
                    sizeLoader = null;
                }
            } catch (Exception e) {
                synchronized (loadLock) {
                    sizeLoader = null;
                }
            }
        }
    }

    /**
     * Posted to the UI thread and skipped once the activity is finishing; only the footer is
     * refreshed here.
     */
    private void notifyUi() {
        DeviceChecks.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (activity == null || activity.isFinishing())
                    return;
                if (footer != null)
                    footer.refresh();
            }
        });
    }

    /**
     * Affects only the internal storage item, and only after its view is bound.
     */
    public void setProgressColor(int color) {
        String internalPath = StoragePaths.getInternalPath();
        StorageItem item = (StorageItem) itemsByPath.get(internalPath);
        if (item != null) {
            item.setProgressColor(color);
        }
    }

    /**
     * A one-line view whose height is set to 1 dp by the layout params in buildBottomRows.
     */
    private View createDivider() {
        View divider = new View(activity);
        divider.setBackgroundColor(activity.getResources().getColor(R.color.c_4cffffff));
        return divider;
    }

    public void setSelectListener(StorageSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface StorageListCallback {
        /**
         * complete is true for the last batch of a path scan; it triggers the unsupported-USB
         * pass.
         */
        void onPathsUpdated(ArrayList<String> paths, boolean complete);

        void onPathsRemoved(ArrayList<String> paths);
    }

}
