package com.pelvorix.android.pop.app.log;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import app.common.HomeAdapter;
import app.common.LogPageAdapter;

import com.pelvorix.android.biz.cards.cardfactory.CardFactory;
import com.pelvorix.android.biz.cards.cardfactory.CmsCardChangeListener;
import com.pelvorix.fs.FileEntry;

import java.util.List;

/**
 * Keeps the log of new files for a list: the home page's (below its headers) or the log page's.
 */
public class LogManager {

    public interface ScrollListener {
        void onScrollStart(boolean start);

        void onScrollFinished(int scrollUpCount, int scrollDownCount);
    }

    private final RecyclerView recyclerView;
    private final LogPageAdapter adapter = new LogPageAdapter();
    private ScrollListener scrollListener;
    private CmsCardChangeListener cardChangeListener;
    private boolean paused;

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
            if (dy < 0) {
                upCount++;
            } else if (dy > 0) {
                downCount++;
            }
        }
    };

    public LogManager(Context context, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (recyclerView.getAdapter() instanceof HomeAdapter) {
            ((HomeAdapter) recyclerView.getAdapter()).setContentAdapter(adapter);
        } else {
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

    /** Asks for the feed's cards; they join the list when they come. */
    public void loadFeed(String feed, boolean preload) {
        if (!CardFactory.getInstance().getCards(feed).isEmpty() && cardChangeListener != null) {
            cardChangeListener.onCardsChanged(feed);
        }
    }

    public void refresh(boolean force) {
        paused = false;
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public void pause() {
        paused = true;
    }

    public List<FileEntry> getFiles() {
        return adapter.getItems();
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public void release() {
        recyclerView.removeOnScrollListener(scrollTracker);
    }
}
