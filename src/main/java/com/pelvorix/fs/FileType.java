/*
 * Kind of a file system entry, either folder or file. The constructor is private, so DIRECTORY and
 * FILE are the only instances.
 */
package com.pelvorix.fs;

/**
 * The kind of a file system entry.
 */
public class FileType {

    public static final FileType DIRECTORY = new FileType("directory", true);
    public static final FileType FILE = new FileType("file", false);

    private final String name;
    private final boolean directory;

    private FileType(String name, boolean directory) {
        this.name = name;
        this.directory = directory;
    }

    public String getName() {
        return name;
    }

    /**
     * Same result as isDirectory.
     */
    public boolean isDir() {
        return directory;
    }

    public boolean isDirectory() {
        return directory;
    }
}
