/*
 * Keeps a content-triggered job watching the external media store's files table. Each run scans
 * for new files on a background task, reports the count on the UI thread, finishes and then
 * reschedules itself. The scheduler and report helpers are shared with ESMediaStoreContentJob,
 * whose job ID differs, so both jobs can be pending at once.
 */
package com.pelvorix.android.scanner.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import app.common.FileSearcher;
import app.common.NotificationHelper;

import com.pelvorix.android.ui.floatingwindows.FloatViewManager;
import com.pelvorix.android.util.DeviceChecks;
import com.pelvorix.android.util.TaskScheduler;

/**
 * Runs when anything in the media store changes: scans the storage for the files that appeared,
 * records them and tells the user (notification, bubble). A content-triggered job runs once, so
 * each run schedules the next.
 */
public class ESMediaContentJob extends JobService {

    public static final Uri OBSERVED_URI = MediaStore.Files.getContentUri("external");
    static final int JOB_ID = 6001;

    public static void schedule(Context context) {
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(context, ESMediaContentJob.class));
        builder.addTriggerContentUri(new JobInfo.TriggerContentUri(OBSERVED_URI,
                JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
        // Changes that come within a second of each other are batched into one run.
        builder.setTriggerContentUpdateDelay(1000);
        // Scheduling under the same ID replaces any pending job with that ID.
        scheduler(context).schedule(builder.build());
    }

    public static void cancel(Context context) {
        scheduler(context).cancel(JOB_ID);
    }

    public static boolean isScheduled(Context context) {
        return scheduler(context).getPendingJob(JOB_ID) != null;
    }

    static JobScheduler scheduler(Context context) {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** Tells the user of the files just recorded. */
    static void report(final Context context, final int count) {
        // The notification and the floating view are touched only on the UI thread, because the
        // count is produced on a worker.
        DeviceChecks.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NotificationHelper.notifyNewFiles(context, count);
                FloatViewManager.show(count);
            }
        });
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // The scan runs off the main thread. Returning true tells the system the job keeps working
        // until jobFinished is called.
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                report(ESMediaContentJob.this, FileSearcher.getInstance().scan());
                // false asks for no retry; the schedule call below sets up the next watch instead.
                jobFinished(params, false);
                schedule(ESMediaContentJob.this);
            }
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false asks the system not to retry a stopped run.
        return false;
    }
}
