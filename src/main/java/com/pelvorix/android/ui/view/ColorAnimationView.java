/*
 * Paints a top-to-bottom gradient whose two colours blend between neighbouring colour stops as the
 * progress runs from 0 to MAX_PROGRESS. The stops are spread evenly over that range; each draw
 * works out which pair of stops the progress falls between and how far along, then blends the top
 * colours and the bottom colours separately with ArgbEvaluator. Without stops it draws nothing.
 */
package com.pelvorix.android.ui.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A vertical gradient background that blends from one page's colours to the next as the
 * progress moves from 0 to {@link #MAX_PROGRESS}.
 */
public class ColorAnimationView extends View {

    public static final int MAX_PROGRESS = 3000;

    /**
     * A stop's startColor is the top of the gradient and its endColor is the bottom.
     */
    public static class ColorStop {
        public int startColor;
        public int endColor;
    }

    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    private final Paint paint = new Paint();
    private ColorStop[] colorStops;
    private int progress;

    public ColorAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorStops(ColorStop[] colorStops) {
        this.colorStops = colorStops;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to 0 through 3000, so onDraw never indexes beyond the stops.
        this.progress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (colorStops == null || colorStops.length == 0) {
            return;
        }
        // With 3 stops, progress 750 gives 0.5, halfway between stops 0 and 1; 1500 gives 1.0,
        // exactly stop 1; 3000 gives 2.0. With one stop the position is always 0.
        float position = (colorStops.length - 1) * progress / (float) MAX_PROGRESS;
        int index = Math.min((int) position, colorStops.length - 1);
        ColorStop from = colorStops[index];
        // At the last stop, from and to are the same stop, so the blend stays on it.
        ColorStop to = colorStops[Math.min(index + 1, colorStops.length - 1)];
        // The fractional part of the position decides how far the blend has moved toward the next
        // stop.
        float fraction = position - index;
        int top = (Integer) evaluator.evaluate(fraction, from.startColor, to.startColor);
        int bottom = (Integer) evaluator.evaluate(fraction, from.endColor, to.endColor);
        // A new shader is made on each draw, so the gradient always spans the current height.
        paint.setShader(new LinearGradient(0, 0, 0, getHeight(), top, bottom, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
