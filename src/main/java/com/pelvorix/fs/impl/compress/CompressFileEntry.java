/*
 * Entry for a File unpacked from an archive. Its type, length and time are read once when it is
 * built, and the File stays available through getFile.
 */
package com.pelvorix.fs.impl.compress;

import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileType;

import java.io.File;

/**
 * An entry inside an archive, listed by the archive page; its path is the path in the archive.
 */
public class CompressFileEntry extends FileEntry {

    private final File file;

    public CompressFileEntry(File file) {
        // The type follows the File at construction. A path that does not exist is typed as a
        // file.
        super(file.getPath(), file.getName(), file.isDirectory() ? FileType.DIRECTORY : FileType.FILE);
        this.file = file;
        // Copied once, so later changes to the file do not show in length() or lastModified().
        this.length = file.length();
        this.lastModified = file.lastModified();
    }

    public File getFile() {
        return file;
    }
}
