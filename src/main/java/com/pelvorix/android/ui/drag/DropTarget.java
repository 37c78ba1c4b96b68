/*
 * DragController calls onDragEnter and onDragExit as the finger crosses a target. When the finger
 * lifts over a target, it asks canAcceptDrop and calls onDrop only if that returns true. Once the
 * drag is over, every registered target gets onDragEnded. The offsets it passes are always 0.
 */
package com.pelvorix.android.ui.drag;

/**
 * A view that dragged items can be dropped on. x and y are in screen pixels.
 */
public interface DropTarget {
    void onDrop(DragObject dragObject, int x, int y, int xOffset, int yOffset, DragSource dragSource, Object info);

    void onDragEnter(DragObject dragObject, int x, int y, int xOffset, int yOffset, DragSource dragSource, Object info);

    void onDragExit(DragObject dragObject, int x, int y, int xOffset, int yOffset, DragSource dragSource, Object info);

    void onDragEnded(DragObject dragObject, int x, int y, int xOffset, int yOffset, DragSource dragSource, Object info);

    boolean canAcceptDrop(DragObject dragObject, int x, int y, int xOffset, int yOffset, DragSource dragSource, Object info);
}
