/*
 * Draws an optional drawable over the image after the normal drawing, and setting it schedules a
 * redraw.
 */
package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that can show a small badge in its bottom-left corner.
 */
public class ESImageView extends ImageView {

    private Drawable cornerImage;

    public ESImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLeftCornerImage(Drawable drawable) {
        cornerImage = drawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cornerImage != null) {
            // The badge is a square half the view's height, anchored at the bottom-left, whatever
            // the drawable's own size. For example, a view 100 px tall gets a 50×50 badge at
            // (0,50)–(50,100).
            int size = getHeight() / 2;
            cornerImage.setBounds(0, getHeight() - size, size, getHeight());
            cornerImage.draw(canvas);
        }
    }
}
