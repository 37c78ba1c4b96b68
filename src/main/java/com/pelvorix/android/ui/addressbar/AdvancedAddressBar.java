/*
 * Renders a path as clickable TextView segments inside one horizontal LinearLayout.
 * setDisplayPaths rebuilds every segment from the names, styling them by the DrawableConfig if one
 * is set, else by the AddressBarResources style, else with a plain text arrow. A style must
 * therefore be set before the paths it should apply to. A tap reports the segment's index and the
 * total count to the listener.
 */
package com.pelvorix.android.ui.addressbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;

/**
 * The path as a row of tappable segments, scrolled to its end.
 */
public class AdvancedAddressBar extends HorizontalScrollView {

    public interface OnAddressBarClickListener {
        /** index is the tapped segment, count the number of segments. */
        void onAddressClick(View view, int index, int count);
    }

    private final LinearLayout segments;
    private OnAddressBarClickListener listener;
    private AddressBarStyle.DrawableConfig style;
    private AddressBarResources.AddressBarStyle resStyle;

    public AdvancedAddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No scrollbar is drawn; setDisplayPaths scrolls to the end by itself.
        setHorizontalScrollBarEnabled(false);
        segments = new LinearLayout(context);
        // A HorizontalScrollView takes a single child, so all segments go into this layout.
        addView(segments);
    }

    public void setOnAddressBarClickListener(OnAddressBarClickListener listener) {
        this.listener = listener;
    }

    /** Draws the segments in this style from the next setDisplayPaths on. */
    public void setDrawableRes(AddressBarStyle.DrawableConfig style) {
        this.style = style;
    }

    /** The same in the other form of a style: its background for the bar, its text for segments. */
    public void setDrawableRes(AddressBarResources.AddressBarStyle style) {
        this.resStyle = style;
        // The bar's background is set at once; segment looks wait for the next setDisplayPaths.
        setBackground(style.background);
    }

    /** In broad mode the segments are stretched to fill the bar. */
    public void setIsBroadMode(boolean broad) {
        setFillViewport(broad);
    }

    public void setDisplayPaths(String[] names) {
        // Old segments are dropped, so each call shows exactly the names given.
        segments.removeAllViews();
        final int count = names.length;
        for (int i = 0; i < count; i++) {
            TextView segment = (TextView) inflate(getContext(), R.layout.address_bar_segment, null);
            // The text arrow is added only without a DrawableConfig, which draws its own arrow.
            // ["sdcard", "Music"] reads "sdcard  ›" then "Music". resStyle.apply then resets the
            // text by its own separator rule.
            segment.setText(i < count - 1 && style == null ? names[i] + "  ›" : names[i]);
            if (style != null) {
                // The first segment may get the icon, and every segment but the last gets the
                // arrow.
                applyStyle(segment, i == 0, i < count - 1);
            } else if (resStyle != null) {
                resStyle.apply(segment, names[i], i == count - 1);
            }
            // A per-segment copy, so each listener reports its own index.
            final int index = i;
            segment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddressClick(v, index, count);
                    }
                }
            });
            segments.addView(segment);
        }
        // Posted so the scroll runs after layout, when the segments' widths are known.
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(FOCUS_RIGHT);
            }
        });
    }

    private void applyStyle(TextView segment, boolean first, boolean arrow) {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed},
                style.pressedBackground.getConstantState().newDrawable());
        // The empty state set is a catch-all. StateListDrawable uses the first matching state, so
        // the pressed state must be added before it.
        background.addState(new int[0], style.background.getConstantState().newDrawable());
        segment.setBackground(background);
        segment.setTextColor(getResources().getColor(style.textColorRes, null));
        Drawable icon = first && style.showIcon ? getResources().getDrawable(style.iconRes, null) : null;
        segment.setCompoundDrawablesWithIntrinsicBounds(icon, null, arrow ? style.arrow : null, null);
    }
}
