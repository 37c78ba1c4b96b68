package com.pelvorix.android.ui.addressbar;

import android.content.Context;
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
    private AddressBarResources.AddressBarStyle style;

    public AdvancedAddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        segments = new LinearLayout(context);
        addView(segments);
    }

    public void setOnAddressBarClickListener(OnAddressBarClickListener listener) {
        this.listener = listener;
    }

    public void setDrawableRes(AddressBarResources.AddressBarStyle style) {
        this.style = style;
        setBackground(style.background);
    }

    /** A broad bar stretches its segments over its whole width. */
    public void setIsBroadMode(boolean broad) {
        setFillViewport(broad);
    }

    public void setDisplayPaths(String[] names) {
        segments.removeAllViews();
        final int count = names.length;
        for (int i = 0; i < count; i++) {
            TextView segment = (TextView) inflate(getContext(), R.layout.address_bar_segment, null);
            segment.setText(i < count - 1 ? names[i] + "  ›" : names[i]);
            if (style != null) {
                style.apply(segment, names[i], i == count - 1);
            }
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
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(FOCUS_RIGHT);
            }
        });
    }
}
