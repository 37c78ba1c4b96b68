package com.pelvorix.android.pop.utils;

import android.content.Context;

public class DpUtil {

    /** A screen at least 600dp wide on its short side. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
