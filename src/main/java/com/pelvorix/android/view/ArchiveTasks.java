/*
 * Runs an extraction described by CompressOptions on the shared background pool. It opens the
 * archive with the given charset, applies the password, and extracts all entries or only the
 * listed ones into the output path. It then closes the archive and invalidates the file cache for
 * that path, so later listings read it again. A failure is only logged, and the caller receives no
 * result.
 */
package com.pelvorix.android.view;

import android.util.Log;

import app.common.ArchiveFile;
import app.common.ArchiveOpener;
import app.common.ExtractTask;
import app.common.FileCacheManager;

import com.pelvorix.android.pop.app.compress.CompressOptions;
import com.pelvorix.android.util.TaskScheduler;

import java.io.IOException;

/**
 * Archive jobs run in the background without a dialog; existing files are replaced.
 */
public class ArchiveTasks {

    public static void submit(final CompressOptions options) {
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ArchiveFile archive = ArchiveOpener.open(options.archivePath, options.charset, true);
                    archive.setPassword(options.password);
                    ExtractTask task = new ExtractTask(null, options.outputPath);
                    // A null or empty file list means the whole archive.
                    if (options.files == null || options.files.isEmpty()) {
                        archive.extractAll(task);
                    } else {
                        archive.extractEntries(options.files, task);
                    }
                    archive.close();
                    FileCacheManager.getInstance().invalidate(options.outputPath);
                } catch (IOException e) {
                    Log.e("ArchiveTasks", "Extraction failed: " + options.archivePath, e);
                }
            }
        });
    }
}
