/*
 * Runs each scan as a task on TaskScheduler, walking the entries depth-first into one list of
 * files and saving that list at the end. Scans are keyed: running maps each key to the stop flag
 * of its latest scan, and cancel or a new analyze under that key sets the flag. The listener hears
 * about each top-level entry as it finishes and, unless the scan was stopped, about the end of the
 * scan.
 */
package app.common;

import com.pelvorix.android.util.TaskScheduler;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileSystemException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Scans files on a worker thread: every file of the entries, and inside their folders, goes into
 * the StatisticsDatabase in place of the last scan.
 */
public class AnalysisTaskManager {

    public interface AnalysisListener {
        /** An entry of the list, with all its files, has been scanned. */
        void onFileAnalyzed(FileEntry entry);

        /** The scan is saved; called on the worker thread. */
        void onFinished();
    }

    private static final AnalysisTaskManager instance = new AnalysisTaskManager();
    /**
     * Holds each key's current stop flag. A finished scan removes only its own flag, so it cannot
     * remove the flag of a newer scan under the same key.
     */
    private final Map<String, AtomicBoolean> running = new ConcurrentHashMap<>();

    public static AnalysisTaskManager getInstance() {
        return instance;
    }

    /** A later scan or a cancel under the same key stops this one, which then saves nothing. */
    public void analyze(final String key, final List<FileEntry> entries, final AnalysisListener listener) {
        final AtomicBoolean stopped = new AtomicBoolean();
        // Stops the previous scan under this key before the new flag is registered.
        cancel(key);
        running.put(key, stopped);
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                List<FileEntry> files = new ArrayList<>();
                for (FileEntry entry : entries) {
                    collect(entry, files, stopped);
                    if (stopped.get()) {
                        return;
                    }
                    if (entry.getFileType().isDir()) {
                        String[] names = new File(entry.getPath()).list();
                        // A directory entry gets the count of its direct children as an extra, or
                        // 0 when the folder cannot be listed.
                        entry.putExtra("child_count", names == null ? 0 : names.length);
                    }
                    listener.onFileAnalyzed(entry);
                }
                StatisticsDatabase.getInstance().saveFiles(files);
                running.remove(key, stopped);
                if (!stopped.get()) {
                    listener.onFinished();
                }
            }
        });
    }

    public void cancel(String key) {
        AtomicBoolean stopped = running.remove(key);
        if (stopped != null) {
            stopped.set(true);
        }
    }

    private static void collect(FileEntry entry, List<FileEntry> out, AtomicBoolean stopped) {
        // Files go into the list directly. Folders recurse into their children, checking the stop
        // flag before each one.
        if (!entry.getFileType().isDir()) {
            out.add(entry);
            return;
        }
        try {
            for (FileEntry child : entry.listFiles(null)) {
                if (stopped.get()) {
                    return;
                }
                collect(child, out, stopped);
            }
        } catch (FileSystemException e) {
            // A folder that cannot be read adds nothing.
        }
    }
}
