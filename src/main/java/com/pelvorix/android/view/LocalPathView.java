/*
 * Lists local folders with a backup banner shown after setup, and holds the mode at 7 whatever is
 * requested. getParentEntry works out the parent from the current file's path, navigates to it and
 * also returns it. It returns null without navigating when there is no current file, the path is
 * restricted, or no parent or name can be derived.
 */
package com.pelvorix.android.view;

import android.app.Activity;

import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.util.PathUtils;

import app.common.AutoBackupBanner;
import app.common.FileContext;
import app.common.LocalFileEntry;
import com.pelvorix.fs.FileEntry;

import java.io.File;

public class LocalPathView extends FinderFloatingView {

	public LocalPathView(Activity activity, FileContext fileContext, ViewCallback cb) {
		super(activity, fileContext, cb);
	}

	@Override
	protected void initView() {
		super.initView();
		// The banner is shown only after the base view is set up.
		AutoBackupBanner.showBanner(this);
	}

	@Override
	protected void openEntry(FileEntry entry, TypedMap extra) {
		super.openEntry(entry, extra);
	}

	// this view always uses mode 7, whatever mode is requested
	@Override
	public void setMode(int mode) {
		super.setMode(7);
	}

	@Override
	public FileEntry getParentEntry() {
		if (null != currentFile) {
			if (PathUtils.isRestricted(currentFile.getPath())) {
				return null;
			}
		}

		// For example, a local path /a/b gives the parent path /a, and then the name a.
		String path = null == currentFile ? null : PathUtils.toLocalPath(currentFile.getPath());
		path = null == path ? null : new File(path).getParent();
		if (null == path) {
			return null;
		}

		String name = PathUtils.toLocalPath(new File(path).getName());
		if (null == name) {
			return null;
		}
		FileEntry parentEntry = null;

		// A root name takes the first listed entry, when there is one.
		if (PathUtils.isRootPath(name) && !entries.isEmpty()) {
			parentEntry = entries.get(0);
		} else {
			parentEntry = new LocalFileEntry(new File(path));
			((LocalFileEntry) parentEntry).setDisplayName(name);
		}

		// Navigation happens here, so any caller that gets a non-null result has already moved to
		// the parent.
		navigateTo(parentEntry);
		return parentEntry;
	}
}
