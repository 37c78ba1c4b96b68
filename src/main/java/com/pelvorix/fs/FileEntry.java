/*
 * Base entry of the app's file systems. Its identity is its path: equals and hashCode use only the
 * path, so two entries for the same path count as the same entry. Subclasses fill in length and
 * time and override listFiles. Extras is a free-form key map that pages fill in after listing.
 */
package com.pelvorix.fs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One entry of a file system, addressed by its path (a local path or a scheme such as pic://).
 */
public class FileEntry {

    /**
     * The only field used by equals and hashCode, so it must not be null.
     */
    protected String path;
    protected String name;
    protected FileType type;
    /**
     * Stays 0, like lastModified, unless a subclass sets it.
     */
    protected long length;
    protected long lastModified;
    /**
     * Per-entry store behind getExtra, putExtra and setExtra. It is not part of equality.
     */
    private final Map<String, Object> extras = new HashMap<>();

    public FileEntry(String path, String name, FileType type) {
        this.path = path;
        this.name = name;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public String getAbsolutePath() {
        // Returns the same string as getPath.
        return path;
    }

    public String getName() {
        return name;
    }

    public FileType getFileType() {
        return type;
    }

    public long length() {
        return length;
    }

    public long lastModified() {
        return lastModified;
    }

    /** A value found out about the entry after listing, such as "child_count"; null when none. */
    public Object getExtra(String key) {
        return extras.get(key);
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    public boolean isHidden() {
        // A name starting with a dot counts as hidden, as on Unix-like file systems.
        return name.startsWith(".");
    }

    /** Keeps a value that a page worked out for the entry, e.g. its thumbnail. */
    public void setExtra(String key, Object value) {
        // Same effect as putExtra, and the same key overwrites the old value.
        putExtra(key, value);
    }

    /** Entries are the same when their paths are. */
    @Override
    public boolean equals(Object o) {
        return o instanceof FileEntry && path.equals(((FileEntry) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    /** The entries inside this one that the filter accepts; a plain file has none. */
    public List<FileEntry> listFiles(FileFilter filter) throws FileSystemException {
        // Returns a fresh empty list, so callers can add to the result.
        return new ArrayList<>();
    }
}
