package app.common;

import com.pelvorix.android.util.TaskScheduler;
import com.pelvorix.fs.FileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks into listed folders in the background and puts how many entries each holds into its
 * "child_count" extra.
 */
public class AnalysisTaskManager {

    public interface AnalysisListener {
        void onFinished();

        void onFileAnalyzed(FileEntry entry);
    }

    private static final AnalysisTaskManager instance = new AnalysisTaskManager();

    public static AnalysisTaskManager getInstance() {
        return instance;
    }

    /** scheme names the page asking; the listener hears of each folder, then of the end. */
    public void analyze(String scheme, List<FileEntry> entries, final AnalysisListener listener) {
        final List<FileEntry> folders = new ArrayList<>();
        for (FileEntry entry : entries) {
            if (entry.getFileType().isDir()) {
                folders.add(entry);
            }
        }
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                for (FileEntry folder : folders) {
                    String[] names = new File(folder.getPath()).list();
                    folder.putExtra("child_count", names == null ? 0 : names.length);
                    listener.onFileAnalyzed(folder);
                }
                listener.onFinished();
            }
        });
    }
}
