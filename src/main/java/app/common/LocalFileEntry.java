/*
 * Wraps a java.io.File as a FileEntry, copying its path, name, kind, length and modified time when
 * created. listFiles wraps each child the same way.
 */
package app.common;

import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileFilter;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A file or folder on the device's storage.
 */
public class LocalFileEntry extends FileEntry {

    private final File file;

    public LocalFileEntry(File file) {
        super(file.getAbsolutePath(), file.getName(), file.isDirectory() ? FileType.DIRECTORY : FileType.FILE);
        this.file = file;
        // These values are read once here, so later changes on disk show only in a new entry.
        this.length = file.length();
        this.lastModified = file.lastModified();
    }

    public void setDisplayName(String name) {
        this.name = name;
    }

    @Override
    public List<FileEntry> listFiles(FileFilter filter) throws FileSystemException {
        File[] children = file.listFiles();
        // File.listFiles gives null when the path is not a folder or cannot be read, and that
        // becomes a FileSystemException rather than an empty list.
        if (children == null) {
            throw new FileSystemException("Cannot list " + path);
        }
        List<FileEntry> result = new ArrayList<>();
        for (File child : children) {
            FileEntry entry = new LocalFileEntry(child);
            // A null filter keeps every child.
            if (filter == null || filter.accept(entry)) {
                result.add(entry);
            }
        }
        return result;
    }
}
