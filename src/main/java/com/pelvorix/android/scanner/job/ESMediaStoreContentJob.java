/*
 * Watches the image, video and audio tables of external media. A run gets the changed item URIs,
 * looks each one up for its file path and date added, and records it with FileSearcher, counting
 * the new records; without URIs it falls back to a full scan. The count goes to
 * ESMediaContentJob.report, and the job is then scheduled afresh because a content trigger fires
 * once.
 */
package com.pelvorix.android.scanner.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.common.FileSearcher;

import com.pelvorix.android.util.TaskScheduler;

import java.io.File;

/**
 * Runs when pictures, videos or music are added to the media store: looks up the items that
 * changed and records their files (all new files, when the store gives no list), then tells the
 * user and schedules itself again.
 */
public class ESMediaStoreContentJob extends JobService {

    static final int JOB_ID = 6002;
    private static final Uri[] OBSERVED = {MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI};

    /** Schedules the job; one already pending is kept unless replace is true. */
    public static void schedule(Context context, boolean replace) {
        if (!replace && isScheduled(context)) {
            return;
        }
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(context, ESMediaStoreContentJob.class));
        for (Uri uri : OBSERVED) {
            builder.addTriggerContentUri(new JobInfo.TriggerContentUri(uri,
                    JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
        }
        builder.setTriggerContentUpdateDelay(1000);
        ESMediaContentJob.scheduler(context).schedule(builder.build());
    }

    public static void cancel(Context context) {
        ESMediaContentJob.scheduler(context).cancel(JOB_ID);
    }

    public static boolean isScheduled(Context context) {
        return ESMediaContentJob.scheduler(context).getPendingJob(JOB_ID) != null;
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // This is null when the system does not report the individual URIs, for example after too
        // many changes.
        final Uri[] uris = params.getTriggeredContentUris();
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                // Both the queries and the scan run on the worker, off the main thread.
                int count = uris == null ? FileSearcher.getInstance().scan() : record(uris);
                ESMediaContentJob.report(ESMediaStoreContentJob.this, count);
                jobFinished(params, false);
                // Always replaces, so every run ends with a fresh watch on the three tables.
                schedule(ESMediaStoreContentJob.this, true);
            }
        });
        return true;
    }

    private int record(Uri[] uris) {
        int count = 0;
        // The column order fixes the indexes read below: 0 is the path and 1 is the date added.
        String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED};
        for (Uri uri : uris) {
            Cursor cursor = getContentResolver().query(uri, columns, null, null, null);
            // A null cursor yields no records for that URI, and the loop moves on to the next one.
            while (cursor != null && cursor.moveToNext()) {
                if (cursor.getString(0) != null
                        && FileSearcher.getInstance().record(new File(cursor.getString(0)), cursor.getLong(1) * 1000)) {
                    count++;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
