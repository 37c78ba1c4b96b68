/*
 * An ImageSpan that draws a drawable resource aligned to the text baseline rather than to the
 * bottom of the line.
 */
package app.common;

import android.content.Context;
import android.text.style.ImageSpan;

/**
 * A small flag image ("new", "plus") set after a title.
 */
public class FlagImageSpan extends ImageSpan {

    public FlagImageSpan(Context context, int drawableRes) {
        super(context, drawableRes, ImageSpan.ALIGN_BASELINE);
    }
}
