/*
 * Holds one file row's two text views, found once in the constructor, and fills them from a child
 * item on each bind.
 */
package com.pelvorix.android.pop.app.analysis.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.common.ChildModel;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.fs.util.FsPathUtils;

/**
 * A file row of the daily report.
 */
public class ChildViewHolder extends RecyclerView.ViewHolder {
    public final View contentView;
    private final TextView name;
    private final TextView info;

    public ChildViewHolder(Context context, View view) {
        super(view);
        contentView = view;
        name = view.findViewById(R.id.file_name);
        info = view.findViewById(R.id.file_info);
    }

    public void bind(ChildModel.ChildItem item) {
        name.setText(item.name);
        // The raw byte count goes through FsPathUtils.formatSize, so the row shows a readable size
        // rather than the number.
        info.setText(FsPathUtils.formatSize(item.size));
    }
}
