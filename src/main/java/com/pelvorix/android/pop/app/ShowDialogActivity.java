/*
 * Reopens a task's progress dialog in an activity of its own, which lives only as long as the
 * dialog. The task is looked up by the "task_id" extra, and when none is found the activity ends
 * at once.
 */
package com.pelvorix.android.pop.app;

import android.content.DialogInterface;
import android.os.Bundle;

import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.ui.dialog.TaskProgressDialog;

import app.common.DownloadTask;

/**
 * Shows the progress of a running task again (extras task_id, task_title); closes with the dialog.
 */
public class ShowDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1 as the id to look up.
        DownloadTask task = DownloadTask.findTask(getIntent().getLongExtra("task_id", -1));
        if (task == null) {
            finish();
            return;
        }
        TaskProgressDialog dialog = new TaskProgressDialog(this, getIntent().getStringExtra("task_title"), task);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }
}
