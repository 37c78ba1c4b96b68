/*
 * Draws three rings that grow from the center and fade, driven by one repeating linear animator.
 * Its value, phase, runs from 0 to 1 every 2.4 seconds. Each ring is offset by a third of that
 * cycle, so the rings stay evenly spaced while they grow.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Rings that grow from the middle and fade, drawn behind the receive screen while it waits.
 */
public class RippleView extends View {

    private static final int RINGS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void startRipple() {
        // Returns early while an animator exists, so repeated starts do not stack animators.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2400);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopRipple() {
        if (animator != null) {
            // Cancel stops the updates, and clearing the field lets a later start create a new
            // animator.
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RINGS; i++) {
            // The offsets 0, 1/3 and 2/3 wrap at 1. For example, phase 0.5 gives growths of 0.5,
            // 0.83 and 0.17.
            float growth = (phase + (float) i / RINGS) % 1f;
            // Alpha falls as a ring grows: growth 0 draws it opaque, and growth near 1 draws it
            // almost clear.
            paint.setAlpha((int) (255 * (1 - growth)));
            // The radius reaches half the shorter side, so the widest ring touches the view's
            // nearer edges.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * growth, paint);
        }
    }
}
