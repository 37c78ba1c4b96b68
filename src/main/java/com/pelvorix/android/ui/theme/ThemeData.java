/*
 * Keeps one theme's five colours, folder-icon index and two background crops, and writes every
 * user change to theme.properties in the theme's own folder. The constructor reads that file once,
 * so the in-memory Properties are the source for every getter, and each setter updates them and
 * then rewrites the whole file through save. A getter falls back to the defaults passed in
 * whenever its key is absent. The backgrounds are found only by their fixed file names in the same
 * folder, which is why recover empties the folder and getStamp reads those same names.
 */
package com.pelvorix.android.ui.theme;

import android.content.Context;
import android.util.Log;

import app.common.LockThemeManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * One theme: its colours, folder icon and background image. What the user changes is kept in the
 * theme's own folder (the settings in theme.properties, the background crops beside it), so
 * recover only has to empty the folder.
 */
public class ThemeData {

    // The colours, numbered as ThemeColorActivity's "set_what_color".
    public static final int COLOR_BG = 1;
    public static final int COLOR_TEXT = 2;
    public static final int COLOR_NAVI_TAB = 3;
    public static final int COLOR_NAVI_CONTENT = 4;
    public static final int COLOR_NAVI_TEXT = 5;
    private static final String SETTINGS = "theme.properties";

    public final String name;
    private final String lockKey;
    private final File dir;
    private final boolean naviColors;
    /**
     * Indexed by colour number minus one, so COLOR_BG (1) reads element 0 and COLOR_NAVI_TEXT (5)
     * reads element 4; every theme must pass five values.
     */
    private final int[] defaultColors;
    /**
     * Keys are "color1" to "color5" and "folder", and each value is a decimal int; a present key
     * overrides the default.
     */
    private final Properties values = new Properties();

    ThemeData(File dir, String name, String lockKey, boolean naviColors, int... defaultColors) {
        this.dir = dir;
        this.name = name;
        this.lockKey = lockKey;
        this.naviColors = naviColors;
        this.defaultColors = defaultColors;
        // A missing file, on first use or after recover, throws FileNotFoundException (an
        // IOException), so the Properties stay empty and every getter returns its default.
        try (InputStream in = new FileInputStream(new File(dir, SETTINGS))) {
            values.load(in);
        } catch (IOException e) {
            // Nothing changed yet: the defaults hold.
        }
    }

    /** The theme's folder, ending with a separator. */
    public String getDirectory() {
        // The folder is made before its path is handed out, so save can open the settings file
        // even the first time; mkdirs simply returns false when the folder already exists.
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    public boolean supportsNaviColors() {
        return naviColors;
    }

    /** A theme without a lock key is free; the others are unlocked by an ad. */
    public boolean isUnlocked() {
        // The lock manager is asked on every call, so a theme unlocked elsewhere counts at once
        // without rebuilding this object.
        return lockKey == null || LockThemeManager.getInstance().getItem(lockKey).isUnlocked();
    }

    public int getColor(int which) {
        String value = values.getProperty("color" + which);
        // save writes String.valueOf, so an opaque colour is stored as a negative decimal and
        // parseInt reads it back unchanged; which must be 1 to 5.
        return value == null ? defaultColors[which - 1] : Integer.parseInt(value);
    }

    public void setColor(int which, int color) {
        save("color" + which, color);
    }

    /** An index into ThemeManager.FOLDER_ICONS. */
    public int getFolderStyle() {
        // With no "folder" key this is style 0, the first icon.
        return Integer.parseInt(values.getProperty("folder", "0"));
    }

    public void setFolderStyle(int style) {
        save("folder", style);
    }

    /** The background cropped for the orientation; null when none was set. */
    public File getBackground(boolean portrait) {
        // Portrait uses background_v.dat and landscape uses background_h.dat; getStamp reads the
        // same two names, so all three must change together.
        File file = new File(dir, portrait ? "background_v.dat" : "background_h.dat");
        return file.isFile() ? file : null;
    }

    /** Back to the theme's defaults; false when a file of its folder could not be removed. */
    public boolean recover(Context context) {
        // Memory is cleared first, so the getters return the defaults even when a delete fails.
        values.clear();
        boolean removed = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // With &= the loop does not stop at a failed delete: every file is still tried,
                // and the result is false if any one of them stayed.
                removed &= file.delete();
            }
        }
        return removed;
    }

    /** Changes with each change of the theme's settings or background. */
    int getStamp() {
        File portrait = new File(dir, "background_v.dat");
        File landscape = new File(dir, "background_h.dat");
        // The Properties hash is added to 31 times (portrait time plus size plus 7 times the
        // landscape time plus size). A missing file gives 0 for both its time and its size. The
        // long sum is cut to an int, so the number is only for comparing.
        return values.hashCode() + 31 * (int) (portrait.lastModified() + portrait.length()
                + 7 * (landscape.lastModified() + landscape.length()));
    }

    private void save(String key, int value) {
        // Memory changes before the write, so if the write fails the new value is still used for
        // the rest of the process and the error is only logged.
        values.setProperty(key, String.valueOf(value));
        try (OutputStream out = new FileOutputStream(getDirectory() + SETTINGS)) {
            // store rewrites every key, not only the one that changed.
            values.store(out, null);
        } catch (IOException e) {
            Log.e("ThemeData", "cannot save " + name, e);
        }
    }
}
