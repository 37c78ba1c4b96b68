/*
 * Colours a text button for a normal or a plus purchase; setPlusMode swaps both background and
 * text colour between two resource pairs.
 */
package com.pelvorix.android.pop.app.premium.newui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;

/**
 * The pay button; the plus colours tell a plus purchase apart.
 */
public class PremiumPayButton extends TextView {

    public PremiumPayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Applied after super reads the XML attributes, so the normal colours override any
        // background or text colour set in the layout.
        setPlusMode(false);
    }

    public void setPlusMode(boolean plus) {
        setBackgroundResource(plus ? R.color.premium_plus_pay_bg : R.color.premium_pay_bg);
        setTextColor(getResources().getColor(plus ? R.color.premium_plus_pay_text : R.color.premium_pay_text));
    }
}
