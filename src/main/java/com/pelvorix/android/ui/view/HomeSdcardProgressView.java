/*
 * Draws a rounded translucent track with a rounded bar over it, whose width is the used share of
 * total space. setProgress turns the available and total byte counts into that share; the bar
 * colour comes from setProgressColor and stays the Paint default until set.
 */
package com.pelvorix.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar that fills with the used share of a storage.
 */
public class HomeSdcardProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float usedFraction;

    public HomeSdcardProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x33000000);
    }

    public void setProgress(long available, long total) {
        // For total 64 and available 16 the share is 0.75. A total of 0 or below gives 0, and a
        // share outside 0 to 1, for example when available exceeds total, is clamped.
        usedFraction = total <= 0 ? 0 : Math.max(0, Math.min(1, (total - available) / (float) total));
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of half the height gives both ends a full round.
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, trackPaint);
        // The bar starts at the same left edge as the track and is drawn over it.
        canvas.drawRoundRect(0, 0, getWidth() * usedFraction, getHeight(), radius, radius, progressPaint);
    }
}
