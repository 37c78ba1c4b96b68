/*
 * Static helpers for screen density, size, orientation and the animator setting; dp2px and
 * isSmallScreen read the system display metrics, the other methods the given context's resources.
 */
package com.pelvorix.android.pop.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.DisplayMetrics;

public class DpUtil {

    /**
     * Uses the system density and rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5,
     * which rounds to 28.
     */
    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** A screen lower than 600dp. */
    public static boolean isSmallScreen() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // The height is converted to dp before the test: 1280 px at density 2 is 640 dp, so the
        // screen is not small.
        return metrics.heightPixels / metrics.density < 600;
    }

    public static boolean isPortrait(Context context) {
        // Any orientation other than landscape counts as portrait, including an undefined one.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLandscape(Context context) {
        return !isPortrait(context);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isTablet(Context context) {
        // The smallest width does not change with rotation, so a device is a tablet in both
        // orientations.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The loading animation shows unless animations are turned off. */
    public static boolean shouldShowLoading(Context context) {
        // A missing setting reads as 1, so the loading shows; only a scale of exactly 0 hides it.
        return Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
    }

    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
