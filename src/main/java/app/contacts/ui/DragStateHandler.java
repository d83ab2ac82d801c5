/*
 * A plain mutable record of where a row's drag started and whether that drag is in progress.
 */
package app.contacts.ui;

/** One draggable row's drag state in DragLinearLayout.draggableChildren. */
public final class DragStateHandler {
    public boolean dragging;
    /** Raw touch Y, the row's top in the layout and the container's scroll, when the drag began. */
    public float startY;
    public int startTop;
    public int startScroll;
}
