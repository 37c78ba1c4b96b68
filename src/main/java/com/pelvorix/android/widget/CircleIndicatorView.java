/*
 * Draws count dots centred across the view and fills the dot for the pager's current page.
 * setViewPager stores the count and listens for page changes, folding each position into
 * 0..count-1 with a modulo, so a looping pager with more positions than pages still marks the
 * right dot.
 */
package com.pelvorix.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a pager, the current page's dot filled.
 */
public class CircleIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int current;

    public CircleIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager, int realCount) {
        count = realCount;
        // For example, with 3 real pages a pager at item 7 marks dot 1.
        current = realCount == 0 ? 0 : pager.getCurrentItem() % realCount;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position % count;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        float step = radius * 4;
        // Dot centres are four radii apart, and x centres the row: width 100, height 10 and 3 dots
        // give radius 5, step 20, x 30, so the centres fall at 30, 50 and 70.
        float x = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? 0xFFFFFFFF : 0x66FFFFFF);
            canvas.drawCircle(x + i * step, radius, radius, paint);
        }
    }
}
