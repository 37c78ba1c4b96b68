/*
 * Null-checked local path helpers that report a missing path as a FileSystemException instead of a
 * NullPointerException.
 */
package com.pelvorix.fs.impl.local;

import com.pelvorix.fs.FileSystemException;

import java.io.File;

public class LocalFileUtils {

    public static boolean exists(String path) throws FileSystemException {
        if (path == null) {
            throw new FileSystemException("No path");
        }
        return new File(path).exists();
    }

    public static boolean createDirectory(String path, boolean recursive) throws FileSystemException {
        if (path == null) {
            throw new FileSystemException("No path");
        }
        File dir = new File(path);
        // mkdirs also creates missing parents, while mkdir fails when the parent is missing. Both
        // return false when the directory already exists.
        return recursive ? dir.mkdirs() : dir.mkdir();
    }
}
