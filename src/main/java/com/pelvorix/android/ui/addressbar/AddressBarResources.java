/*
 * Holds a style object that AdvancedAddressBar applies to each segment TextView. It sets the text
 * with an optional text separator, the colour, a pressed-only background, and a trailing arrow
 * drawable on every segment but the last.
 */
package com.pelvorix.android.ui.addressbar;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

/**
 * Looks of the address bar.
 */
public class AddressBarResources {

    /** The bar's background, and its segments' colour, pressed background and the arrow after each. */
    public static class AddressBarStyle {
        public Drawable background;
        public Drawable clickBackground;
        public Drawable arrowDrawable;
        /** A colour resource. */
        public int textColor;
        public boolean showSeparator;
        /** Between a segment's name and its arrow, in pixels. */
        public int padding;

        void apply(TextView segment, String name, boolean last) {
            // "Music" becomes "Music  ›" when separators are on and it is not the last segment.
            segment.setText(showSeparator && !last ? name + "  ›" : name);
            segment.setTextColor(segment.getResources().getColor(textColor, null));
            StateListDrawable pressed = new StateListDrawable();
            if (clickBackground != null) {
                // newDrawable gives each segment its own drawable, so one segment's pressed state
                // does not show on the others. Only the pressed state is set, so unpressed
                // segments show no background.
                pressed.addState(new int[]{android.R.attr.state_pressed}, clickBackground.getConstantState().newDrawable());
            }
            segment.setBackground(pressed);
            Drawable arrow = last || arrowDrawable == null ? null : arrowDrawable.getConstantState().newDrawable();
            segment.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
            segment.setCompoundDrawablePadding(padding);
        }
    }
}
