/*
 * One shared cached pool runs every background job, reusing idle threads and starting new ones as
 * needed, so jobs run concurrently in no set order.
 */
package com.pelvorix.android.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the app's background work.
 */
public class TaskScheduler {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
