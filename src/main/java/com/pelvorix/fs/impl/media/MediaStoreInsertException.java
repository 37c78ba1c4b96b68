package com.pelvorix.fs.impl.media;

/**
 * Checked wrapper for a failure to hand files to the media scanner, keeping the cause.
 */
public class MediaStoreInsertException extends Exception {

    public MediaStoreInsertException(Throwable cause) {
        super(cause);
    }
}
