/*
 * Drives one storage analysis at a time for the analysis page. A start moves a run counter on,
 * builds a loading row per step and has the task manager scan the path. When the scan ends, each
 * step's result is worked out and posted to the UI thread. Every post carries the run number it
 * was made for and is dropped if a newer start or a stop has moved the counter on. Results and
 * loading rows are kept here, for the page to read through getResults and getLoadingItems, and the
 * optional callback hears of the end once.
 */
package com.pelvorix.android.pop.app.analysis;

import android.database.Cursor;
import android.util.Pair;

import app.common.AnalysisHelper;
import app.common.AnalysisItem;
import app.common.AnalysisTaskManager;
import app.common.StatisticsDatabase;
import app.common.StatisticsReader;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.DeviceChecks;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.view.AnalysisPage;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.LogRootFolder;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the storage analysis and reports what the user does with it. One analysis at a time: its
 * steps run on a worker thread and each result goes to the analysis page as it is found.
 */
public class AnalysisCtrl {

    private static final AnalysisCtrl instance = new AnalysisCtrl();
    /**
     * The task manager key that the scan runs under and is cancelled by.
     */
    private static final String TASK_KEY = AnalysisHelper.ANALYSIS_PATH;
    private static final int MAX_ROWS = 10;
    /** The type views' keys in queryAllMedia, with their labels and the paths that open them. */
    private static final String[] TYPE_KEYS = {"pic://", "music://", "video://", "book://", "apk://", "cmpn://", "encrypt://"};
    /**
     * TYPE_LABELS[i] names TYPE_KEYS[i], so the two arrays must keep the same length and order.
     */
    private static final int[] TYPE_LABELS = {R.string.category_pic, R.string.category_music, R.string.category_video,
            R.string.category_book, R.string.category_apk, R.string.analysis_type_archive, R.string.analysis_type_encrypted};

    /**
     * The page being shown, or null while none is; every UI update checks it, so results still
     * gather when no page is attached.
     */
    private AnalysisPage page;
    private AnalysisCallback callback;
    private String analysisPath;
    private boolean analyzing;
    /**
     * Set only by a run that reached its end; analyzing is set by a start and cleared by a stop or
     * by that end.
     */
    private boolean finished;
    /** Counts the runs; what an older run posts is dropped. */
    private volatile int run;
    /**
     * The same list is handed out by getResults and passed to the callback, not a copy.
     */
    private final CopyOnWriteArrayList<AnalysisItem> results = new CopyOnWriteArrayList<>();
    private final List<AnalysisLoadingItem> loadingItems = new ArrayList<>();

    public static AnalysisCtrl getInstance() {
        return instance;
    }

    public void report(boolean fromResult, String key) {
        StatisticsManager.getInstance().onEvent(key, fromResult ? "result" : "entry");
    }

    public void setAnalysisPage(AnalysisPage page) {
        this.page = page;
    }

    public void onPageReleased() {
        page = null;
    }

    public boolean isAnalyzing() {
        return analyzing;
    }

    public boolean isAnalysisFinished() {
        return finished;
    }

    public String getAnalysisPath() {
        return analysisPath;
    }

    public CopyOnWriteArrayList<AnalysisItem> getResults() {
        return results;
    }

    public Collection<AnalysisLoadingItem> getLoadingItems() {
        return loadingItems;
    }

    /** Opens the analysis page on the path: it runs the analysis, or shows the finished one. */
    public void startAnalysis(String path, AnalysisCallback callback) {
        FileExplorerActivity explorer = FileExplorerActivity.getInstance();
        if (explorer == null) {
            return;
        }
        // Kept until the next run that reaches its end hands it the results.
        this.callback = callback;
        TypedMap map = new TypedMap();
        map.put("path", path);
        explorer.openPath(AnalysisHelper.ANALYSIS_PATH, map);
    }

    /** Analyses another path on the page that is open, as if it had been opened on that path. */
    public void analyzePath(String path, AnalysisScene scene) {
        if (page == null) {
            return;
        }
        TypedMap map = new TypedMap();
        map.put("path", path);
        map.put("scene", scene);
        page.navigateTo(new LogRootFolder(AnalysisHelper.ANALYSIS_PATH), map);
    }

