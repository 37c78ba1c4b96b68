/*
 * Binds one group row: its name, a line with size and share, and an arrow icon at the end of the
 * name that shows whether the group is expanded. recycle clears that icon.
 */
package com.pelvorix.android.pop.app.analysis.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.common.GroupModel;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.fs.util.FsPathUtils;

import java.util.Locale;

/**
 * A group row of the daily report: source, size and share, and whether it is open.
 */
public class GroupViewHolder extends RecyclerView.ViewHolder {
    private final Context context;
    private final TextView name;
    private final TextView info;

    public GroupViewHolder(Context context, View view) {
        super(view);
        this.context = context;
        name = view.findViewById(R.id.daily_group_name);
        info = view.findViewById(R.id.daily_group_info);
    }

    public void bind(GroupModel.GroupItem item, boolean expanded) {
        name.setText(item.name);
        // Two spaces separate size and share, and the share keeps one decimal. For example,
        // percent 37.46 gives "37.5%" after the formatted size. The default locale picks the
        // decimal mark.
        info.setText(String.format(Locale.getDefault(), "%s  %.1f%%", FsPathUtils.formatSize(item.size), item.percent));
        name.setCompoundDrawablesWithIntrinsicBounds(0, 0, expanded ? R.drawable.ic_log_shown : R.drawable.ic_log_hidden, 0);
    }

    public void recycle() {
        // All zeros remove every compound drawable, so a reused holder shows no stale arrow until
        // it is bound again.
        name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }
}
