/*
 * Replaces a ViewPager's scroller through reflection so every page change runs for 800 ms with
 * deceleration, whatever duration the pager asks for.
 */
package com.pelvorix.android.pop.app.openscreenad;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Makes a pager's page changes slow and smooth.
 */
public class PagerScroller extends Scroller {

    private static final int DURATION = 800;

    public PagerScroller(Context context) {
        super(context, new DecelerateInterpolator());
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The requested duration is ignored, so flings and page switches all take DURATION.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    public void attachTo(ViewPager pager) {
        try {
            // Reaches the pager's private scroller field by its name.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(pager, this);
        } catch (ReflectiveOperationException e) {
            // The pager keeps its own scroller.
        }
    }
}
