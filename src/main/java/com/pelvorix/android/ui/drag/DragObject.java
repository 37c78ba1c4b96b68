/*
 * Wraps the label view that DragController adds to the layer and moves under the finger.
 */
package com.pelvorix.android.ui.drag;

import android.view.View;

/**
 * What follows the finger during a drag.
 */
public class DragObject {
    public final View dragView;

    public DragObject(View dragView) {
        this.dragView = dragView;
    }
}
