/*
 * Scroll hook that pauses the given loader only while the list settles after a fling.
 */
package app.common;

import android.support.v7.widget.RecyclerView;

/**
 * Holds back thumbnail decoding while a list flings.
 */
public class ThumbnailScrollListener extends RecyclerView.OnScrollListener {

    private final ThumbnailLoader loader;

    public ThumbnailScrollListener(ThumbnailLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Only settling pauses; dragging or coming to rest resumes, and resuming runs every queued
        // request.
        loader.setPaused(newState == RecyclerView.SCROLL_STATE_SETTLING);
    }
}
