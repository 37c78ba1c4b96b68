/*
 * Static helpers for files: volume block figures, readable sizes, name checks, cache paths, stream
 * copying and recursive delete. No method keeps state, but getCacheFile needs the application
 * instance to be set up first.
 */
package com.pelvorix.fs.util;

import android.os.StatFs;

import com.pelvorix.android.pop.FexApplication;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class FsPathUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** {total blocks, blocks in use, block size} of the volume holding the path. */
    public static long[] getBlockStats(String path) {
        StatFs stat = new StatFs(path);
        long total = stat.getBlockCountLong();
        // Used blocks are the total minus the blocks free to apps, so blocks the system holds back
        // count as used.
        return new long[]{total, total - stat.getAvailableBlocksLong(), stat.getBlockSizeLong()};
    }

    /** A byte count in the largest unit that keeps it at 1 or more, e.g. 1536 gives "1.5 KB". */
    public static String formatSize(long bytes) {
        double value = bytes;
        int unit = 0;
        // The unit stops at TB, so a larger count stays in TB above 1024; for example, 2^50 bytes
        // gives "1024 TB".
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Plain bytes show no fraction, and larger units keep at most one decimal digit; for
        // example, 1,100,000 bytes is about 1.049 MB and shows as "1 MB".
        return new DecimalFormat(unit == 0 ? "0" : "0.#").format(value) + " " + UNITS[unit];
    }

    /** False for a path holding a character that file names may not have. */
    public static boolean isValidPath(String path) {
        // The pattern matches the whole string when it holds any one of backslash, colon, star,
        // question mark, quote, angle bracket or bar; a forward slash is allowed, so full paths
        // pass.
        return !path.matches(".*[\\\\:*?\"<>|].*");
    }

    /** False for a name holding a character that file names may not have, the separator included. */
    public static boolean isValidName(String name) {
        return name.indexOf('/') < 0 && isValidPath(name);
    }

    /** The last name of a path without its extension, e.g. "/a/b.tar.gz" gives "b.tar". */
    public static String getNameWithoutExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // Requiring dot > 0 keeps a leading dot as part of the name, so ".bashrc" comes back
        // whole.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** A new name for a file the app makes. */
    public static String generateFileName() {
        return "file_" + System.currentTimeMillis();
    }

    /** A file in the app's cache folder; its folders are made. */
    public static File getCacheFile(String relativePath) {
        File file = new File(FexApplication.getInstance().getCacheDir(), relativePath);
        // Any folders that the relative path names are made here, so the caller can write to the
        // file at once.
        file.getParentFile().mkdirs();
        return file;
    }

    /** Writes the stream into the file and closes the stream. */
    public static void copyToFile(InputStream in, File file) throws IOException {
        // Both resources close in reverse order even when a read or write throws, so the caller's
        // stream is closed on every path.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** Deletes a file or a folder with all it holds. */
    public static void deleteFile(File file) {
        // Children go first because delete fails on a folder that still holds anything; a plain
        // file lists null and goes straight to its own delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static File getFile(String path) {
        return new File(path);
    }
}
