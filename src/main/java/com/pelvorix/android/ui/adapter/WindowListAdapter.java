/*
 * Backs an expandable list of saved default-window folders from AppSettings; the groups have no
 * children. Positions are shifted by one because group 0 is the fixed add row, so group n shows
 * paths entry n-1. Each folder is labelled from windowMap and given an icon from iconMap, falling
 * back to its display path and a folder icon. Delete writes the shortened list back to settings
 * and posts what 1 with the remaining count as arg1. The adapter does not notify itself, so the
 * handler must refresh the list.
 */
package com.pelvorix.android.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.util.PathUtils;

import java.util.List;
import java.util.Map;

/**
 * The default windows: group 0 adds a folder, each other group is a saved folder with a delete
 * button. A delete tells the handler (what 1) so the list shows it.
 */
public class WindowListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final Handler handler;
    private final Map<String, String> windowMap;
    private final Map<String, Integer> iconMap;
    /**
     * A raw list of path strings from AppSettings, replaced by refresh and by a delete.
     */
    private List paths;

    public WindowListAdapter(Context context, Handler handler, Map<String, String> windowMap,
                             Map<String, Integer> iconMap) {
        this.context = context;
        this.handler = handler;
        this.windowMap = windowMap;
        this.iconMap = iconMap;
        paths = AppSettings.getInstance().getWindowPaths();
    }

    public void refresh() {
        paths = AppSettings.getInstance().getWindowPaths();
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // One more than the saved paths for the add row, so zero saved paths still give one row.
        return paths.size() + 1;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A fresh row is inflated on each call, so every row's delete listener is bound to its own
        // path.
        View view = ThemedInflater.from(context).inflate(R.layout.window_list_item, parent, false);
        ImageView icon = view.findViewById(R.id.window_list_icon);
        TextView name = view.findViewById(R.id.window_list_name);
        View delete = view.findViewById(R.id.window_list_delete);
        if (groupPosition == 0) {
            icon.setImageResource(R.drawable.ic_window_add);
            name.setText(R.string.default_window_add);
            delete.setVisibility(View.GONE);
            return view;
        }
        final String path = (String) getGroup(groupPosition);
        Integer iconRes = iconMap.get(path);
        icon.setImageResource(iconRes != null ? iconRes : R.drawable.format_folder);
        String label = windowMap.get(path);
        name.setText(label != null ? label : PathUtils.getDisplayPath(path));
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the saved list again rather than using paths, removes the first match of
                // this path and stores the result.
                List saved = AppSettings.getInstance().getWindowPaths();
                saved.remove(path);
                AppSettings.getInstance().setWindowPaths(saved);
                paths = saved;
                // arg1 is the number of folders left; deleting one of three sends 2.
                handler.obtainMessage(1, saved.size(), 0).sendToTarget();
            }
        });
        return view;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null for the add row; group 3 returns paths.get(2).
        return groupPosition == 0 ? null : paths.get(groupPosition - 1);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        return null;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
