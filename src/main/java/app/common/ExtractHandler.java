/*
 * Bound to the main looper, so whatever thread an extraction posts from, its progress and end
 * messages update the dialog views on the UI thread. Before the extraction runs, the caller wires
 * in the dialog's views and the source and target paths through the setters. ExtractTask posts
 * itself with MSG_PROGRESS, and its counters are read here. Each ending message closes the dialog
 * through task.cancel().
 */
package app.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.app.compress.ArchiveCompressTask;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.util.FsPathUtils;

/**
 * Shows an extraction on the UI thread. Messages: 1 with arg1 11 = finished (obj is the target
 * folder, or null when cancelled or failed), 2 = failed (obj is the error text), 7 = the password
 * was not given; MSG_PROGRESS and MSG_OVERWRITE come from the ExtractTask. Each end closes the
 * progress dialog through the task's cancel(); a finished one opens the target folder.
 */
public class ExtractHandler extends Handler {

    /**
     * Both are sent by ExtractTask: a progress message carries the ExtractTask, and an overwrite
     * message carries the path of the existing file.
     */
    static final int MSG_PROGRESS = 3;
    static final int MSG_OVERWRITE = 4;

    private final Context context;
    private final ArchiveCompressTask task;
    private final String defaultErrorMsg;
    private TextView completedCountView;
    private TextView totalFilesView;
    private TextView currentFileView;
    private ProgressBar progressBar;
    private TextView percentView;
    private TextView compressedSizeView;
    private TextView totalSizeView;
    private String targetPath;
    private String sourcePath;

    public ExtractHandler(Context context, ArchiveCompressTask task, String defaultErrorMsg) {
        // Uses the main looper rather than the creating thread's, so messages always reach the
        // views on the UI thread.
        super(Looper.getMainLooper());
        this.context = context;
        this.task = task;
        this.defaultErrorMsg = defaultErrorMsg;
    }

    public void setCompletedCountView(TextView view) {
        completedCountView = view;
    }

    public void setTotalFilesView(TextView view) {
        totalFilesView = view;
    }

    public void setCurrentFileView(TextView view) {
        currentFileView = view;
    }

    public void setProgressBar(ProgressBar bar) {
        progressBar = bar;
    }

    public void setPercentView(TextView view) {
        percentView = view;
    }

    public void setCompressedSizeView(TextView view) {
        compressedSizeView = view;
    }

    public void setTotalSizeView(TextView view) {
        totalSizeView = view;
    }

    public void setTargetPath(String path) {
        targetPath = path;
    }

    public void setSourcePath(String path) {
        sourcePath = path;
    }

    /** A file to write exists already; message names it. The answer goes to the task. */
    public void onOverwriteRequest(String message) {
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PROGRESS:
                // All seven views must be set before the first progress message, because
                // showProgress uses each of them without a check.
                showProgress((ExtractTask) msg.obj);
                break;
            case MSG_OVERWRITE:
                onOverwriteRequest((String) msg.obj);
                break;
            case 1:
                task.cancel();
                // obj is null for a cancelled or failed end, which only closes the dialog. A
                // target folder shows a toast with the source name, and opens targetPath when the
                // context is the explorer.
                if (msg.obj != null) {
                    ToastUtils.show(context, context.getString(R.string.msg_extract_done,
                            PathUtils.getFileName(sourcePath)), Toast.LENGTH_SHORT);
                    if (context instanceof FileExplorerActivity) {
                        ((FileExplorerActivity) context).openPath(targetPath);
                    }
                }
                break;
            case 2:
                task.cancel();
                // A missing error text falls back to the message given at construction; the long
                // toast leaves time to read it.
                ToastUtils.show(context, msg.obj != null ? msg.obj.toString() : defaultErrorMsg, Toast.LENGTH_LONG);
                break;
            case 7:
                task.cancel();
                break;
            default:
                break;
        }
    }

    private void showProgress(ExtractTask extract) {
        // Multiplies before dividing so integer math keeps the percent: 50 MB of 200 MB gives 25.
        // A total of 0 shows 0% instead of dividing by zero.
        int percent = extract.totalSize > 0 ? (int) (extract.doneSize * 100 / extract.totalSize) : 0;
        completedCountView.setText(String.valueOf(extract.doneCount));
        totalFilesView.setText(String.valueOf(extract.totalCount));
        currentFileView.setText(extract.currentName);
        progressBar.setProgress(percent);
        percentView.setText(percent + "%");
        compressedSizeView.setText(FsPathUtils.formatSize(extract.doneSize));
        totalSizeView.setText(FsPathUtils.formatSize(extract.totalSize));
    }
}
