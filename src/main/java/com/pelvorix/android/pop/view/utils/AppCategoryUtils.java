/*
 * Lists installed packages as file entries for the app manager's category paths. The path picks
 * user or system apps, and the update path narrows the list to what AppUpdateSource returns. Each
 * package becomes an AppEntry that carries its package name, which getLaunchIntent later uses to
 * start it. Entries not made here yield no intent.
 */
package com.pelvorix.android.pop.view.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sorts the installed apps into the app manager's categories: the user's, the system's, and the
 * user's with a newer version to update to.
 */
public class AppCategoryUtils {

    /**
     * listApps leaves it to PathUtils to tell from a path which of these categories it serves.
     */
    public static final String USER = "app://user";
    public static final String SYSTEM = "app://system";
    public static final String UPDATE = "app://update";

    /** An installed app, by its label, with the size and date of its package file. */
    public static class AppEntry extends FileEntry {
        public final String packageName;

        AppEntry(PackageManager pm, PackageInfo info) {
            // The entry's path is the installed APK (sourceDir) and its name is the app's label.
            super(info.applicationInfo.sourceDir, String.valueOf(info.applicationInfo.loadLabel(pm)), FileType.FILE);
            packageName = info.packageName;
            // Size is the APK file's length in bytes; File.length gives 0 when the file cannot be
            // read.
            length = new File(path).length();
            // The date shown is lastUpdateTime in milliseconds, so an updated app shows its update
            // time.
            lastModified = info.lastUpdateTime;
        }
    }

    /** The view mode of an app manager path: a file list (7) for APK files, the app list (1) else. */
    public static int getCategory(Context context, String name) {
        return PathUtils.isApkFile(name) ? 7 : 1;
    }

    public static List<FileEntry> listApps(Context context, String path) throws FileSystemException {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = new ArrayList<>();
        // Flag 0 asks for no extra package details; only applicationInfo is read.
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            ApplicationInfo app = info.applicationInfo;
            // Packages without application info or an APK path are skipped. The system flag must
            // match the path: a system path keeps only FLAG_SYSTEM apps, and any other path, the
            // update path included, keeps only apps without it.
            if (app != null && app.sourceDir != null
                    && ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) == PathUtils.isSystemApp(path)) {
                packages.add(info);
            }
        }
        if (PathUtils.isUpdateCategory(path)) {
            try {
                // The update check works on the already filtered user list. Its IOException
                // becomes a FileSystemException, so callers handle one failure type.
                packages = AppUpdateSource.getUpdates(packages);
            } catch (IOException e) {
                throw new FileSystemException("No updates: " + e.getMessage());
            }
        }
        List<FileEntry> apps = new ArrayList<>();
        for (PackageInfo info : packages) {
            apps.add(new AppEntry(pm, info));
        }
        return apps;
    }

    /** What starts an installed app; null for a file or an app with nothing to start. */
    public static Intent getLaunchIntent(Context context, FileEntry entry) {
        // Only an AppEntry has a package name; any other entry has nothing to launch.
        if (!(entry instanceof AppEntry)) {
            return null;
        }
        return context.getPackageManager().getLaunchIntentForPackage(((AppEntry) entry).packageName);
    }
}
