package com.pelvorix.fs;

/**
 * Checked error for file system calls, carrying only a message.
 */
public class FileSystemException extends Exception {

    public FileSystemException(String message) {
        super(message);
    }
}
