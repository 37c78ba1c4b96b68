package com.pelvorix.fs;

import app.common.FileTaskLauncher;
import app.common.LocalFileEntry;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.util.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Turns a path into its entry: a local path into a file on the storage, a category path
 * (pic://, music://, video://, book://, apk://) into the files of that kind found on the storage.
 */
public class FileSystemManager {

    private static final Map<String, List<String>> CATEGORY_EXTENSIONS = new HashMap<>();

    static {
        CATEGORY_EXTENSIONS.put("pic://", Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp"));
        CATEGORY_EXTENSIONS.put("music://", Arrays.asList("mp3", "wav", "ogg", "flac", "aac", "m4a", "amr"));
        CATEGORY_EXTENSIONS.put("video://", Arrays.asList("mp4", "mkv", "avi", "3gp", "mov", "webm", "flv"));
        CATEGORY_EXTENSIONS.put("apk://", Arrays.asList("apk"));
    }

    public static boolean isCategoryPath(String path) {
        return "book://".equals(path) || CATEGORY_EXTENSIONS.containsKey(path);
    }

    public static FileEntry getFileEntry(String path) {
        // Categories are checked first, so a category path never reaches the local or
        // LogRootFolder branches.
        if (isCategoryPath(path)) {
            return new CategoryEntry(path);
        }
        if (PathUtils.RECYCLE_SCHEME.equals(path)) {
            return new RecycleBinEntry();
        }
        if (FinderEntry.PATH.equals(path)) {
            return new FinderEntry();
        }
        if (PathUtils.isLocalPath(path)) {
            return new LocalFileEntry(new File(path));
        }
        return new LogRootFolder(path);
    }

    /** The category path (pic://, music://, video://, book://, apk://) of a file name, or null. */
    public static String getCategory(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        // Categories are tried in this order and the first match wins.
        for (String category : new String[]{"pic://", "music://", "video://", "book://", "apk://"}) {
            if (name.contains(".") && getExtensions(category).contains(ext)) {
                return category;
            }
        }
        return null;
    }

    /** The extensions, lower case, whose files belong to a category path. */
    public static List<String> getExtensions(String category) {
        // A new list is loaded from settings on each call, so changes to the document types take
        // effect at once.
        if ("book://".equals(category)) {
            List<String> exts = new ArrayList<>();
            AppSettings.getInstance().loadDocumentExts(exts);
            return exts;
        }
        // Returns null for a path that is not a category.
        return CATEGORY_EXTENSIONS.get(category);
    }

    /** The recycle bin: its files under the names they had. */
    private static class RecycleBinEntry extends FileEntry {

        RecycleBinEntry() {
            super(PathUtils.RECYCLE_SCHEME, "recycle", FileType.DIRECTORY);
        }

        @Override
        public List<FileEntry> listFiles(FileFilter filter) {
            List<FileEntry> result = new ArrayList<>();
            // A missing or unreadable bin folder gives null, which is treated as empty. The filter
            // is not applied here.
            File[] files = new File(PathUtils.getRecycleBinPath()).listFiles();
            for (File file : files == null ? new File[0] : files) {
                LocalFileEntry entry = new LocalFileEntry(file);
                // Each entry keeps its file in the bin but shows the name the file had before it
                // was moved there.
                entry.setDisplayName(FileTaskLauncher.getOriginalName(file));
                result.add(entry);
            }
            return result;
        }
    }

    /**
     * Virtual folder for one category, listing matching files from every storage root.
     */
    private static class CategoryEntry extends FileEntry {

        CategoryEntry(String path) {
            super(path, path.substring(0, path.length() - 3), FileType.DIRECTORY);
        }

        @Override
        public List<FileEntry> listFiles(FileFilter filter) {
            List<String> extensions = getExtensions(path);
            List<FileEntry> result = new ArrayList<>();
            for (String root : PathUtils.getStoragePaths()) {
                collect(new File(root), extensions, filter, result);
            }
            return result;
        }

        /**
         * Depth-first walk that skips folders starting with a dot. Files starting with a dot are
         * still checked.
         */
        private static void collect(File folder, List<String> extensions, FileFilter filter, List<FileEntry> out) {
            File[] children = folder.listFiles();
            if (children == null) {
                return;
            }
            for (File child : children) {
                if (child.isDirectory()) {
                    if (!child.getName().startsWith(".")) {
                        collect(child, extensions, filter, out);
                    }
                    continue;
                }
                String name = child.getName();
                int dot = name.lastIndexOf('.');
                // Only the text after the last dot counts, so "a.tar.gz" gives "gz", and a file
                // with no dot gets "", which matches no category.
                String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
                FileEntry entry = new LocalFileEntry(child);
                // The filter runs only on files of the right kind, and a null filter keeps them
                // all.
                if (extensions.contains(ext) && (filter == null || filter.accept(entry))) {
                    out.add(entry);
                }
            }
        }
    }
}