    /** Runs the analysis: the page shows a loading row per step, ticked as each ends, then the results. */
    public void startAnalysis(String path, String appName, String packageName, AnalysisScene scene) {
        // Stopping first moves the counter on and cancels the task, so a run still going posts
        // nothing more.
        stopAnalysis();
        analysisPath = PathUtils.normalizePath(path);
        // A null scene takes the steps that forPath picks, e.g. STEP_SCAN and STEP_LARGE for the
        // apps.
        final AnalysisScene steps = scene != null ? scene : AnalysisScene.forPath(analysisPath);
        results.clear();
        loadingItems.clear();
        String[] titles = FexApplication.getInstance().getResources().getStringArray(R.array.analysis_steps);
        for (int step : steps.steps) {
            // Step numbers start at 1 and index the title array from 0, so step 2 takes titles[1].
            loadingItems.add(new AnalysisLoadingItem(step, titles[step - 1]));
        }
        finished = false;
        analyzing = true;
        // Counter trace: at 4, the stop makes it 5 and this run takes 6; a later stop makes it 7,
        // and every post still carrying 6 is dropped.
        final int current = ++run;
        if (page != null) {
            page.reloadAnalysis();
        }
        final String target = analysisPath;
        AnalysisTaskManager.getInstance().analyze(TASK_KEY, getEntries(target), new AnalysisTaskManager.AnalysisListener() {
            @Override
            public void onFileAnalyzed(FileEntry entry) {
            }

            @Override
            public void onFinished() {
                // The steps are worked out one after another once the scan ends; the counter is
                // checked before each, so a dropped run makes no more queries.
                for (int step : steps.steps) {
                    if (current != run) {
                        return;
                    }
                    // The scan step has no card: it posts null, which only ticks its loading row.
                    onStepDone(current, step, step == AnalysisScene.STEP_SCAN ? null : find(step, target));
                }
                onAnalysisDone(current);
            }
        });
    }

    public void stopAnalysis() {
        run++;
        // finished is left as it was, so a run stopped before its end leaves both flags false,
        // which is the state reset looks for.
        AnalysisTaskManager.getInstance().cancel(TASK_KEY);
        analyzing = false;
    }

    /** Before a new open request: an analysis stopped before its end is dropped. */
    public void reset() {
        // A finished run stays so it can be shown again, and a running one is left alone.
        if (!analyzing && !finished) {
            analysisPath = null;
            results.clear();
            loadingItems.clear();
        }
    }

    /** Drops the result lines of files that are gone, as after the user deleted them. */
    public void refreshResults() {
        for (AnalysisItem item : results) {
            if (item.dropMissing() && page != null) {
                page.onItemUpdated(item.id, item);
            }
        }
    }

