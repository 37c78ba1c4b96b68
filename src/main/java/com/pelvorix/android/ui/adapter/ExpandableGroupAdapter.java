/*
 * Feeds an expandable list with GroupItem headings and string children, inflating rows through
 * ThemedInflater. When themeGroup is set, groups holds one more heading than children holds lists.
 * Group 0 is then a synthetic row whose text and unlock button follow the lock state of one theme
 * in LockThemeManager, and every later group index is shifted down by one to find its list. No
 * child is selectable; the rows only show text.
 */
package com.pelvorix.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.app.unlock.UnlockManager;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.statistics.TraceRoute;

import app.common.LockThemeManager;

import java.util.List;

/**
 * Groups of text lines. With a theme group, group 0 holds one row about the summer theme (its
 * unlock button while it is locked) and the line lists belong to the groups after it.
 */
public class ExpandableGroupAdapter extends BaseExpandableListAdapter {

    /**
     * This one key serves three roles: the LockThemeManager item, the unlock flow's key, and the
     * child value returned for the theme row.
     */
    private static final String THEME_KEY = "lock_summer_theme";
    private final Context context;
    private final boolean themeGroup;
    private final List<GroupItem> groups;
    private final List<List<String>> children;

    public ExpandableGroupAdapter(Context context, boolean themeGroup, List<GroupItem> groups, List<List<String>> children) {
        this.context = context;
        this.themeGroup = themeGroup;
        this.groups = groups;
        this.children = children;
    }

    private boolean isThemeGroup(int group) {
        return themeGroup && group == 0;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int group) {
        // Index shift: with a theme group, group 2 reads children.get(1); without one, it reads
        // children.get(2).
        return isThemeGroup(group) ? 1 : children.get(themeGroup ? group - 1 : group).size();
    }

    @Override
    public Object getGroup(int group) {
        return groups.get(group);
    }

    @Override
    public Object getChild(int group, int child) {
        return isThemeGroup(group) ? THEME_KEY : children.get(themeGroup ? group - 1 : group).get(child);
    }

    @Override
    public long getGroupId(int group) {
        return group;
    }

    @Override
    public long getChildId(int group, int child) {
        return child;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which change whenever the lists change, so they are not stable.
        return false;
    }

    @Override
    public View getGroupView(int group, boolean expanded, View view, ViewGroup parent) {
        if (view == null) {
            // A passed-in view is reused, so every field below is set on each call to keep a
            // reused row from showing old data.
            view = ThemedInflater.from(context).inflate(R.layout.item_whats_new_group, parent, false);
        }
        ((ImageView) view.findViewById(R.id.whats_new_group_icon)).setImageResource(groups.get(group).iconRes);
        ((TextView) view.findViewById(R.id.whats_new_group_title)).setText(groups.get(group).titleRes);
        return view;
    }

    @Override
    public View getChildView(int group, int child, boolean last, View view, ViewGroup parent) {
        if (view == null) {
            view = ThemedInflater.from(context).inflate(R.layout.item_whats_new_child, parent, false);
        }
        TextView text = view.findViewById(R.id.whats_new_child_text);
        View button = view.findViewById(R.id.whats_new_child_btn);
        // The button is hidden first so a recycled theme row does not carry it onto a plain text
        // row.
        button.setVisibility(View.GONE);
        if (!isThemeGroup(group)) {
            text.setText((String) getChild(group, child));
        } else if (LockThemeManager.getInstance().getItem(THEME_KEY).isUnlocked()) {
            text.setText(R.string.what_is_new_first_group_unlocked);
        } else {
            text.setText(R.string.what_is_new_first_group_child);
            button.setVisibility(View.VISIBLE);
            // The button runs UnlockManager's flow for the theme key, traced as
            // WhatsNew/lock_summer_theme with the action "whats_new" and showAd set.
            button.setOnClickListener(UnlockManager.getInstance().build(new UnlockManager.Builder<View.OnClickListener>()
                    .setContext(context).setKey(THEME_KEY).setTrace(TraceRoute.create("WhatsNew", THEME_KEY))
                    .setAction("whats_new").setShowAd(true)));
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int group, int child) {
        return false;
    }
}
