/*
 * Wraps another pager adapter and reports REPEAT times as many positions. Every position maps back
 * to a real page by taking the remainder, and the wrapped adapter creates, destroys and matches
 * the views.
 */
package com.pelvorix.android.widget;

import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;
import android.view.View;

/**
 * Repeats the pages of another adapter many times over, so the pager can go on in either way.
 */
public class InfinitePagerAdapter extends PagerAdapter {

    /**
     * InfiniteViewPager starts REPEAT / 2 rounds in, which leaves about 500 rounds of swiping in
     * each direction.
     */
    static final int REPEAT = 1000;
    private final PagerAdapter adapter;

    public InfinitePagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    public int getRealCount() {
        return adapter.getCount();
    }

    @Override
    public int getCount() {
        return getRealCount() * REPEAT;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Maps a virtual position to a real one. With 3 pages, position 1501 gives 1501 % 3 = 1.
        // The wrapped adapter must have at least one page, because % 0 throws.
        return adapter.instantiateItem(container, position % getRealCount());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The same remainder is used as in instantiateItem, so the wrapped adapter destroys the
        // page it created.
        adapter.destroyItem(container, position % getRealCount(), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }
}
