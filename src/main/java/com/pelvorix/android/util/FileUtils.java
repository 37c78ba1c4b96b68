package com.pelvorix.android.util;

import android.webkit.MimeTypeMap;

import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileSystemManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * What a file is, told by its name.
 */
public class FileUtils {

    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;

    /** Endings of the archives the app opens: zip through zip4j, the others through commons-compress. */
    private static final List<String> SUPPORTED_ARCHIVES = Arrays.asList(
            ".zip", ".7z", ".tar", ".tgz", ".tar.gz", ".tar.bz2", ".tar.xz");
    /**
     * Wider than SUPPORTED_ARCHIVES: it adds .rar, .gz, .bz2, .xz and .jar.
     */
    private static final List<String> ARCHIVES = Arrays.asList(
            ".zip", ".7z", ".rar", ".tar", ".tgz", ".gz", ".bz2", ".xz", ".jar");
    /**
     * The keys are lower-case, and lookups lower-case the MIME type to match.
     */
    private static final Map<String, String> ARCHIVE_TYPES = new HashMap<>();

    static {
        ARCHIVE_TYPES.put("application/zip", ".zip");
        ARCHIVE_TYPES.put("application/x-zip-compressed", ".zip");
        ARCHIVE_TYPES.put("application/x-7z-compressed", ".7z");
        ARCHIVE_TYPES.put("application/x-tar", ".tar");
        // A gzip MIME type is mapped to ".tar.gz", not to ".gz".
        ARCHIVE_TYPES.put("application/x-gzip", ".tar.gz");
        ARCHIVE_TYPES.put("application/gzip", ".tar.gz");
    }

    private static boolean endsWith(String path, List<String> endings) {
        // Locale.ROOT keeps the case folding the same whatever the device language.
        String lower = path.toLowerCase(Locale.ROOT);
        for (String ending : endings) {
            // Any match is enough, so order does not matter: "a.tar.gz" is supported through
            // ".tar.gz" and counts as an archive through ".gz".
            if (lower.endsWith(ending)) {
                return true;
            }
        }
        return false;
    }

    /** An archive the app can open and extract. */
    public static boolean isSupportedArchive(String path) {
        return endsWith(path, SUPPORTED_ARCHIVES);
    }

    /** Any kind of archive, also one the app cannot open. */
    public static boolean isArchiveFile(String name) {
        return endsWith(name, ARCHIVES);
    }

    public static boolean isZipFile(String path) {
        return path.toLowerCase(Locale.ROOT).endsWith(".zip");
    }

    public static boolean isSevenZipFile(String path) {
        return path.toLowerCase(Locale.ROOT).endsWith(".7z");
    }

    public static boolean isRarFile(String path) {
        return path.toLowerCase(Locale.ROOT).endsWith(".rar");
    }

    /** The file ending (with its dot) for an archive's MIME type; empty when unknown. */
    public static String getExtensionForMimeType(String mimeType) {
        // A null or unknown MIME type gives "", never null.
        String ext = mimeType == null ? null : ARCHIVE_TYPES.get(mimeType.toLowerCase(Locale.ROOT));
        return ext == null ? "" : ext;
    }

    /** The kind of a file by the MIME type of its extension; TYPE_UNKNOWN when none is known. */
    public static int getFileType(String path) {
        // "photo.JPG" gives "jpg". With no dot, lastIndexOf gives -1, so the whole string is used,
        // lower-cased.
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mime == null) {
            // The platform knows no type for this extension.
            return TYPE_UNKNOWN;
        }
        if (mime.startsWith("image/")) {
            return TYPE_IMAGE;
        }
        if (mime.startsWith("audio/")) {
            return TYPE_AUDIO;
        }
        // Any other known type, a text type for example, is TYPE_OTHER.
        return mime.startsWith("video/") ? TYPE_VIDEO : TYPE_OTHER;
    }

    /** An APK goes straight to the installer that its intent names. */
    public static boolean shouldStartDirectly(String path) {
        // Decided by the ".apk" ending alone, in any case.
        return path.toLowerCase(Locale.ROOT).endsWith(".apk");
    }

    /** A file of the pictures category (pic://). */
    public static boolean isPictureFile(FileEntry file) {
        return isOfCategory(file, "pic://");
    }

    /** A file of the videos category (video://). */
    public static boolean isVideoFile(FileEntry file) {
        return isOfCategory(file, "video://");
    }

    private static boolean isOfCategory(FileEntry file, String category) {
        String name = file.getName();
        // The same extension rule as getFileType: the text after the last dot, lower-cased.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        // A directory never counts, even if its name ends like a picture or a video; the allowed
        // extensions come from FileSystemManager for the category.
        return !file.getFileType().isDir() && FileSystemManager.getExtensions(category).contains(ext);
    }
}
