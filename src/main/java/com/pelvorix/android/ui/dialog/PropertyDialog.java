/*
 * Shows file properties built by a FilePropertyView inside a ButtonDialog. For a recycle bin path
 * it offers Restore and Cancel; otherwise it offers only Cancel. Restore clears the explorer's
 * selection, starts a restore task for the view's files, and refreshes the explorer once the task
 * finishes or stops. The view is told when the dialog is shown and when it is dismissed.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import app.common.DownloadTask;
import app.common.FileTaskLauncher;
import app.common.TaskListener;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileEntry;
import com.file.es.explorer.cleaner.manager.R;

import java.util.List;

public class PropertyDialog {
	private FilePropertyView propertyView = null;

	public PropertyDialog(Activity activity, List<FileEntry> entries,
			String title) {
		// The view is created here, but its layout is built only in showDialog.
		propertyView = new FilePropertyView(activity, entries, title);
	}

	public void showDialog() {
		// createView runs first because the builder takes its context from the returned view.
		View view = propertyView.createView();
		ButtonDialog.AlertDialogBuilder builder = new ButtonDialog.AlertDialogBuilder(view.getContext())
				.setTitle(R.string.property_title);
		builder.setContentView(view);

		// propertyView.path decides which buttons appear.
		if (!PathUtils.isRecycleBinPath(propertyView.path)) {
			builder.setSingleButton(R.string.confirm_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		} else {
			builder.setNegativeButton(R.string.confirm_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.setPositiveButton(R.string.action_restore,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// getInstance may return null, in which case the restore is skipped
							// and only the dismissal happens.
							final FileExplorerActivity explorer = FileExplorerActivity
									.getInstance();
							if (explorer != null) {
								explorer.getCurrentView().clearSelection();
								FileTaskLauncher.restore(explorer,
										propertyView.files, new TaskListener() {

											@Override
											public void onTaskStatusChange(
													DownloadTask task,
													int fromStatus,
													int toStatus) {

												// Refreshes only once the task has finished or
												// stopped. The refresh is posted through the explorer
												// instead of being run inside the listener callback.
												if (toStatus == DownloadTask.STATUS_FINISHED || toStatus == DownloadTask.STATUS_STOPPED)
												{
													explorer.post(new Runnable() {
														public void run() {
															explorer.refresh();
														}
													});
												}
											}
										});
							}

						}
					});
		}
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				propertyView.onDialogDismiss();
			}
		});
		// The dialog is stored on the view before it is shown, and onDialogShow runs after show.
		// Any dismissal, by a button or otherwise, triggers onDialogDismiss.
		propertyView.dialog = builder.create();
		propertyView.dialog.show();
		propertyView.onDialogShow();
	}

}
