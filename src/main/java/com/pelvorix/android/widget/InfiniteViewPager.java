/*
 * A ViewPager that jumps to the middle of an InfinitePagerAdapter's repeats when that adapter is
 * set, and can step forward one page at a time.
 */
package com.pelvorix.android.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A pager over an InfinitePagerAdapter; it starts in the middle of the repeats at the first page.
 */
public class InfiniteViewPager extends ViewPager {

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof InfinitePagerAdapter) {
            // With 3 pages this is 3 * 500 = 1500, and 1500 % 3 = 0, so the first real page shows
            // with equal room before and after it. Passing false skips the scroll animation.
            setCurrentItem(((InfinitePagerAdapter) adapter).getRealCount() * (InfinitePagerAdapter.REPEAT / 2), false);
        }
    }

    public void showNextPage() {
        if (getAdapter() != null && getAdapter().getCount() > 0) {
            // Past the last virtual position this wraps to 0. The method works on any adapter that
            // has pages.
            setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
        }
    }
}
