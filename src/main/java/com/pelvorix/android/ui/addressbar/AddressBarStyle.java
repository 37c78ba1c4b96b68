/*
 * Plain fields that AdvancedAddressBar.applyStyle reads to draw its segments.
 */
package com.pelvorix.android.ui.addressbar;

import android.graphics.drawable.Drawable;

/**
 * How an address bar draws its segments.
 */
public class AddressBarStyle {

    /**
     * applyStyle copies background and pressedBackground for every segment, so both must be set
     * before setDisplayPaths runs.
     */
    public static class DrawableConfig {
        public Drawable background;
        public Drawable pressedBackground;
        /** Drawn after each segment but the last, instead of the text arrow. */
        public Drawable arrow;
        public int textColorRes;
        public int iconRes;
        /** Puts iconRes before the first segment. */
        public boolean showIcon;
    }
}
