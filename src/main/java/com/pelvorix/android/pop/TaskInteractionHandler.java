/*
 * Each ask method posts a dialog to the main looper and blocks its own thread on a CountDownLatch
 * until the dialog's listener stores the answer and counts down. The answer comes back in a
 * one-element array written on the main thread and read after the wait. Calls must come from a
 * worker thread: on the main thread, the latch would wait for a dialog that can only appear after
 * the wait ends. The for-all answers live in the instance, so one handler should serve one task.
 */
package com.pelvorix.android.pop;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.common.FileOverwriteDialog;
import app.common.RecycleFailedDialog;

import com.pelvorix.fs.FileEntry;

import java.util.concurrent.CountDownLatch;

/**
 * Asks the user what a running task should do, from the task's thread: the question shows on the
 * main thread and the task waits for the answer. An answer given "for all" is kept for the rest of
 * the task.
 */
public class TaskInteractionHandler {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * -1 means no for-all answer yet; any code of 0 or more is returned at once without asking.
     */
    private int overwriteForAll = -1;
    private int recycleForAll = -1;

    public TaskInteractionHandler(Context context) {
        this.context = context;
    }

    /** One of FileOverwriteDialog's ACTION_ codes. */
    public int askOverwrite(final FileEntry source, final FileEntry dest) {
        if (overwriteForAll >= 0) {
            return overwriteForAll;
        }
        final int[] answer = new int[1];
        final CountDownLatch latch = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                new FileOverwriteDialog(context, source, dest, new FileOverwriteDialog.OverwriteListener() {
                    @Override
                    public void onDecision(int action, boolean toAll) {
                        answer[0] = action;
                        // ACTION_NONE is never kept for all, so a "for all" given with no action
                        // still asks again next time.
                        if (toAll && action != FileOverwriteDialog.ACTION_NONE) {
                            overwriteForAll = action;
                        }
                        latch.countDown();
                    }
                }, true, true, false).show();
            }
        });
        await(latch);
        return answer[0];
    }

    /** 2 to go on with the other files, 3 to stop. */
    public int askRecycleFailed(final FileEntry source) {
        if (recycleForAll >= 0) {
            return recycleForAll;
        }
        final int[] answer = new int[1];
        final CountDownLatch latch = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                new RecycleFailedDialog(context, source, new RecycleFailedDialog.RecycleDecisionListener() {
                    @Override
                    public void onDecision(int choice, boolean isApplyToAll) {
                        answer[0] = choice;
                        // Any choice given with apply-to-all is kept. For example, 3 makes every
                        // later failure return 3 without a dialog.
                        if (isApplyToAll) {
                            recycleForAll = choice;
                        }
                        latch.countDown();
                    }
                }).show();
            }
        });
        await(latch);
        return answer[0];
    }

    private static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early and sets the interrupt flag again for the caller;
            // the ask method then returns the array's initial 0.
            Thread.currentThread().interrupt();
        }
    }
}
