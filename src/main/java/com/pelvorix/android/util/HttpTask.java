/*
 * Performs one HTTP GET and streams the body into memory or into a file, reporting start,
 * progress, error and finish to one listener. start() hands execute() to TaskScheduler, so the
 * callbacks then come from a pool thread, while execute() runs everything on the caller's thread.
 * The listener must be set before either, because onStart is called outside the try block.
 * cancelled and failed are volatile, so another thread can signal or read them during the
 * transfer.
 */
package com.pelvorix.android.util;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP GET: the answer is kept as text, or saved to a file when a file path is set. The
 * listener hears of it with the callback target as its source.
 */
public class HttpTask {

    public interface Listener {
        void onStart(Object source);

        void onProgress(Object source, long done, long total);

        void onError(Object source, Throwable error);

        void onFinish(Object source);
    }

    /** 1: GET, the only kind asked for. */
    public int requestType = 1;
    /** Whatever the caller keeps with the request. */
    public Object tag;
    public Object extra;
    private final String url;
    private String filePath;
    /**
     * Passed as the source of every callback; it stays this task unless setCallbackTarget names
     * another.
     */
    private Object callbackTarget = this;
    private Listener listener;
    private String response;
    private volatile boolean failed;
    private volatile boolean cancelled;

    public HttpTask(String url) {
        this.url = url;
    }

    public void setCallbackTarget(HttpTask target) {
        callbackTarget = target;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getResponse() {
        return response;
    }

    public boolean hasFailed() {
        return failed;
    }

    public void cancel() {
        cancelled = true;
    }

    /** Runs the request in the background. */
    public void start() {
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    /** Runs the request on the calling thread. */
    public void execute() {
        listener.onStart(callbackTarget);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200, including other 2xx codes, becomes an IOException and so
            // reaches onError.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            // getContentLength gives -1 when the server sends no length, so onProgress may report
            // a total of -1.
            long total = connection.getContentLength();
            long done = 0;
            OutputStream out = filePath != null ? new FileOutputStream(filePath) : new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    // Checked after each read and before the write, so a cancel takes effect at
                    // the next chunk. It ends in onError with "Cancelled" and leaves a partial
                    // file when writing to disk.
                    if (cancelled) {
                        throw new IOException("Cancelled");
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    listener.onProgress(callbackTarget, done, total);
                }
            } finally {
                out.close();
            }
            // Only the in-memory body is decoded, as UTF-8; in file mode response stays null.
            if (filePath == null) {
                response = ((ByteArrayOutputStream) out).toString("UTF-8");
            }
            listener.onFinish(callbackTarget);
        } catch (Exception e) {
            failed = true;
            listener.onError(callbackTarget, e);
        }
    }
}
