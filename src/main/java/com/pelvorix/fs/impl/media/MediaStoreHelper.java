/*
 * Asks the system media scanner to index files so that media apps list them, turning runtime
 * failures into a checked exception.
 */
package com.pelvorix.fs.impl.media;

import android.media.MediaScannerConnection;

import com.pelvorix.android.pop.FexApplication;

import java.util.List;

public class MediaStoreHelper {

    /** Has the media store scan new files, so galleries and players list them. */
    public static void insertFiles(List<String> paths, MediaScannerConnection.OnScanCompletedListener listener)
            throws MediaStoreInsertException {
        try {
            // A null MIME type list lets the scanner infer each type from the extension. The
            // listener is called for each file once it is scanned.
            MediaScannerConnection.scanFile(FexApplication.getInstance(), paths.toArray(new String[0]), null, listener);
        } catch (RuntimeException e) {
            // This also catches a NullPointerException from a null list, because toArray runs
            // inside the try.
            throw new MediaStoreInsertException(e);
        }
    }
}
