/*
 * A holder for one value of any type, replaced by each setData call.
 */
package com.pelvorix.android.ui.drag;

/**
 * What a checked row carries for a drag: a picture of the row.
 */
public class DragData {

    private Object data;

    public void setData(Object data) {
        this.data = data;
    }
}
