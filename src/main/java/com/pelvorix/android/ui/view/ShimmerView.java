/*
 * Sweeps a soft white band from beyond the left edge to beyond the right edge, once every 1.5
 * seconds, until stopped. startShimmer runs a repeating 0-to-1 animator whose value becomes the
 * band position and triggers a redraw; onDraw draws the band only while an animator exists.
 */
package com.pelvorix.android.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A band of light that sweeps across the view, again and again, while shimmering.
 */
public class ShimmerView extends View {

    private final Paint paint = new Paint();
    private ValueAnimator animator;
    private float progress;

    public ShimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startShimmer() {
        // Stopping first means a repeated start never leaves two animators redrawing.
        stopShimmer();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The value runs from 0 to 1 in each 1500 ms cycle and starts over without end.
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopShimmer() {
        if (animator != null) {
            animator.cancel();
            animator = null;
            // The redraw clears the band, because onDraw draws nothing once the animator is null.
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before layout the width is 0, so there is nothing to sweep across.
        if (animator == null || getWidth() == 0) {
            return;
        }
        float band = getWidth() / 3f;
        // For width 300 the band is 100 wide and x moves from -100 to 400; because the gradient
        // spans x - 100 to x + 100, the light is fully off the view at both ends of a cycle.
        float x = -band + progress * (getWidth() + 2 * band);
        paint.setShader(new LinearGradient(x - band, 0, x + band, 0,
                new int[]{0x00FFFFFF, 0x66FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
