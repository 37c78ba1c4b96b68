/*
 * Shows a non-cancelable progress dialog bound to a running DownloadTask and closes it when the
 * task finishes or stops. The constructor registers the ProgressView's progress listener and a
 * status listener on the task, and it picks the buttons from whether the task can pause. The
 * status listener posts success, cancel or error feedback through a Handler created with the
 * dialog, then dismisses. dismiss() detaches the progress listener and sets the dismissing flag,
 * which the status listener checks so a dialog already closing is not dismissed twice. Subclasses
 * hook in through the message methods and the onTaskFinished and onTaskStopped callbacks.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.file.es.explorer.cleaner.manager.R;

import app.common.DownloadTask;
import app.common.TaskInfo;
import app.common.TaskListener;

import com.pelvorix.android.pop.TaskInteractionHandler;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.DeviceChecks;
import com.pelvorix.android.view.ProgressView;

public class TaskProgressDialog extends ButtonDialog {
   private DownloadTask task;
   private ProgressView contentView;
   private Context context;
   private Handler handler;
   private DialogInterface.OnClickListener hideListener;
   private DialogInterface.OnClickListener pauseListener;
   private DialogInterface.OnClickListener resumeListener;
   public final DialogInterface.OnClickListener cancelListener;
   private DialogInterface.OnDismissListener dismissListener;
   private boolean dismissing = false;
   /**
    * Runs for each status change of the bound task. Only the FINISHED and STOPPED statuses are
    * handled; every other status is ignored.
    */
   private TaskListener taskListener = new TaskListener() {
      public void onTaskStatusChange(final DownloadTask changedTask, int oldStatus, int newStatus) {
         if (newStatus == DownloadTask.STATUS_FINISHED) {
            try {
               // The success toast is built and posted inside a try block, so a failure in
               // successMessage or posting is only logged and the dialog still closes and
               // onTaskFinished still runs.
               String message = TaskProgressDialog.this.successMessage();
               if (!DeviceChecks.isEmpty(message)) {
                  TaskProgressDialog.this.handler.post(new Runnable() {
                     public void run() {
                        ToastUtils.show(TaskProgressDialog.this.getContext(), message, Toast.LENGTH_LONG);
                     }
                  });
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            // dismissing is set by dismiss() while the dialog is showing, so a dialog the user has
            // already closed is not dismissed a second time.
            if (!TaskProgressDialog.this.dismissing) {
               TaskProgressDialog.this.dismiss();
            }

            TaskProgressDialog.this.onTaskFinished(changedTask);
         } else if (newStatus == DownloadTask.STATUS_STOPPED) {
            // A message carried in the task's extra marks a stop with its own explanation, and the
            // onTaskStopped hook runs only then. With no such message the stop is treated as a
            // cancel and reports cancelMessage() instead.
            String message = TaskProgressDialog.this.taskMessage(changedTask.getTaskInfo());
            if (message != null) {
               TaskProgressDialog.this.onTaskStopped(changedTask);
            } else {
               message = TaskProgressDialog.this.cancelMessage();
            }

            if (!DeviceChecks.isEmpty(message)) {
               // Code 12 shows an ErrorDetailDialog built from the first two entries of the extra
               // value, read as a Long array, instead of a toast. It is posted to the handler so
               // the dialog is created on the thread that built this one.
               if (changedTask.getTaskInfo().code == 12) {
                  TaskProgressDialog.this.handler.post(new Runnable() {
                     public void run() {
                        Long[] values = (Long[])TaskProgressDialog.this.taskExtra(changedTask.getTaskInfo());
                        (new ErrorDetailDialog(TaskProgressDialog.this.getContext(), values[0].longValue(), values[1].longValue())).show();
                     }
                  });
               } else {
                  // Codes 13 and 14 replace any message with the fixed copy-subdirectory and
                  // move-subdirectory strings.
                  if (changedTask.getTaskInfo().code == 13) {
                     message = TaskProgressDialog.this.getContext().getString(R.string.copy_subdirectory);
                  } else if (changedTask.getTaskInfo().code == 14) {
                     message = TaskProgressDialog.this.getContext().getString(R.string.move_subdirectory);
                  }

                  TaskProgressDialog.this.showToast(message);
               }
            }

            if (!TaskProgressDialog.this.dismissing) {
               TaskProgressDialog.this.dismiss();
            }
         }

      }
   };

   /**
    * The task's interaction handler is replaced with one bound to this context before any listener
    * is attached. The dialog cannot be cancelled by back or outside taps, so it closes only
    * through its buttons or a status change.
    */
   public TaskProgressDialog(Context context, String title, String message, DownloadTask task) {
      super(context);
      this.context = context;
      this.setCancelable(false);
      this.setTitle(title);
      this.contentView = new ProgressView(context, null, message);
      this.setContentView(this.contentView.getView());
      // Created on the constructing thread, so every toast and error dialog posted through it runs
      // on that thread's looper.
      this.handler = new Handler();
      task.setInteractionHandler(new TaskInteractionHandler(context));
      this.hideListener = new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            TaskProgressDialog.this.dismiss();
         }
      };
      this.cancelListener = new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            // Does nothing when the task refuses cancellation. Dismissing first sets dismissing,
            // so a later STOPPED callback skips its own dismiss.
            if (task.canCancel()) {
               TaskProgressDialog.this.dismiss();
               task.cancel();
            }

         }
      };
      this.pauseListener = new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            // Pause and resume swap the middle button between each other, so only one of the two
            // listeners is attached at a time.
            if (task.isPausable()) {
               task.pause();
               TaskProgressDialog.this.setMiddleButton(TaskProgressDialog.this.getString(R.string.overwrite_resume_title), TaskProgressDialog.this.resumeListener);
            }

         }
      };
      this.resumeListener = new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            if (task.isPausable()) {
               task.resume();
               TaskProgressDialog.this.setMiddleButton(TaskProgressDialog.this.getString(R.string.action_pause), TaskProgressDialog.this.pauseListener);
            }

         }
      };
      // A pausable task gets three buttons (hide, pause or resume, cancel), and the middle one
      // starts as resume if the task is already paused. Other tasks get only hide and cancel.
      if (task.isPausable()) {
         this.setRightButton(this.getString(R.string.action_hide), this.hideListener);
         if (task.getStatus() == DownloadTask.STATUS_PAUSED) {
            this.setMiddleButton(this.getString(R.string.overwrite_resume_title), this.resumeListener);
         } else {
            this.setMiddleButton(this.getString(R.string.action_pause), this.pauseListener);
         }

         this.setLeftButton(this.getString(R.string.confirm_cancel), this.cancelListener);
      } else {
         this.setConfirmButton(this.getString(R.string.action_hide), this.hideListener);
         this.setCancelButton(this.getString(R.string.confirm_cancel), this.cancelListener);
      }

      task.addProgressListener(this.contentView.progressListener);
      task.addTaskListener(this.taskListener);
      this.task = task;
      // Replays the task's last reported progress so a dialog opened on a task that is already
      // running shows its current state at once instead of waiting for the next update.
      if (task.lastProgress != null) {
         this.contentView.progressListener.onProgress(task, task.lastProgress);
      }

   }

   public TaskProgressDialog(Context context, String title, DownloadTask task) {
      this(context, title, null, task);
      this.setCancelable(false);
   }

   protected String successMessage() {
      return this.task.getTitle() + " " + this.getString(R.string.progress_success);
   }

   protected String cancelMessage() {
      return this.task.getTitle() + " " + this.getString(R.string.progress_cancel);
   }

   /**
    * Returns null when the info or its extra is missing, which the STOPPED branch reads as a plain
    * cancel.
    */
   protected String taskMessage(TaskInfo info) {
      String message = null;
      if (info != null && info.extra != null) {
         message = ((TaskInfo.TaskExtra)info.extra).message;
      }

      return message;
   }

   /**
    * Falls back to Integer -1 when there is no extra. Callers that cast the result must expect
    * that value.
    */
   protected Object taskExtra(TaskInfo info) {
      Object value = Integer.valueOf(-1);
      if (info != null && info.extra != null) {
         value = ((TaskInfo.TaskExtra)info.extra).value;
      }

      return value;
   }

   /**
    * Empty hooks for subclasses. onTaskFinished runs after the dialog is asked to dismiss.
    */
   protected void onTaskFinished(DownloadTask finishedTask) {
   }

   protected void onTaskStopped(DownloadTask stoppedTask) {
   }

   public void dismiss() {
      // When the dialog is not showing, Dialog.dismiss would not fire the dismiss listener, so the
      // stored listener is called directly to keep callers notified.
      if (!this.isShowing()) {
         if (this.dismissListener != null) {
            this.dismissListener.onDismiss(this);
         }

      } else {
         this.dismissing = true;
         // Only the progress listener is detached here. The status listener stays registered on
         // the task.
         this.task.removeProgressListener(this.contentView.progressListener);
         super.dismiss();
      }
   }

   private void showToast(final String message) {
      this.handler.post(new Runnable() {
         public void run() {
            ToastUtils.show(TaskProgressDialog.this.getContext(), message, Toast.LENGTH_LONG);
         }
      });
   }

   public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
      // A copy is kept so dismiss() can notify the listener itself when the window is not showing.
      this.dismissListener = listener;
      super.setOnDismissListener(listener);
   }
}
