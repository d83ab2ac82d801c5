/*
 * Turns the touch stream on a row's handle into DragLinearLayout calls: down starts the drag, each
 * move updates it, and up or cancel ends it, always for the row given at construction.
 */
package app.contacts.ui;

import android.view.MotionEvent;
import android.view.View;

import com.meltara.recentcontactswidget.DragLinearLayout;

/** The drag handle's touch listener: drags its row within the layout. */
public final class DragTouchListener implements View.OnTouchListener {
    public final DragLinearLayout layout;
    public final View row;

    public DragTouchListener(DragLinearLayout layout, View row) {
        this.layout = layout;
        this.row = row;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw Y is in screen coordinates, so it stays steady while the handle moves with the row.
        // Claiming the down event is what lets the later moves arrive; other actions are left
        // unhandled.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                layout.startDrag(row, event.getRawY());
                return true;
            case MotionEvent.ACTION_MOVE:
                layout.drag(row, event.getRawY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                layout.endDrag(row);
                return true;
            default:
                return false;
        }
    }
}
