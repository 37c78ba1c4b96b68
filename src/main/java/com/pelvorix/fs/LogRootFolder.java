package com.pelvorix.fs;

/**
 * The root of a page that is not a folder on disk, such as the home page.
 */
public class LogRootFolder extends FileEntry {

    public LogRootFolder(String path) {
        super(path, path, FileType.DIRECTORY);
    }
}