    private void onStepDone(final int current, final int step, final AnalysisItem item) {
        DeviceChecks.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The counter is checked again here, on the UI thread, because a stop may come
                // between posting and running.
                if (current != run) {
                    return;
                }
                for (AnalysisLoadingItem loading : loadingItems) {
                    // |= keeps a row ticked once it is done; only the row whose id is this step is
                    // newly set.
                    loading.finished |= loading.id == step;
                }
                if (item != null) {
                    results.add(item);
                }
                if (page != null) {
                    page.onItemUpdated(step, item);
                }
            }
        });
    }

    private void onAnalysisDone(final int current) {
        DeviceChecks.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (current != run) {
                    return;
                }
                analyzing = false;
                finished = true;
                if (page != null) {
                    page.showResults(true);
                }
                if (callback != null) {
                    // The callback gets the live results list and is then cleared, so it hears of
                    // one run only.
                    callback.onAnalysisFinished(analysisPath, results);
                    callback = null;
                }
            }
        });
    }

    /** What the scan covers: every storage for "/", else the path's own entry. */
    private static List<FileEntry> getEntries(String path) {
        List<FileEntry> entries = new ArrayList<>();
        if (PathUtils.isAllCategory(path)) {
            for (String root : PathUtils.getStoragePaths()) {
                entries.add(FileSystemManager.getFileEntry(root));
            }
        } else {
            entries.add(FileSystemManager.getFileEntry(path));
        }
        return entries;
    }

    private static AnalysisItem find(int step, String path) {
        if (step == AnalysisScene.STEP_TYPES) {
            return findTypes(path);
        }
        // Any step other than types and large gets the duplicates card, so STEP_SCAN must not
        // reach find; onFinished passes null for it instead.
        AnalysisItem item = new AnalysisItem(step, getString(step == AnalysisScene.STEP_LARGE
                ? R.string.analysis_card_large : R.string.analysis_card_duplicates));
        if (step == AnalysisScene.STEP_LARGE) {
            // The MAX_ROWS largest files in the statistics database, largest first.
            addRows(item, "select name, path, size from files order by size desc limit ?", String.valueOf(MAX_ROWS));
        } else {
            findDuplicates(item);
        }
        return item;
    }

    /** The count and size of each file type; for a storage also the space no file holds. */
    private static AnalysisItem findTypes(String path) {
        StatisticsReader reader = new StatisticsReader();
        // Sums per view key, each a pair of file count and total size; the reader is closed right
        // after this single query.
        Map<String, Pair<Integer, Long>> sums = reader.queryAllMedia(null);
        reader.close();
        AnalysisItem item = new AnalysisItem(AnalysisScene.STEP_TYPES, getString(R.string.analysis_card_types));
        for (int i = 0; i < TYPE_KEYS.length; i++) {
            Pair<Integer, Long> sum = sums.get(TYPE_KEYS[i]);
            if (sum != null && sum.first > 0) {
                // A row can be opened only where its key is a category path; otherwise open is
                // null.
                String open = FileSystemManager.isCategoryPath(TYPE_KEYS[i]) ? TYPE_KEYS[i] : null;
                item.add(new AnalysisItem.Row(getString(TYPE_LABELS[i]), open, sum.first, sum.second));
            }
        }
        Pair<Integer, Long> all = sums.get("file://");
        if (all != null && all.first > item.count) {
            item.add(new AnalysisItem.Row(getString(R.string.analysis_type_other), null, all.first - item.count, all.second - item.size));
        }
        // Only for "/" or a storage root: occupancy minus the file sizes so far is shown as system
        // space when it is positive, e.g. 30 GB used against 25 GB of files leaves 5 GB.
        if (PathUtils.isAllCategory(path) || PathUtils.getStoragePaths().contains(path)) {
            long rest = StatisticsReader.getFilesystemOccupancy(path) - item.size;
            if (rest > 0) {
                item.add(new AnalysisItem.Row(getString(R.string.analysis_type_system), "app://user", 0, rest));
            }
        }
        return item;
    }

    /** Files of the same size and the same content; each group is listed together. */
    private static void findDuplicates(AnalysisItem item) {
        AnalysisItem candidates = new AnalysisItem(0, null);
        // Only files that share their size with at least one other file can match, so only these
        // are hashed; size > 0 leaves out empty files.
        addRows(candidates, "select name, path, size from files where size > 0 and size in "
                + "(select size from files group by size having count(*) > 1) order by size desc, path", null);
        // The LinkedHashMap keeps the groups in the order of their first row, so the largest size
        // comes first.
        Map<String, List<AnalysisItem.Row>> groups = new LinkedHashMap<>();
        for (AnalysisItem.Row row : candidates.rows) {
            // Size and content hash together form the key, e.g. "4096:" followed by the hex
            // digest.
            String key = row.size + ":" + digest(row.path);
            if (!groups.containsKey(key)) {
                groups.put(key, new ArrayList<AnalysisItem.Row>());
            }
            groups.get(key).add(row);
        }
        for (List<AnalysisItem.Row> group : groups.values()) {
            // A group of one, whose size matched but whose content differs, adds nothing; e.g. of
            // three 4096-byte files where two are alike, only those two are listed.
            for (int i = 0; group.size() > 1 && i < group.size(); i++) {
                item.add(group.get(i));
            }
        }
    }

    private static void addRows(final AnalysisItem item, String sql, String arg) {
        // No argument means an empty argument array, since the duplicates query has no
        // placeholder.
        StatisticsDatabase.getInstance().query(new StatisticsDatabase.RowCallback() {
            @Override
            public void onStart(Cursor cursor) {
            }

            @Override
            public void onRow(Cursor cursor) {
                // Each row counts as one file, with its size from column 2; name and path are
                // columns 0 and 1.
                item.add(new AnalysisItem.Row(cursor.getString(0), cursor.getString(1), 1, cursor.getLong(2)));
            }
        }, sql, arg == null ? new String[0] : new String[]{arg});
    }

    /** The MD5 of a file's content; the path itself when it cannot be read, so it matches no other. */
    private static String digest(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[65536];
            for (int n; (n = in.read(buffer)) > 0; ) {
                md5.update(buffer, 0, n);
            }
            // The digest is written as a positive number in hex; leading zeros are dropped the
            // same way for every file, so equal content still gives equal strings.
            return new java.math.BigInteger(1, md5.digest()).toString(16);
        } catch (Exception e) {
            return path;
        }
    }

    private static String getString(int resId) {
        return FexApplication.getInstance().getString(resId);
    }
}
