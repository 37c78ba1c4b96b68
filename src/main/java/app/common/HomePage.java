/*
 * Shows the home screen as an explorer view backed by a RecyclerView whose adapter is HomeAdapter,
 * with a LogManager loading the home feed into the same list. initView wires up the adapter, the
 * log toggle that saves the setting and refreshes, scroll reporting and the feed load. refresh,
 * onShow and loadFile push updates to both parts. The page's path and file are a fixed home marker
 * rather than a real folder, and onDestroy releases the adapter, the card adapter and the log
 * manager.
 */
package app.common;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.pelvorix.android.biz.cards.cardfactory.CardAdapter;
import com.pelvorix.android.biz.cards.cardfactory.CardFactory;
import com.pelvorix.android.biz.cards.cardfactory.CmsCardChangeListener;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.log.LogManager;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.Statistics;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.view.BaseExplorerView;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.LogRootFolder;
import com.file.es.explorer.cleaner.manager.R;

import java.util.ArrayList;
import java.util.List;

public class HomePage extends BaseExplorerView {
    private RecyclerView contentView;

    /**
     * Only stored and returned here; nothing in this class reads it to change the display.
     */
    private boolean feedVisible = true;
    private HomeAdapter adapter;
    private LogManager logManager;

    public HomePage(Activity context, FileContext fileContext, BaseExplorerView.ViewCallback callback) {
        super(context, fileContext, callback);
    }

    @Override
    protected void initView() {
        contentView = (RecyclerView) findView(R.id.homePageContentView);

        // The feed is preloaded only while the home log is enabled, using the same default of true
        // as the adapter.
        boolean showlog = AppSettings.getInstance().getBoolean("show_home_log",true);
        if(showlog) {
            CardFactory.getInstance().preload("home_page_feed");
        }
        adapter = new HomeAdapter(context, contentView);
        contentView.setAdapter(adapter);
        adapter.setHomeListener(new LogHeader.ToggleListener() {
            @Override
            public void onToggle(boolean show) {
                // Only showing the log gets a toast; in both cases the choice is saved before
                // refresh, which also runs the adapter's resume.
                if(show){
                    Toast.makeText(HomePage.this.context,getString(R.string.home_log_show_toast_notice),Toast.LENGTH_SHORT).show();
                }
                AppSettings.getInstance().putBoolean("show_home_log",show);
                // 刷新Home
                HomePage.this.refresh(true);
            }
        });
        // 日志数据
        logManager = new LogManager(context, contentView);

        logManager.setScrollListener(new LogManager.ScrollListener() {
            // Set when scrolling starts and read when it finishes, so the stay time covers the
            // span between scroll start and scroll finish.
            long startTime = 0;
            @Override
            public void onScrollStart(boolean start) {
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onScrollFinished(int scrollUpCount, int scrollDownCount) {
                HomePage.this.onUserScroll();
                // Whole seconds by integer division; for example, 2,900 ms is reported as 2.
                long stayTime = (System.currentTimeMillis() - startTime) / 1000;
                Statistics.reportStayTime(HomePage.this.getPageName(), stayTime);
                // A scroll report is sent only when at least one upward scroll was counted.
                if (scrollUpCount > 0) {
                    Statistics.reportScroll(HomePage.this.getPageName());
                }
                EventTracker.getInstance().track("log_pos", "home_scroll", true);
            }
        });

        logManager.setCardChangeListener(new CmsCardChangeListener() {
        });
        logManager.loadFeed("home_page_feed", true);
        Statistics.recordPageShow(context);
        Statistics.setCurrentPage("home");
        // The idle callback here does nothing; the listener only fires it after a scroll toward
        // the end of the list comes to rest.
        contentView.setOnScrollListener(new ScrollEndListener() {
            @Override
            void onScrollIdle() {
            }
        });
    }

    @Override
    protected void loadFile(FileEntry fileEntry, TypedMap typedMap) {
        // Loading any entry only refreshes the log feed and reports success; the entry and the map
        // are not used.
        logManager.refresh(true);
        if (callback != null) {
            callback.onLoaded(this, true);
        }
    }

    @Override
    public void refresh(boolean refresh) {
        if (logManager != null) {
            logManager.refresh(refresh);
        }
        if (adapter != null) {
            adapter.resume();
        }
    }

    @Override
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Tears down in this order: the adapter, the base view, the log list's card adapter if it
        // has one, and then the log manager.
        if (adapter != null) {
            adapter.release();
        }
        super.onDestroy();
        if (logManager != null) {
            RecyclerView.Adapter logAdapter = logManager.getAdapter();
            if (logAdapter != null
                    && logAdapter instanceof CardAdapter) {
                CardAdapter cardAdapter = (CardAdapter) logAdapter;
                cardAdapter.destroy();
            }
            logManager.release();
        }
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public FileEntry getFile() {
        // Created lazily once and then kept, using the same marker that getPath returns.
        if (currentFile == null) {
            this.currentFile = new LogRootFolder("#home_page#");
        }
        return this.currentFile;
    }

    @Override
    public void setContentTouchListener(View.OnTouchListener l) {
        contentView.setOnTouchListener(l);
    }

    @Override
    public void onShow() {
        super.onShow();
        // Showing the page reloads the storage block and records the page view and the current
        // page name.
        if (adapter != null) {
            adapter.startBlock();
        }
        Statistics.recordPageShow(context);
        Statistics.setCurrentPage("home");
    }

    @Override
    public void onEnableChanged(boolean enable) {
        super.onEnableChanged(enable);
        // Only disabling has an effect here: the log manager is paused, and enabling again does
        // not resume it in this method.
        if(!enable){
            logManager.pause();
        }
    }

    @Override
    public List<FileEntry> getAllFiles() {
        // Returns a new list, so callers can change it without touching the log manager's own
        // list.
        return new ArrayList<>(logManager.getFiles());
    }

    @Override
    protected void onReset() {

    }

    @Override
    public void setDisplayStyle(int style) {

    }

    @Override
    public String getPath() {
        return "#home_page#";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adapter.notifyDataSetChanged();
    }

    public boolean isFeedVisible() {
        return feedVisible;
    }

    public void setFeedVisible(boolean visible) {
        this.feedVisible = visible;
    }


    @Override
    public void onStateChanged(boolean cancel) {
        super.onStateChanged(cancel);
        // The toolbar is redrawn only when the state change is not a cancel and the host is a
        // FileExplorerActivity.
        if (!cancel) {
            Activity context = getActivity();
            if (context != null && context instanceof FileExplorerActivity) {
                ((FileExplorerActivity) context).refreshToolbar(false);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_page;
    }

    abstract class ScrollEndListener extends RecyclerView.OnScrollListener {
        /**
         * Holds the dy of the most recent scroll event; a positive value means scrolling toward
         * the end of the list.
         */
        private int lastDy;
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            lastDy = dy;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Fires only when scrolling stops and the last movement was toward the end of the
            // list; stopping after an upward scroll, or with no movement, does not fire it.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastDy > 0) {
                onScrollIdle();
            }
        }

        abstract void onScrollIdle();
    }
}
