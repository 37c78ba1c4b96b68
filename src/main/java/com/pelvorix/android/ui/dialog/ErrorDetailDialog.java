/*
 * Shows a no-space error whose message names the needed and the free size, each formatted by
 * FsPathUtils.formatSize, with one OK button that only closes the dialog.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.fs.util.FsPathUtils;

/**
 * Tells that a copy needs more space than the destination has.
 */
public class ErrorDetailDialog extends ButtonDialog {

    public ErrorDetailDialog(Context context, long needed, long free) {
        super(context);
        setTitle(R.string.error_no_space_title);
        setMessage(context.getString(R.string.error_no_space_message,
                FsPathUtils.formatSize(needed), FsPathUtils.formatSize(free)));
        setSingleButton(context.getString(R.string.confirm_ok), null);
    }
}
