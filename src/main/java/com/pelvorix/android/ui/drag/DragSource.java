/*
 * DragController calls this once per drag, after every target's onDragEnded.
 */
package com.pelvorix.android.ui.drag;

/**
 * Where a drag started; told when the drop is over.
 */
public interface DragSource {
    void onDropCompleted(DropTarget target, boolean success);
}
