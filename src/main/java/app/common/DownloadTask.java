/*
 * Runs each started task on a new thread and keeps it by id in a shared registry while it runs.
 * Status and progress go to listeners kept in copy-on-write lists. The subclass's run() does the
 * work and calls checkpoint() between steps. pause(), resume() and cancel() act from other threads
 * only through that checkpoint: they flip the status and the cancelled flag and wake the waiting
 * worker. A run ends finished when run() returns, or stopped when it throws TaskStopException.
 */
package app.common;

import com.pelvorix.android.pop.TaskInteractionHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A long job on its own thread, with a status its listeners follow: 2 running, 3 paused,
 * 4 finished, 5 stopped (cancelled or failed; getTaskInfo tells why when it failed).
 */
public abstract class DownloadTask {

    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 3;
    public static final int STATUS_FINISHED = 4;
    public static final int STATUS_STOPPED = 5;

    /**
     * Holds the tasks between start() and the end of their thread; it is shared by all tasks, so
     * findTask can reach any of them by id.
     */
    private static final Map<Long, DownloadTask> running = new ConcurrentHashMap<>();
    private static final AtomicLong lastId = new AtomicLong();
    /**
     * Ids start at 1 and grow with each instance made, even for tasks that are never started.
     */
    private final long id = lastId.incrementAndGet();
    private final String title;
    private final List<ProgressListener> progressListeners = new CopyOnWriteArrayList<>();
    private final List<TaskListener> taskListeners = new CopyOnWriteArrayList<>();
    private volatile int status;
    private volatile boolean cancelled;
    private TaskInfo taskInfo;
    protected TaskInteractionHandler interactionHandler;
    public volatile ProgressListener.ProgressInfo lastProgress;

    protected DownloadTask(String title) {
        this.title = title;
    }

    /** Does the work; returns normally when done, or throws TaskStopException to stop. */
    protected abstract void run() throws TaskStopException;

    public void start() {
        // Registered before the thread starts, so findTask finds the task as soon as start()
        // returns.
        running.put(id, this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                setStatus(STATUS_RUNNING);
                try {
                    DownloadTask.this.run();
                    setStatus(STATUS_FINISHED);
                } catch (TaskStopException e) {
                    // A plain cancel stops with code 0 and no extra.
                    taskInfo = e.info != null ? e.info : new TaskInfo(0, null);
                    setStatus(STATUS_STOPPED);
                }
                // Removed only after the final status has been reported, so listeners told of the
                // end can still reach the task through findTask.
                running.remove(id);
            }
        }, title).start();
    }

    /**
     * Listeners run on whichever thread changes the status: the worker for the start and the end,
     * the caller for pause and resume.
     */
    private void setStatus(int newStatus) {
        int oldStatus = status;
        status = newStatus;
        for (TaskListener listener : taskListeners) {
            listener.onTaskStatusChange(this, oldStatus, newStatus);
        }
    }

    public long getId() {
        return id;
    }

    /** The started task of that id, while it runs; null after it ended. */
    public static DownloadTask findTask(long id) {
        return running.get(id);
    }

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }

    public TaskInfo getTaskInfo() {
        return taskInfo;
    }

    public void setInteractionHandler(TaskInteractionHandler handler) {
        this.interactionHandler = handler;
    }

    public boolean canCancel() {
        return status == STATUS_RUNNING || status == STATUS_PAUSED;
    }

    public void cancel() {
        cancelled = true;
        // Wakes a paused worker so checkpoint sees the flag; a running task stops at its next
        // checkpoint.
        resume();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isPausable() {
        return false;
    }

    public synchronized void pause() {
        if (status == STATUS_RUNNING) {
            setStatus(STATUS_PAUSED);
        }
    }

    public synchronized void resume() {
        if (status == STATUS_PAUSED) {
            setStatus(STATUS_RUNNING);
        }
        // Notifies even when the task is not paused, so a cancel always reaches a worker waiting
        // in checkpoint.
        notifyAll();
    }

    /** Called by the work between steps: waits while paused, and stops once cancelled. */
    protected synchronized void checkpoint() throws TaskStopException {
        // Loops because wait() can return without a resume; an interrupt is taken as a cancel.
        while (status == STATUS_PAUSED && !cancelled) {
            try {
                wait();
            } catch (InterruptedException e) {
                cancelled = true;
            }
        }
        if (cancelled) {
            throw new TaskStopException(null);
        }
    }

    protected void publishProgress(ProgressListener.ProgressInfo progress) {
        lastProgress = progress;
        for (ProgressListener listener : progressListeners) {
            listener.onProgress(this, progress);
        }
    }

    public void addProgressListener(ProgressListener listener) {
        progressListeners.add(listener);
    }

    public void removeProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    public void addTaskListener(TaskListener listener) {
        taskListeners.add(listener);
    }

    public static class TaskStopException extends Exception {
        final TaskInfo info;

        public TaskStopException(TaskInfo info) {
            this.info = info;
        }
    }
}
