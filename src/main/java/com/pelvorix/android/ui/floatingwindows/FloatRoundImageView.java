/*
 * Each draw rebuilds a circle as wide as the smaller side, centred, and clips the canvas to it
 * before the image draws; CENTER_CROP makes the image fill the view behind the clip.
 */
package com.pelvorix.android.ui.floatingwindows;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image drawn inside a circle.
 */
public class FloatRoundImageView extends ImageView {

    private final Path clip = new Path();

    public FloatRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
