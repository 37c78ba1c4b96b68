/*
 * Adapts an HttpTask to the task model. The request's progress callbacks become published progress
 * named after the task, and its error is kept until run() reaches its end.
 */
package app.common;

import com.pelvorix.android.util.HttpTask;

/**
 * Downloads a URL into a file; a failure stops the task with its message.
 */
public class FileDownloadTask extends DownloadTask {

    private final HttpTask request;
    private Throwable error;

    public FileDownloadTask(String title, String url, String filePath) {
        super(title);
        request = new HttpTask(url);
        request.setFilePath(filePath);
        request.setListener(new HttpTask.Listener() {
            @Override
            public void onStart(Object source) {
            }

            @Override
            public void onProgress(Object source, long done, long total) {
                ProgressListener.ProgressInfo info = new ProgressListener.ProgressInfo();
                info.name = getTitle();
                info.done = done;
                info.total = total;
                publishProgress(info);
            }

            @Override
            public void onError(Object source, Throwable e) {
                // Stored instead of thrown, because the callback cannot stop run(); run() turns it
                // into the stop reason.
                error = e;
            }

            @Override
            public void onFinish(Object source) {
            }
        });
    }

    public String getFilePath() {
        return request.getFilePath();
    }

    @Override
    protected void run() throws TaskStopException {
        request.execute();
        // A cancel during the download surfaces here as a plain stop, before any error is
        // reported.
        checkpoint();
        if (error != null) {
            throw new TaskStopException(new TaskInfo(0, new TaskInfo.TaskExtra(error.getMessage(), null)));
        }
    }

    @Override
    public void cancel() {
        // The request is cancelled as well, because checkpoint runs only after execute() ends.
        request.cancel();
        super.cancel();
    }
}
