/*
 * View helpers: findView and findById both return parent.findViewById. setStorageInfo fills a text
 * with two sizes computed from FsPathUtils block stats for the path, and sets a fixed storage
 * icon.
 */
package com.pelvorix.android.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.fs.util.FsPathUtils;

public class ViewUtils {

    public static View findById(View parent, int id) {
        return parent.findViewById(id);
    }

    public static View findView(View parent, int id) {
        return findById(parent, id);
    }

    /** Shows the used and total space of the storage holding the path. */
    public static void setStorageInfo(FileExplorerActivity activity, TextView sizeView, ImageView iconView, String path) {
        long[] stats = FsPathUtils.getBlockStats(path);
        // stats[2] scales both values: the first size passed is stats[1] times it, and the second
        // is stats[0] times it, in the order the format string takes them.
        sizeView.setText(activity.getString(R.string.analysis_storage_size,
                FsPathUtils.formatSize(stats[1] * stats[2]), FsPathUtils.formatSize(stats[0] * stats[2])));
        iconView.setImageResource(R.drawable.analysis_storage);
    }
}
