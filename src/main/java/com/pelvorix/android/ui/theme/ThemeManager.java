package com.pelvorix.android.ui.theme;

import android.graphics.drawable.Drawable;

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
}
