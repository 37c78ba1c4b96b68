package com.pelvorix.android.pop.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DpUtil {

    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** A screen lower than 600dp. */
    public static boolean isSmallScreen() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return metrics.heightPixels / metrics.density < 600;
    }
}
