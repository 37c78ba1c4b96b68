/*
 * Binds the log's adapter to a RecyclerView and loads the log's file list into it. The constructor
 * either nests the adapter inside a HomeAdapter or makes it the list's own adapter. refresh
 * captures the filter fields, then scans and queries on a TaskScheduler thread. It posts the files
 * back to the UI thread, and the Callback reports the start and the end of each load. A scroll
 * tracker counts scroll steps per drag for the ScrollListener. release detaches the tracker and
 * makes late load results be dropped.
 */
package com.pelvorix.android.pop.app.log;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import app.common.DailyAdView;
import app.common.FileQuery;
import app.common.FileRecord2;
import app.common.FileSearcher;
import app.common.HomeAdapter;
import app.common.LogPageAdapter;
import app.common.LocalFileEntry;

import com.pelvorix.android.biz.cards.cardfactory.CardFactory;
import com.pelvorix.android.biz.cards.cardfactory.CmsCardChangeListener;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.analysis.daily.DailyReportManager;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.util.DeviceChecks;
import com.pelvorix.android.util.TaskScheduler;
import com.pelvorix.fs.FileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the log of new files for a list: the home page's (below its headers) or the log page's.
 * The log is the app's record of new files (FileSearcher), newest first, which each refresh first
 * brings up to date with a scan of the storage.
 */
public class LogManager {

    /**
     * Told when a drag begins and, once the list comes to rest, how many scroll events moved it up
     * and down during that drag.
     */
    public interface ScrollListener {
        void onScrollStart(boolean start);

        void onScrollFinished(int scrollUpCount, int scrollDownCount);
    }

    public interface Callback {
        void onLoadStart(boolean isLogsDataSetChanged);

        /**
         * itemCount is the size of the new list; newLogsCount is the value FileSearcher.scan
         * returned.
         */
        void onLoadFinished(int itemCount, int newLogsCount);
    }

    private final Context context;
    private final RecyclerView recyclerView;
    private final boolean home;
    private final LogPageAdapter adapter = new LogPageAdapter();
    private ScrollListener scrollListener;
    private CmsCardChangeListener cardChangeListener;
    private Callback callback;
    /**
     * Set by pause and onInactive, cleared by refresh; while it is set the scroll tracker reports
     * nothing.
     */
    private boolean paused;
    /**
     * True once a load has reached the adapter, so a plain refresh only redraws; clearData resets
     * it.
     */
    private boolean loaded;
    /**
     * A one-time force, used up by the next refresh that reloads.
     */
    private boolean forceRefresh;
    /**
     * Set by release; a load that finishes after it is dropped.
     */
    private boolean released;
    /**
     * Keys are the chosen FileQuery categories; load reads only the keys.
     */
    private HashMap<Integer, Integer> fileTypeFilter = new HashMap<>();
    private ArrayList<String> apkFromFilter;
    private int filterMode;

