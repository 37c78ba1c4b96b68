/*
 * Shows feature posters in an InfiniteViewPager and moves to the next one every 3 seconds while
 * auto-scroll runs. setData wraps a PagerAdapter over the given list in an InfinitePagerAdapter,
 * and each page is inflated fresh from one BannerItem. startAutoScroll and stopAutoScroll share
 * one self-reposting Runnable. The owner must call stopAutoScroll when the view is hidden, or the
 * loop keeps posting.
 */
package com.pelvorix.android.pop.app.premium.newui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.widget.InfinitePagerAdapter;
import com.pelvorix.android.widget.InfiniteViewPager;

import java.util.List;

/**
 * The posters of the premium features, turning by themselves while auto-scrolling.
 */
public class PremiumBannerView extends InfiniteViewPager {

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            // Reposting itself after each step keeps a single 3000 ms chain running until
            // removeCallbacks cancels it.
            showNextPage();
            postDelayed(this, 3000);
        }
    };

    public PremiumBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(final List<BannerItem> items) {
        setAdapter(new InfinitePagerAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // position indexes items directly, from 0 to getCount() - 1.
                BannerItem item = items.get(position);
                // title_tv and des_title both show titleRes. iconRes, isNew, showFlag and
                // plusStyle are never read when building these pages.
                View page = LayoutInflater.from(getContext()).inflate(R.layout.item_premium_splash_banner, container, false);
                ((ImageView) page.findViewById(R.id.poster_img)).setImageResource(item.imageRes);
                ((TextView) page.findViewById(R.id.title_tv)).setText(item.titleRes);
                ((TextView) page.findViewById(R.id.des_title)).setText(item.titleRes);
                ((TextView) page.findViewById(R.id.des_msg)).setText(item.messageRes);
                // The page view itself is returned as the key object, which isViewFromObject
                // matches by identity.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Mirrors instantiateItem's addView; pages are never reused, so each one is
                // inflated again when it comes back.
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        }));
    }

    public void startAutoScroll() {
        // Removing first keeps at most one run pending, so repeated starts, such as onResume after
        // creation, do not make the pages turn faster.
        stopAutoScroll();
        postDelayed(autoScroll, 3000);
    }

    public void stopAutoScroll() {
        removeCallbacks(autoScroll);
    }

    /** Where a page indicator goes: just below the poster, whose height is 0.563 of its width. */
    public int getIndicatorTopMargin() {
        // Example: a view 1000 px wide gives a margin of 563 px. Before layout the width is 0, so
        // the margin is also 0.
        return (int) (getWidth() * 0.563f);
    }

    public static class BannerItem {
        public int imageRes;
        public int iconRes;
        public int titleRes;
        public int messageRes;
        public boolean isNew;
        public boolean showFlag;
        /**
         * Defaults to true, so only the five-argument constructor can make a non-plus item.
         */
        public boolean plusStyle = true;

        public BannerItem(int imageRes, int titleRes, int messageRes) {
            this.imageRes = imageRes;
            // The icon defaults to the poster image. The five-argument constructor therefore uses
            // its iconRes as both icon and image.
            this.iconRes = imageRes;
            this.titleRes = titleRes;
            this.messageRes = messageRes;
        }

        public BannerItem(int imageRes, int titleRes, int messageRes, boolean isNew) {
            this(imageRes, titleRes, messageRes);
            this.isNew = isNew;
        }

        /** A feature row that shows a flag: "new" in plus style, else "premium plus". */
        public BannerItem(int iconRes, int titleRes, int messageRes, boolean showFlag, boolean plusStyle) {
            this(iconRes, titleRes, messageRes);
            this.showFlag = showFlag;
            this.plusStyle = plusStyle;
        }
    }
}
