package com.pelvorix.android.pop.utils;

import android.content.Context;
import android.content.res.Configuration;

public class FeatureChecks {

    /** A tip that closes on a tap needs a touch screen. */
    public static boolean isTipSupported(Context context) {
        return context.getResources().getConfiguration().touchscreen != Configuration.TOUCHSCREEN_NOTOUCH;
    }
}
