package com.pelvorix.android.ui.theme;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.pelvorix.android.pop.FexApplication;

/**
 * The colours and drawables of the current theme.
 */
public class ThemeManager {

    private static final ThemeManager instance = new ThemeManager();

    public static ThemeManager getInstance() {
        return instance;
    }

    public int getColor(int colorRes) {
        return FexApplication.getInstance().getResources().getColor(colorRes, null);
    }

    public Drawable getDrawable(int drawableRes) {
        return FexApplication.getInstance().getResources().getDrawable(drawableRes, null);
    }

    public Drawable getColorDrawable(int colorRes) {
        return new ColorDrawable(getColor(colorRes));
    }

    /** A copy of the drawable in one colour. */
    public Drawable tintDrawable(Drawable drawable, int colorRes) {
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, getColor(colorRes));
        return tinted;
    }

    /** Small screens get the denser grids. */
    public boolean isCompactLayout() {
        return FexApplication.getInstance().getResources().getConfiguration().smallestScreenWidthDp < 360;
    }
}
