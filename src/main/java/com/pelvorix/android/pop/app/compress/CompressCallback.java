/*
 * Callback that first receives a job's options and then starts the job.
 */
package com.pelvorix.android.pop.app.compress;

/**
 * Runs an archive job with the options given.
 */
public interface CompressCallback {

    void setOptions(CompressOptions options);

    void start();
}
