/*
 * Models one group of the finder's filter grid and applies taps to its cells. It changes their
 * checked flags in place. The group keeps a fixed list of cells, and onItemClicked toggles one of
 * them; for the single-choice groups it clears the others first.
 */
package com.pelvorix.android.pop.app.finder.data;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** A finder group: a titled grid of cells, laid out in columns. */
public class FinderGroupData extends FinderItemLabel {

    /**
     * Which filter the group's cells feed. Time and Size are the single-choice kinds in
     * onItemClicked.
     */
    public enum GroupType {
        Time, Size, AppCreated, Type, Additional
    }

    public final GroupType type;
    public final int columns;
    /**
     * A fixed-size list over the constructor's cells: it can't grow or shrink, so a group's cells
     * are set once.
     */
    private final List<FinderItemData> items;

    public FinderGroupData(GroupType type, int textRes, int columns, FinderItemData... items) {
        this.type = type;
        this.textRes = textRes;
        this.columns = columns;
        this.items = Arrays.asList(items);
    }

    public Collection<FinderItemData> getItems() {
        return items;
    }

    /**
     * A tap checks a cell or, when it is checked, unchecks it. Time and Size hold one checked cell
     * at most; the other groups any number. Disabled cells take no taps.
     */
    public void onItemClicked(FinderItemData item) {
        if (!item.enabled) {
            return;
        }
        // Read before the loop clears every cell, the tapped one included. For example, tapping
        // the checked Size cell stores false, so the group ends with no cell checked.
        boolean checked = !item.checked;
        if (type == GroupType.Time || type == GroupType.Size) {
            for (FinderItemData other : items) {
                other.checked = false;
            }
        }
        item.checked = checked;
    }
}
