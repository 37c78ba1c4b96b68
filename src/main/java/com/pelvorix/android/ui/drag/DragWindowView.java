/*
 * Shows one window of FileExplorerActivity's window list (snapshot and display name), chosen by
 * setPosition, as a drop target. During a drag it marks the window as allowed or unavailable, and
 * it shows a copy label when the window differs from the current one. A drop copies the dragged
 * list into that window's path through FileOperationUtils.copyFiles. When the copy finishes,
 * explorer views showing that path are refreshed now if they are current, or flagged for refresh
 * otherwise. The window list comes from the activity given to setActivity, else from a
 * FileExplorerActivity context, else from a new WindowListManager.
 */
package com.pelvorix.android.ui.drag;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;

import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.pop.utils.FileOperationUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.view.BaseExplorerView;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileSystemManager;

import app.common.DownloadTask;
import app.common.TaskListener;
import app.common.WindowItem;
import app.common.WindowListManager;

import java.util.List;

public class DragWindowView extends LinearLayout implements DropTarget {

	private TextView copyFlag;
	private ImageView thumbnail;
	private TextView pathText;
	private FileExplorerActivity activity;
	private Context context;
	private int position;
	
	public DragWindowView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}
	
	/**
	 * defStyle is ignored. The child views are inflated during construction, so refresh and the
	 * drag callbacks can use them straight away.
	 */
	public DragWindowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	private void initViews() {
		View view = ThemedInflater.from(context).inflate(R.layout.drag_window_view, null);
		addView(view);

		copyFlag = view.findViewById(R.id.drag_copy_flag);
		copyFlag.setText(R.string.action_copy);
		thumbnail = view.findViewById(R.id.drag_image);
		pathText = view.findViewById(R.id.drag_path);
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	public void setActivity(FileExplorerActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * A position at or beyond the window count returns without change. If no snapshot is
	 * available, the previous thumbnail stays.
	 */
	public void refresh() {
		int count = getWindowListManager().getCount();
		if (position >= count) {
			return;
		}
		WindowItem item = getWindowListManager().getItem(position);
		
		copyFlag.setVisibility(View.INVISIBLE);
		
		if (activity != null) {
			Bitmap thumbBitmap = activity.getWindowSnapshot(position);
			if (thumbBitmap != null) {
				thumbnail.setImageBitmap(thumbBitmap);
			}
		}
		
		// The padding is saved and restored around the background change, so clearing or setting
		// the background never alters the thumbnail's padding; the drag callbacks do the same.
		int paddingTop = thumbnail.getPaddingTop();
		int paddingBottom = thumbnail.getPaddingBottom();
		int paddingLeft = thumbnail.getPaddingLeft();
		int paddingRight = thumbnail.getPaddingRight();
		thumbnail.setBackgroundDrawable(null);
		thumbnail.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

		pathText.setText(item.getDisplayName(context));
	}

	@Override
	public void onDrop(DragObject dragObject, int x, int y, int xOffset, int yOffset, DragSource dragSource, final Object info) {
		
		// A drop is ignored when the current window has no path, or when this window shows the
		// current path. For example, dropping onto the window already being browsed copies
		// nothing.
		String currentPath = getWindowListManager().getCurrentItem().getPath();
		if (currentPath == null) {
			return;
		}
		
		WindowItem item = getWindowListManager().getItem(position);
		final String targetPath = item.getPath();
		if (currentPath.equals(item.getPath()))
			return;
		
		final FileEntry targetFe = FileSystemManager.getFileEntry(item.getPath());
		// info is cast to a raw List, so the drag source must pass the dragged entries as a List,
		// or this throws ClassCastException.
		FileOperationUtils.copyFiles(
				(Activity) getContext(),
				(List) info,
				targetFe,
				true,
				true,
				new TaskListener() {

					@Override
					public void onTaskStatusChange(DownloadTask task, int oldStatus,
							final int newStatus) {
						// Only a change to STATUS_FINISHED is handled; other status changes are
						// ignored. The view updates are posted to the activity's UI thread.
						if (newStatus == DownloadTask.STATUS_FINISHED) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
								    try {
								    	// Locks explorerViews so that this loop does not run at
								    	// the same time as other code that locks the same list.
								    	synchronized (activity.explorerViews) {	    	
								    		List<BaseExplorerView> viewList = activity.explorerViews;
								    		for (int i = 0; i < viewList.size(); i++) {
								    			BaseExplorerView view = viewList.get(i);
								    			if (targetPath.equals(view.getPath())) {
								    				// The list index is compared with the window list's
								    				// current index, so the two lists are expected to
								    				// share order. Only the visible matching view
								    				// reloads now; others refresh when shown.
								    				if (i == getWindowListManager().getCurrentIndex()) {
								    					view.refresh(true);
								    				} else {
								    					view.setNeedsRefresh(true);
								    				}
								    			}
								    		}
								    		if (PathUtils.isLocalPath(targetPath)) {
								    			FileExplorerActivity.setLocalChanged(true);
								    		}
								    	}
								    } catch (Exception ex) {
								    	ex.printStackTrace();
								    }
								}
							});							
						}
					}
		}, true);
	}

	@Override
	public void onDragEnter(DragObject dragObject, int x, int y, int xOffset, int yOffset, DragSource dragSource, Object info) {
		WindowItem item = getWindowListManager().getItem(position);
		int paddingTop = thumbnail.getPaddingTop();
		int paddingBottom = thumbnail.getPaddingBottom();
		int paddingLeft = thumbnail.getPaddingLeft();
		int paddingRight = thumbnail.getPaddingRight();
		// A forbidden target gets the unavailable background. An allowed one gets the highlight,
		// and the copy label appears only when the current path is known and differs from this
		// window's path.
		if (!isDropAllowed(item)) {
			thumbnail.setBackgroundResource(R.drawable.drag_multiwindow_unavailable_bg);
			thumbnail.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		} else {
			thumbnail.setBackgroundResource(R.drawable.multiwindow_current_bg);
			thumbnail.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			String curPath = getWindowListManager().getCurrentItem().getPath(); 
			if (curPath != null && !curPath.equals(item.getPath())) {
				copyFlag.setVisibility(VISIBLE);
			}
		}
	}

	@Override
	public void onDragExit(DragObject dragObject, int x, int y, int xOffset,
			int yOffset, DragSource dragSource, Object info) {
		// Exit always clears the highlight and hides the copy label, whatever onDragEnter showed.
		int paddingTop = thumbnail.getPaddingTop();
		int paddingBottom = thumbnail.getPaddingBottom();
		int paddingLeft = thumbnail.getPaddingLeft();
		int paddingRight = thumbnail.getPaddingRight();
		thumbnail.setBackgroundDrawable(null);
		thumbnail.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		copyFlag.setVisibility(INVISIBLE);
	}

	@Override
	public void onDragEnded(DragObject dragObject, int x, int y, int xOffset,
			int yOffset, DragSource dragSource, Object info) {
	}

	@Override
	public boolean canAcceptDrop(DragObject dragObject, int x, int y,
			int xOffset, int yOffset, DragSource dragSource, Object info) {
		// Uses the same rule as the highlight in onDragEnter, so what looks allowed is exactly
		// what the drag layer may drop on.
		WindowItem item = getWindowListManager().getItem(position);
		return isDropAllowed(item);
	}
	
	/**
	 * Local paths are always allowed, network paths only when not read-only, and cloud paths only
	 * when an account is found for them. A null path or any other kind is refused.
	 */
	private boolean isDropAllowed(WindowItem item) {
		String destination = item.getPath();
		if (destination == null) {
			return false;
		}
		return (
				PathUtils.isLocalPath(destination)
				|| (PathUtils.isNetPath(destination) && !PathUtils.isReadOnlyPath(destination))
				|| (PathUtils.isCloudPath(destination) && (PathUtils.getCloudAccount(destination) != null)));
	}
	
	public WindowListManager getWindowListManager() {
		if (activity != null) {
			return activity.getWindowListManager();
		} else if (context instanceof FileExplorerActivity) {
			FileExplorerActivity act = (FileExplorerActivity) context;
			return act.getWindowListManager();
		} else {
			// Neither an activity nor a FileExplorerActivity context is available here, so a new
			// WindowListManager is returned that is not tied to any activity.
			return new WindowListManager();
		}
	}
}
