/*
 * Extends a file chooser opened at the default storage path to pick one path, which is kept in the
 * field and read with getPath once the dialog is gone.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.StoragePaths;
import com.pelvorix.android.view.BaseExplorerView;
import com.pelvorix.android.widget.FileChooserDialog;
import com.pelvorix.fs.FileEntry;

/**
 * Picks a path: a tap on a file takes it, OK takes the folder shown. getPath is null when the
 * dialog was cancelled.
 */
public class PathPickerDialog extends FileChooserDialog {

    /**
     * Stays null unless OK or a file tap sets it, so Cancel or any other close leaves getPath
     * null.
     */
    private String path;

    public PathPickerDialog(Context context) {
        super(context, StoragePaths.getDefaultPath(), null);
        setTitle(context.getString(R.string.gesture_pick_path));
        setNegativeButton(context.getString(R.string.confirm_cancel), null);
        setPositiveButton(context.getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK takes the folder being browsed, not a selected file.
                path = getCurrentDirectory().getAbsolutePath();
                dismiss();
            }
        });
        setOnFileSelectListener(new BaseExplorerView.FileSelectListener() {
            @Override
            public void onFileSelected(FileEntry entry) {
                // A tapped file is taken at once and closes the dialog without OK.
                path = entry.getAbsolutePath();
                dismiss();
            }
        });
    }

    public String getPath() {
        return path;
    }
}
