/*
 * Holds a heading's string and drawable resource ids, which ExpandableGroupAdapter reads.
 */
package com.pelvorix.android.ui.adapter;

/**
 * A group heading of an expandable list: its title and icon.
 */
public class GroupItem {
    final int titleRes;
    final int iconRes;

    public GroupItem(int titleRes, int iconRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }
}
