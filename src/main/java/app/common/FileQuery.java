/*
 * Describes a lookup in the record of new files, as a list of category codes and a half-open time
 * range that FileSearcher.query reads from the package-private fields and turns into SQL.
 * categoryOf maps a file name's extension to one of the same codes, and FileSearcher stores that
 * code for each file it records.
 */
package app.common;

import com.pelvorix.fs.FileSystemManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * What to look up in the record of new files: the categories wanted and a time range.
 */
public class FileQuery {
    /**
     * The codes 1 to 5 line up with the order of CATEGORY_PATHS, because categoryOf returns index
     * + 1. Reordering either the codes or the paths changes the meaning of codes already stored.
     */
    public static final int IMAGE = 1;
    public static final int MUSIC = 2;
    public static final int VIDEO = 3;
    public static final int DOCUMENT = 4;
    public static final int APK = 5;
    public static final int ARCHIVE = 6;
    public static final int OTHER = 7;
    public static final int FOLDER = 100;

    private static final String[] CATEGORY_PATHS = {"pic://", "music://", "video://", "book://", "apk://"};
    private static final List<String> ARCHIVES = java.util.Arrays.asList("zip", "rar", "7z", "tar", "gz");

    /**
     * With no category added, query builds an empty IN list, which in SQLite matches no row.
     */
    final List<Integer> categories = new ArrayList<>();
    long startTime;
    /**
     * With these defaults and no call to setTimeRange, the range runs from 0 up to Long.MAX_VALUE,
     * so every recorded time falls inside it.
     */
    long endTime = Long.MAX_VALUE;

    public void addCategory(int category) {
        categories.add(category);
    }

    /** From startTime inclusive to endTime exclusive, in ms. */
    public void setTimeRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /** The category of a file from its name's extension. */
    public static int categoryOf(String name) {
        int dot = name.lastIndexOf('.');
        // ROOT locale keeps lower-casing free of locale rules, so "Photo.JPG" gives "jpg". A name
        // without a dot gets the empty extension.
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (int i = 0; i < CATEGORY_PATHS.length; i++) {
            // The first path that lists the extension wins, so an extension listed under two paths
            // takes the lower code.
            if (FileSystemManager.getExtensions(CATEGORY_PATHS[i]).contains(ext)) {
                return i + 1;
            }
        }
        // Only extensions that none of the five paths claim reach here. The local list sorts them
        // into ARCHIVE, and anything else becomes OTHER.
        return ARCHIVES.contains(ext) ? ARCHIVE : OTHER;
    }
}
