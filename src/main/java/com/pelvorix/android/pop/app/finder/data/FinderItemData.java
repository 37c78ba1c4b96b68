/*
 * Holds one filter cell's match values and its checked and enabled flags, which
 * FinderGroupData.onItemClicked reads and changes on taps.
 */
package com.pelvorix.android.pop.app.finder.data;

/**
 * One cell of a finder group. What it matches depends on its group: days back (min) for Time,
 * a byte range [min, max) for Size, a category path for Type, storage folders for AppCreated and
 * an option name for Additional (values).
 */
public class FinderItemData extends FinderItemLabel {
    public final long min;
    public final long max;
    public final String[] values;
    public boolean checked;
    /**
     * Starts true; while false, taps on this cell leave its checked flag as it is.
     */
    public boolean enabled = true;

    public FinderItemData(int textRes, long min, long max, String... values) {
        this.textRes = textRes;
        this.min = min;
        this.max = max;
        this.values = values;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
