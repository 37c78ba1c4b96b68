/*
 * Keeps the hidden paths as one string set in the "hidden_files" preferences, read lazily into a
 * static TreeSet. hide, unhide and unhideAll change only this memory copy and set dirty when the
 * set really changed; save writes a copy back, as the explorer does right after hiding.
 */
package com.pelvorix.android.pop.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.android.pop.FexApplication;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

/**
 * The files and folders the user hid in the app. They stay out of every listing until restored;
 * changes are kept in memory (dirty) until save().
 */
public class HiddenFileManager {

    /**
     * Set by the change methods and reset only when the set is read again from preferences.
     */
    public static boolean dirty;
    private static Set<String> paths;
    /**
     * The application the set was read for; a different FexApplication instance forces a fresh
     * read.
     */
    private static Context loadedFor;

    public static class HiddenItem {
        public final String path;
        public final boolean isDirectory;
        /** The folder the item is in. */
        public final String location;

        public HiddenItem(String path, boolean isDirectory, String location) {
            this.path = path;
            this.isDirectory = isDirectory;
            this.location = location;
        }
    }

    private static SharedPreferences prefs() {
        return FexApplication.getInstance().getSharedPreferences("hidden_files", Context.MODE_PRIVATE);
    }

    private static synchronized Set<String> paths() {
        if (loadedFor != FexApplication.getInstance()) {
            loadedFor = FexApplication.getInstance();
            // Copied into a TreeSet because the set getStringSet returns must not be changed, and
            // to keep the paths sorted.
            paths = new TreeSet<>(prefs().getStringSet("paths", new TreeSet<String>()));
            dirty = false;
        }
        return paths;
    }

    public static boolean isHidden(String path) {
        return paths().contains(path);
    }

    public static void hide(String path) {
        // add is false for a path already hidden, so dirty keeps its value.
        dirty |= paths().add(path);
    }

    public static void unhide(String path) {
        dirty |= paths().remove(path);
    }

    public static void unhideAll() {
        dirty |= !paths().isEmpty();
        paths().clear();
    }

    public static void save() {
        // A fresh copy is written so the preferences never hold the live set; apply writes in the
        // background.
        prefs().edit().putStringSet("paths", new TreeSet<>(paths())).apply();
    }

    public static HiddenItem[] getHiddenItems() {
        Set<String> all = paths();
        HiddenItem[] items = new HiddenItem[all.size()];
        int i = 0;
        for (String path : all) {
            File file = new File(path);
            // isDirectory is false for a path that no longer exists; the location is the parent
            // folder.
            items[i++] = new HiddenItem(path, file.isDirectory(), file.getParent());
        }
        return items;
    }

    /** The path the explorer should go to for a hidden item; null when it is gone. */
    public static String getPathToSelect(String path) {
        return new File(path).exists() ? path : null;
    }
}
