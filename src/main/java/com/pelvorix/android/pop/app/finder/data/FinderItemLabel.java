/*
 * Base of FinderGroupData and FinderItemData; both set textRes in their constructors and leave
 * text null.
 */
package com.pelvorix.android.pop.app.finder.data;

/** The label of a finder group or cell: its text, or the string resource when text is null. */
public abstract class FinderItemLabel {
    public String text;
    public int textRes;
}
