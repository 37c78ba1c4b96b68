package com.pelvorix.android.util;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.StoragePaths;

import com.pelvorix.fs.FileSystemManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PathUtils {

    public static final String RECYCLE_SCHEME = "recycle://";
    public static final String FILE_SEND_SCHEME = "filesend://";

    /** The roots of the mounted storages, the internal one first. */
    public static List<String> getStoragePaths() {
        List<String> paths = new ArrayList<>();
        // The internal path always sits at index 0, which getExternalVolumes relies on.
        paths.add(StoragePaths.getInternalPath());
        // Passing null asks for the app's files folder on every shared or external storage; an
        // entry is null when its volume is not available.
        File[] dirs = FexApplication.getInstance().getExternalFilesDirs(null);
        // The first folder is on the primary storage, the internal one; the others are on
        // removable volumes.
        for (int i = 1; i < dirs.length; i++) {
            File dir = dirs[i];
            if (dir == null) {
                continue;
            }
            // An app folder looks like <root>/Android/data/<package>/files.
            String path = dir.getAbsolutePath();
            int index = path.indexOf("/Android/data/");
            // For example, "/storage/sdcard1/Android/data/pkg/files" gives "/storage/sdcard1". A
            // path without that segment is kept whole.
            String root = index > 0 ? path.substring(0, index) : path;
            // Skips a volume whose root equals one already listed, ignoring a trailing slash.
            if (!containsPath(paths, root)) {
                paths.add(root);
            }
        }
        return paths;
    }

    private static boolean containsPath(List<String> paths, String path) {
        for (String p : paths) {
            if (isSamePath(p, path)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLocalPath(String path) {
        return path != null && path.startsWith("/");
    }

    /** The root of the file sending page; its category pages are below it. */
    public static boolean isFileSendRoot(String path) {
        return FILE_SEND_SCHEME.equals(path);
    }

    public static boolean isUsbPath(String path) {
        return path != null && path.startsWith("usb://");
    }

    /** A local path on a removable volume that the system describes as USB storage. */
    public static boolean isOtgPath(String path) {
        if (!isLocalPath(path)) {
            return false;
        }
        StorageManager manager = (StorageManager) FexApplication.getInstance()
                .getSystemService(Context.STORAGE_SERVICE);
        // The volume that holds the path; null when the storage service or the volume is missing.
        StorageVolume volume = manager == null ? null : manager.getStorageVolume(new File(path));
        if (volume == null || !volume.isRemovable()) {
            return false;
        }
        String description = volume.getDescription(FexApplication.getInstance());
        // Upper-casing with Locale.ROOT keeps the match independent of the device language, so a
        // description such as "usb drive" still matches.
        return description != null && description.toUpperCase(Locale.ROOT).contains("USB");
    }

    /** True where browsing can go no higher: a storage root, or a path outside every storage. */
    public static boolean isRestricted(String path) {
        // Roots are scanned in order, and the first that equals or contains the path decides. With
        // a root "/r", both "/r" and "/r/" give true, "/r/Music" gives false, and "/other" matches
        // no root and falls through to true. The added "/" keeps "/r2" from counting as inside
        // "/r".
        for (String root : getStoragePaths()) {
            if (isSamePath(root, path)) {
                return true;
            }
            if (path.startsWith(root + "/")) {
                return false;
            }
        }
        return true;
    }

    /**
     * A folder whose files the app cannot reach: one outside every storage, or another app's
     * private folder (Android/data, Android/obb).
     */
    public static boolean isUnsupportedPath(String path) {
        for (String root : getStoragePaths()) {
            if (isSamePath(root, path)) {
                return false;
            }
            if (path.startsWith(root + "/")) {
                // Appending "/" lets the private folders themselves match. Under root "/r",
                // "/r/Android/data" gives inside "/Android/data/" and so true, while
                // "/r/Android/database" gives "/Android/database/" and so false.
                String inside = path.substring(root.length()) + "/";
                return inside.startsWith("/Android/data/") || inside.startsWith("/Android/obb/");
            }
        }
        return true;
    }

    public static boolean isRootPath(String path) {
        return path == null || path.isEmpty() || "/".equals(path);
    }

    public static boolean isSamePath(String a, String b) {
        return a != null && b != null && trimSlash(a).equals(trimSlash(b));
    }

    private static String trimSlash(String path) {
        // A scheme's root (pic://) keeps its slashes.
        return path.length() > 1 && path.endsWith("/") && !path.endsWith("://")
                ? path.substring(0, path.length() - 1) : path;
    }

    /** The local form of a path or name: file:// is dropped; a path of another scheme has none. */
    public static String toLocalPath(String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("file://")) {
            return path.substring("file://".length());
        }
        return path.contains("://") ? null : path;
    }

    public static String getRecycleBinPath() {
        return StoragePaths.getInternalPath() + "/.recyclebin";
    }

    public static boolean isRecycleBinPath(String path) {
        return path != null && (path.startsWith(RECYCLE_SCHEME) || isSamePath(path, getRecycleBinPath()));
    }

    /** A path of a file system on another device, whose files are not counted before a copy. */
    public static boolean isRemotePath(String path) {
        return path != null && (path.startsWith("ftp://") || path.startsWith("smb://"));
    }

    public static boolean isSdCardPath(String path) {
        return isLocalPath(path);
    }

    /** A category page (pictures, music, ...) rather than a folder. */
    public static boolean isLibraryPath(String path) {
        return isMediaPath(path);
    }

    /** The path without doubled or trailing slashes. */
    public static String normalizePath(String path) {
        // Doubled slashes are merged, but not the two after a scheme such as music://.
        return path == null ? null : trimSlash(path.replaceAll("(?<!:)/+", "/"));
    }

    public static String getParentPath(String path) {
        // File.getParent returns null when the path has no parent segment, as for "/" or a bare
        // name.
        return path == null ? null : new File(path).getParent();
    }

    /** The last segment of a path; null for a root. */
    public static String getFileName(String path) {
        // new File("/").getName() is empty, so the root yields null rather than "".
        String name = path == null ? "" : new File(path).getName();
        return name.isEmpty() ? null : name;
    }

    /** A path as the user reads it: a storage root by its name. */
    public static String getDisplayPath(String path) {
        if (path == null) {
            return "";
        }
        for (String root : getStoragePaths()) {
            // The storage root is replaced by its name from AppConfig, so "/r/Download" under root
            // "/r" becomes that name followed by "/Download". A path outside every storage comes
            // back unchanged.
            if (isSamePath(root, path) || path.startsWith(root + "/")) {
                return AppConfig.getStorageName(root) + path.substring(root.length());
            }
        }
        return path;
    }

    /** A path of a page that is not a folder, such as pic:// or recycle://. */
    public static boolean isSpecialPath(String path) {
        return path != null && path.contains("://");
    }

    public static String getSpecialDisplayPath(String path) {
        return path.substring(path.indexOf("://") + 3);
    }

    public static boolean isNetPath(String path) {
        return isRemotePath(path);
    }

    /** The app writes to no remote file system. */
    public static boolean isReadOnlyPath(String path) {
        return isRemotePath(path);
    }

    public static boolean isCloudPath(String path) {
        return path != null && path.startsWith("gdrive://");
    }

    /** The account of a cloud path, gdrive://<account>/...; null when it names none. */
    public static String getCloudAccount(String path) {
        if (!isCloudPath(path)) {
            return null;
        }
        String account = path.substring("gdrive://".length()).split("/", 2)[0];
        return account.isEmpty() ? null : account;
    }

    /** The roots of the removable storages. */
    public static List<String> getExternalVolumes() {
        List<String> paths = getStoragePaths();
        // A view over a freshly built list, so a caller's changes touch nothing shared. Index 0
        // always exists, so with no removable storage the result is empty.
        return paths.subList(1, paths.size());
    }

    public static boolean isVolumeAvailable(String path) {
        // Environment reports the state of the volume that holds this file; only MEDIA_MOUNTED
        // counts, not a read-only mount.
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState(new File(path)));
    }

    public static String getName(String path) {
        return new File(path).getName();
    }

    // Archive paths: "archive://" + the archive's local path, then "*" + a path inside it.
    public static final String ARCHIVE_SCHEME = "archive://";

    public static boolean isArchivePath(String path) {
        return path != null && path.startsWith(ARCHIVE_SCHEME);
    }

    /** The path without the part inside the archive. */
    public static String getArchiveBasePath(String path) {
        int star = path.indexOf('*');
        return star < 0 ? path : path.substring(0, star);
    }

    /** The local path of the archive file; null for no path. */
    public static String getArchiveFilePath(String path) {
        if (path == null) {
            return null;
        }
        path = getArchiveBasePath(path);
        return isArchivePath(path) ? path.substring(ARCHIVE_SCHEME.length()) : path;
    }

    public static String getPathInArchive(String path) {
        int star = path.indexOf('*');
        return star < 0 ? "/" : path.substring(star + 1);
    }

    public static boolean isArchiveRoot(String path) {
        return isRootPath(getPathInArchive(path));
    }

    /** A folder name made from a path, e.g. "/a/b.zip" gives "_a_b.zip". */
    public static String toTempDirName(String path) {
        return path.replace('/', '_');
    }

    public static boolean isMediaPath(String path) {
        return FileSystemManager.isCategoryPath(path);
    }

    public static boolean isBluetoothPath(String path) {
        return path != null && path.startsWith("bt://");
    }

    public static boolean needsUsageReport(String path) {
        return !isLibraryPath(path);
    }

    public static String ensureTrailingSlash(String path) {
        return path.endsWith("/") ? path : path + "/";
    }

    /** Every storage at once. */
    public static boolean isAllCategory(String path) {
        return "/".equals(path);
    }

    public static boolean isFolder(String path) {
        return isLocalPath(path);
    }

    public static boolean isPhoto(String path) {
        return "pic://".equals(path);
    }

    /** The camera's picture folder (DCIM) of a storage. */
    public static boolean isImage(String path) {
        // Matches only a path ending exactly in "/DCIM", not "/DCIM/" or a folder inside it.
        return isLocalPath(path) && path.endsWith("/DCIM");
    }

    public static boolean isMusic(String path) {
        return "music://".equals(path);
    }

    public static boolean isVideo(String path) {
        return "video://".equals(path);
    }

    public static boolean isDocument(String path) {
        return "book://".equals(path);
    }

    /** An app manager path (app://user, app://system, app://update) or the APK files (apk://). */
    public static boolean isApp(String path) {
        return path != null && (path.startsWith("app://") || path.startsWith("apk://"));
    }

    public static boolean isUserApp(String path) {
        return "app://user".equals(path);
    }

    public static boolean isSystemApp(String path) {
        return "app://system".equals(path);
    }

    public static boolean isUpdateCategory(String path) {
        return "app://update".equals(path);
    }

    public static boolean isApkFile(String path) {
        return path != null && (path.startsWith("apk://") || path.endsWith(".apk"));
    }

    /** The package file of an app the user installed. */
    public static boolean isUserPackage(String path) {
        return path != null && path.startsWith("/data/app/");
    }

    /** An app in a compressed bundle. */
    public static boolean isCompressedApp(String path) {
        return path != null && (path.endsWith(".xapk") || path.endsWith(".apks"));
    }

    /** The media folder of an app. */
    public static boolean isMediaApp(String path) {
        return path != null && path.contains("/Android/media/");
    }

    /** The data folders of an app. */
    public static boolean isAppFile(String path) {
        // contains is used, so these folders match on any storage and at any depth.
        return path != null && (path.contains("/Android/data/") || path.contains("/Android/obb/"));
    }

    public static boolean isRemovableStorage(String path) {
        // Unlike isOtgPath, this does not first check that the path is local; a path the service
        // cannot place on a volume gives false.
        StorageManager manager = (StorageManager) FexApplication.getInstance()
                .getSystemService(Context.STORAGE_SERVICE);
        StorageVolume volume = manager == null ? null : manager.getStorageVolume(new File(path));
        return volume != null && volume.isRemovable();
    }
}
