/*
 * A single instance holds the fixed list of four themes, and the "current" index lives in the
 * "theme" SharedPreferences. getThemeList builds the ThemeData objects for the application
 * context, each reading its own folder under files/themes. getColor and getDrawable swap certain
 * resource ids for the current theme's values and pass every other id through to the resources.
 * apply paints the window background, the status bar and the toolbar, and getStamp lets callers
 * tell whether that painting would change.
 */
package com.pelvorix.android.ui.theme;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.FexApplication;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The themes and the current one. The app's colours and drawables come from here, so they follow
 * the theme: the toolbar, status bar and window background (apply), and the text colours and the
 * folder icon asked for by resource.
 */
public class ThemeManager {

    private static final ThemeManager instance = new ThemeManager();
    /** The folder icons a theme may use. */
    public static final int[] FOLDER_ICONS = {R.drawable.ic_folder, R.drawable.theme_folder_2, R.drawable.theme_folder_3};
    /**
     * A fixed-size list whose order defines the indexes stored as "current" and sent as
     * "theme_data_index".
     */
    private List<ThemeData> themes;
    /**
     * The application instance the list was built for, compared by reference.
     */
    private Context themesContext;

    public static ThemeManager getInstance() {
        return instance;
    }

    public synchronized List<ThemeData> getThemeList() {
        Context context = FexApplication.getInstance();
        // Built once for the application, whose folder holds the themes.
        if (themesContext != context) {
            themesContext = context;
            File root = new File(context.getFilesDir(), "themes");
            // Each entry gives its folder, its display name, its lock key (null means free),
            // whether it supports navi colours, and then five default colours in COLOR_ order.
            themes = Arrays.asList(
                    new ThemeData(new File(root, "default"), context.getString(R.string.theme_default), null, true,
                            0xfffafafa, 0xcc000000, 0xff1976d2, 0xff0d47a1, 0xffffffff),
                    new ThemeData(new File(root, "ocean"), context.getString(R.string.theme_ocean), "lock_theme", true,
                            0xffe0f7fa, 0xcc004d40, 0xff00897b, 0xff00695c, 0xffffffff),
                    new ThemeData(new File(root, "summer"), context.getString(R.string.theme_summer), "lock_summer_theme", false,
                            0xfffff8e1, 0xcc3e2723, 0xffff9800, 0xffef6c00, 0xffffffff),
                    new ThemeData(new File(root, "dawn"), context.getString(R.string.theme_dawn), "lock_dawn_theme", false,
                            0xfffce4ec, 0xcc4a148c, 0xff8e24aa, 0xff6a1b9a, 0xffffffff));
        }
        return themes;
    }

    private static SharedPreferences prefs() {
        return FexApplication.getInstance().getSharedPreferences("theme", Context.MODE_PRIVATE);
    }

    public int getCurrentIndex() {
        // Without a stored value this is 0, the theme with no lock key.
        return prefs().getInt("current", 0);
    }

    public ThemeData getCurrentTheme() {
        // The stored index must lie within the four-entry list, or get throws.
        return getThemeList().get(getCurrentIndex());
    }

    /** Makes a theme the current one; false while it is locked. */
    public boolean setCurrentIndex(int index) {
        // The lock is checked before anything is written, so a locked theme never becomes current.
        if (!getThemeList().get(index).isUnlocked()) {
            return false;
        }
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so the next getCurrentIndex already sees the new index.
        prefs().edit().putInt("current", index).apply();
        return true;
    }

    public int getColor(int colorRes) {
        ThemeData theme = getCurrentTheme();
        // colorPrimary maps to the navi tab colour, colorPrimaryDark to the navi content colour,
        // the bcc text colours to the text colour, and the b99 ones to the text colour's RGB with
        // its alpha forced to 0x99. Because & binds before |, a text colour of 0xcc000000 becomes
        // 0x99000000.
        if (colorRes == R.color.colorPrimary) {
            return theme.getColor(ThemeData.COLOR_NAVI_TAB);
        } else if (colorRes == R.color.colorPrimaryDark) {
            return theme.getColor(ThemeData.COLOR_NAVI_CONTENT);
        } else if (colorRes == R.color.window_txt_color_bcc || colorRes == R.color.left_navi_txt_color_bcc) {
            return theme.getColor(ThemeData.COLOR_TEXT);
        } else if (colorRes == R.color.window_txt_color_b99 || colorRes == R.color.left_navi_txt_color_b99) {
            // The secondary text: the text colour, fainter.
            return theme.getColor(ThemeData.COLOR_TEXT) & 0xffffff | 0x99000000;
        }
        // Every other id comes straight from the resources and does not follow the theme.
        return FexApplication.getInstance().getResources().getColor(colorRes, null);
    }

    public Drawable getDrawable(int drawableRes) {
        if (drawableRes == R.drawable.ic_folder) {
            // Only ic_folder is swapped; the theme's folder style must be 0 to 2 to index
            // FOLDER_ICONS.
            drawableRes = FOLDER_ICONS[getCurrentTheme().getFolderStyle()];
        }
        return FexApplication.getInstance().getResources().getDrawable(drawableRes, null);
    }

    /** Changes whenever what apply paints would change. */
    public int getStamp() {
        // The index is part of the stamp, so switching between two themes with equal stamps still
        // changes the result.
        return 31 * getCurrentIndex() + getCurrentTheme().getStamp();
    }

    /** Paints an activity in the current theme: its background (image or colour) and its bars. */
    public void apply(Activity activity, Toolbar toolbar) {
        ThemeData theme = getCurrentTheme();
        int orientation = activity.getResources().getConfiguration().orientation;
        // Any orientation other than landscape, including an undefined one, uses the portrait
        // crop.
        File image = theme.getBackground(orientation != Configuration.ORIENTATION_LANDSCAPE);
        // decodeFile returns null for a file it cannot decode, and the solid background colour is
        // then used instead.
        Bitmap bitmap = image == null ? null : BitmapFactory.decodeFile(image.getPath());
        activity.getWindow().setBackgroundDrawable(bitmap != null ? new BitmapDrawable(activity.getResources(), bitmap)
                : new ColorDrawable(theme.getColor(ThemeData.COLOR_BG)));
        activity.getWindow().setStatusBarColor(theme.getColor(ThemeData.COLOR_NAVI_CONTENT));
        // The toolbar is optional; without it only the window and the status bar are painted.
        if (toolbar != null) {
            toolbar.setBackgroundColor(theme.getColor(ThemeData.COLOR_NAVI_TAB));
            toolbar.setTitleTextColor(theme.getColor(ThemeData.COLOR_NAVI_TEXT));
        }
    }

    public Drawable getColorDrawable(int colorRes) {
        return new ColorDrawable(getColor(colorRes));
    }

    /** A copy of the drawable in one colour. */
    public Drawable tintDrawable(Drawable drawable, int colorRes) {
        // mutate keeps the tint off other drawables that share the same state.
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, getColor(colorRes));
        return tinted;
    }

    /** Small screens get the denser grids. */
    public boolean isCompactLayout() {
        // smallestScreenWidthDp stays the same through rotation, so the choice does not flip with
        // orientation.
        return FexApplication.getInstance().getResources().getConfiguration().smallestScreenWidthDp < 360;
    }
}
