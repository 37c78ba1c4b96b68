/*
 * Builds an in-memory tree of archive entries that code can browse like files on disk. Each entry
 * keeps its parent and adds itself to the parent's child list when constructed, so parents must be
 * created before their children. Every File query the class overrides answers from these fields
 * and never touches the disk.
 */
package com.pelvorix.io.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An entry of an archive seen as a File: its path is the path inside the archive ("/" for the
 * root), and what it holds comes from the archive, not from the disk.
 */
public class ArchiveEntryFile extends File {

    /**
     * Folders sort before files, and names within each group compare without case, so "b.txt"
     * comes after "A.txt".
     */
    private static final Comparator<File> FOLDERS_FIRST = new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
            if (a.isDirectory() != b.isDirectory()) {
                return a.isDirectory() ? -1 : 1;
            }
            return a.getName().compareToIgnoreCase(b.getName());
        }
    };

    private final ArchiveEntryFile parent;
    private final boolean directory;
    private final boolean encrypted;
    private final List<ArchiveEntryFile> children = new ArrayList<>();
    private long size;
    private long time;

    public ArchiveEntryFile(String path, ArchiveEntryFile parent, boolean directory, boolean encrypted) {
        super(path);
        this.parent = parent;
        this.directory = directory;
        this.encrypted = encrypted;
        if (parent != null) {
            // Registration happens on construction, so creating the same path twice under one
            // parent lists it twice.
            parent.children.add(this);
        }
    }

    public void setDetails(long size, long time) {
        this.size = size;
        this.time = time;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    @Override
    public boolean isDirectory() {
        return directory;
    }

    @Override
    public boolean isFile() {
        return !directory;
    }

    @Override
    public boolean exists() {
        // Every entry reports that it exists, whatever is on disk at that path.
        return true;
    }

    @Override
    public long length() {
        return size;
    }

    @Override
    public long lastModified() {
        return time;
    }

    @Override
    public File getParentFile() {
        return parent;
    }

    /** What the folder holds, folders first, then by name. */
    @Override
    public File[] listFiles() {
        // Sorting a copy leaves the child list in insertion order; a file entry gives an empty
        // array rather than null.
        List<File> list = new ArrayList<File>(children);
        Collections.sort(list, FOLDERS_FIRST);
        return list.toArray(new File[0]);
    }
}
