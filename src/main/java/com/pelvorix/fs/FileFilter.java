package com.pelvorix.fs;

/**
 * Decides which entries a listing keeps. Returning true keeps the entry.
 */
public interface FileFilter {
    boolean accept(FileEntry entry);
}