    /**
     * Counts onScrolled events, not pixels, between the start of a drag and idle. For example,
     * three upward calls and one downward call give onScrollFinished(3, 1). The counts restart at
     * each drag, and the settling state is neither reported nor a reset point.
     */
    private final RecyclerView.OnScrollListener scrollTracker = new RecyclerView.OnScrollListener() {
        private int upCount;
        private int downCount;

        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            if (scrollListener == null || paused) {
                return;
            }
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                upCount = 0;
                downCount = 0;
                scrollListener.onScrollStart(true);
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                scrollListener.onScrollFinished(upCount, downCount);
            }
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            // A dy of zero counts neither way. Counting goes on while paused, but the next drag
            // resets it.
            if (dy < 0) {
                upCount++;
            } else if (dy > 0) {
                downCount++;
            }
        }
    };

    public LogManager(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        // On the home page the list's adapter is a HomeAdapter that shows the log below its own
        // headers, so the log adapter is handed to it instead of being installed.
        home = recyclerView.getAdapter() instanceof HomeAdapter;
        if (home) {
            ((HomeAdapter) recyclerView.getAdapter()).setContentAdapter(adapter);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
        }
        recyclerView.addOnScrollListener(scrollTracker);
    }

    public void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setCardChangeListener(CmsCardChangeListener listener) {
        this.cardChangeListener = listener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Asks for the feed's cards; they join the list when they come. */
    public void loadFeed(String feed, boolean preload) {
        // Tells the listener at once only when the factory already holds cards for the feed; with
        // no cards or no listener nothing happens.
        if (!CardFactory.getInstance().getCards(feed).isEmpty() && cardChangeListener != null) {
            cardChangeListener.onCardsChanged(feed);
        }
    }

    /**
     * Fills the slot above the log: no ad network is reached, so it holds the app's own daily
     * report card while that report is on.
     */
    public void initAd(String slot, boolean showAd) {
        // The header holds the daily report card only when both showAd and the report are on.
        // Otherwise the header is cleared, so one shown earlier goes away.
        if (showAd && DailyReportManager.getInstance().isEnabled()) {
            DailyAdView adView = new DailyAdView(context, new InfoShowSceneNotification());
            adapter.setHeaderView(adView.getView());
            adView.onShow();
        } else {
            adapter.setHeaderView(null);
        }
    }

    /**
     * Kept by reference and read at the next refresh; setting it doesn't reload the list.
     */
    public void setFileTypeFilter(HashMap<Integer, Integer> filter) {
        fileTypeFilter = filter;
    }

    public void setApkFromFilter(ArrayList<String> filter) {
        apkFromFilter = filter;
    }

    /** 0 shows every file, 1 the file types chosen, 2 the APKs from the sources chosen. */
    public void setFilterMode(int mode) {
        filterMode = mode;
    }

    /**
     * Empties the adapter and marks the log unloaded, so the next refresh reloads even without
     * force.
     */
    public void clearData() {
        adapter.setItems(new ArrayList<FileEntry>());
        loaded = false;
    }

    public void setForceRefresh(boolean force) {
        forceRefresh = force;
    }

    /** Reloads the log; without force a log already loaded is only redrawn. */
    public void refresh(boolean force) {
        // Any refresh resumes the scroll reports.
        paused = false;
        // Already loaded and not forced: the rows are only redrawn. The list's own adapter is
        // notified, so a HomeAdapter redraws too.
        if (loaded && !force && !forceRefresh) {
            recyclerView.getAdapter().notifyDataSetChanged();
            return;
        }
        forceRefresh = false;
        if (callback != null) {
            // True when the list already shows rows, which lets the callback tell a reload from a
            // first load.
            callback.onLoadStart(adapter.getItemCount() > 0);
        }
        // With the home log switched off in settings, the scan still runs but the list is left
        // empty.
        final boolean hidden = home && !AppSettings.getInstance().getBoolean("show_home_log", true);
        // The filters are captured here so the worker uses this call's choices; later setters
        // affect only later refreshes. The map and the list themselves are the same objects, not
        // copies.
        final int mode = filterMode;
        final HashMap<Integer, Integer> types = fileTypeFilter;
        final ArrayList<String> sources = apkFromFilter;
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                // The scan runs first so that the query below sees the files it records.
                final int newCount = FileSearcher.getInstance().scan();
                final List<FileEntry> files = hidden ? new ArrayList<FileEntry>() : load(mode, types, sources);
                DeviceChecks.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The owner released the manager while the load ran, so the result is
                        // dropped and no view is touched.
                        if (released) {
                            return;
                        }
                        loaded = true;
                        adapter.setItems(files);
                        // On the home page the list draws through the outer HomeAdapter, so it is
                        // notified as well.
                        if (home) {
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                        if (callback != null) {
                            callback.onLoadFinished(files.size(), newCount);
                        }
                    }
                });
            }
        });
    }

    private static List<FileEntry> load(int mode, HashMap<Integer, Integer> types, ArrayList<String> sources) {
        FileQuery query = new FileQuery();
        // Only files recorded since the log was last cleared; the range has no upper end.
        query.setTimeRange(AppSettings.getInstance().getLogClearedTime(), Long.MAX_VALUE);
        for (int category = FileQuery.IMAGE; category <= FileQuery.OTHER; category++) {
            // Mode 2 keeps only APKs. Mode 1 keeps the chosen types, or every type when none is
            // chosen. Any other mode keeps every type. For example, mode 1 with the keys IMAGE and
            // VIDEO asks for just those two.
            boolean wanted = mode == 2 ? category == FileQuery.APK
                    : mode != 1 || types.isEmpty() || types.containsKey(category);
            if (wanted) {
                query.addCategory(category);
            }
        }
        List<FileEntry> files = new ArrayList<>();
        for (FileRecord2 record : FileSearcher.getInstance().query(query)) {
            File file = new File(record.getPath());
            // Records whose file no longer exists are skipped. In mode 2 with sources chosen, APKs
            // whose group name isn't among them are skipped as well; a null or empty source list
            // keeps every APK.
            if (!file.exists() || (mode == 2 && sources != null && !sources.isEmpty()
                    && !sources.contains(record.getGroupName()))) {
                continue;
            }
            files.add(new LocalFileEntry(file));
        }
        return files;
    }

    public void pause() {
        paused = true;
    }

    /**
     * Going inactive only stops the scroll reports; a load already running still fills the list.
     */
    public void onInactive() {
        pause();
    }

    /**
     * The rows the adapter holds now.
     */
    public List<FileEntry> getFiles() {
        return adapter.getItems();
    }

    /** The log has no selection mode, so nothing is ever selected. */
    public List<FileEntry> getSelectedFiles() {
        return new ArrayList<>();
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    /**
     * Stops scroll tracking and drops any load still running; the adapter stays on the list.
     */
    public void release() {
        released = true;
        recyclerView.removeOnScrollListener(scrollTracker);
    }
}
