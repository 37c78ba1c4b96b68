/*
 * Stand-in for the cloud drive (Google Drive) that auto backup writes to, a host this app cannot
 * reach. It keeps the drive's folders and files in a folder of the app's private storage (files/
 * gdrive); a path on the drive is "gdrive://" followed by the path inside it.
 */
package com.pelvorix.android.netdisk;

import android.content.Context;

import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class GDrive {

    public static final String SCHEME = "gdrive://";
    private final File root;

    private GDrive(File root) {
        this.root = root;
    }

    public static GDrive getInstance(Context context) {
        return new GDrive(new File(context.getFilesDir(), "gdrive"));
    }

    /** Every folder on the drive, each before the folders inside it. */
    public List<FileEntry> listFolders() {
        List<FileEntry> folders = new ArrayList<>();
        collect(root, folders);
        return folders;
    }

    private void collect(File dir, List<FileEntry> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                out.add(new FileEntry(toPath(child), child.getName(), FileType.DIRECTORY));
                collect(child, out);
            }
        }
    }

    /** Makes the folder (and those above it) unless it is there; its entry. */
    public FileEntry createFolder(String path) throws IOException {
        File dir = toFile(path);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + path);
        }
        return new FileEntry(toPath(dir), dir.getName(), FileType.DIRECTORY);
    }

    /** Writes a file at the path, making its folders, in place of any file there. */
    public OutputStream openWrite(String path) throws IOException {
        File file = toFile(path);
        createFolder(toPath(file.getParentFile()));
        return new FileOutputStream(file);
    }

    private File toFile(String path) {
        if (!path.startsWith(SCHEME) || path.contains("..")) {
            throw new IllegalArgumentException("Not a drive path: " + path);
        }
        return new File(root, path.substring(SCHEME.length()));
    }

    private String toPath(File file) {
        return SCHEME + root.toURI().relativize(file.toURI()).getPath().replaceAll("/$", "");
    }
}
