package com.pelvorix.android.pop.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;

public class DpUtil {

    /** A spinner is shown while loading unless the user turned animations off. */
    public static boolean shouldShowLoading(Context context) {
        return Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** {width, height} of the screen in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
