/*
 * Lets the user reorder a vertical list of rows by dragging. startDrag records where the finger,
 * the row and the scroll were when the drag began. Each drag call then computes the row's top from
 * those three values. It swaps the row with a neighbour once the row's centre passes that
 * neighbour's centre, and shifts the row by translation so it follows the finger. endDrag clears
 * the translation. draggableChildren is keyed by child index, so every swap must also swap its two
 * entries, or later lookups would return the neighbour's state.
 */
package com.meltara.recentcontactswidget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.contacts.ui.DragStateHandler;

/**
 * A vertical LinearLayout whose draggable rows move by their handles: a dragged row swaps places
 * with a neighbour once its centre passes the neighbour's centre, and the container ScrollView
 * scrolls while the row is near its top or bottom edge.
 */
public class DragLinearLayout extends LinearLayout {
    /** Drag state of each draggable row, by its child index. */
    public final SparseArray<DragStateHandler> draggableChildren = new SparseArray<>();
    /**
     * Optional; when null, drag skips edge scrolling and scrollY() reports 0.
     */
    public ScrollView containerScrollView;
    /**
     * Optional; swapWith calls it only when set.
     */
    public OnViewSwapListener swapListener;

    /** Hears each swap of two neighbouring rows (positions are the indices before the swap). */
    public interface OnViewSwapListener {
        void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
    }

    public DragLinearLayout(Context context) {
        this(context, null);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setContainerScrollView(ScrollView scrollView) {
        this.containerScrollView = scrollView;
    }

    public void setOnViewSwapListener(OnViewSwapListener listener) {
        this.swapListener = listener;
    }

    /** The top of the child at index, from the heights of the children above it (layout may lag a swap). */
    public int childTop(int index) {
        // Sums the heights rather than reading getTop(), so a row moved by swapWith is placed
        // correctly before the next layout pass; with three 80px rows and no padding, childTop(2)
        // is 160.
        int top = getPaddingTop();
        for (int i = 0; i < index; i++) {
            top += getChildAt(i).getHeight();
        }
        return top;
    }

    public int scrollY() {
        return containerScrollView != null ? containerScrollView.getScrollY() : 0;
    }

    /**
     * Must run before drag for the same row, since drag reads the start values stored here; the
     * row's index must have a DragStateHandler entry.
     */
    public void startDrag(View row, float rawY) {
        DragStateHandler state = draggableChildren.get(indexOfChild(row));
        state.dragging = true;
        state.startY = rawY;
        state.startTop = childTop(indexOfChild(row));
        state.startScroll = scrollY();
        // Keeps the ScrollView from taking the gesture, and draws the row above its neighbours.
        requestDisallowInterceptTouchEvent(true);
        row.setTranslationZ(8);
    }

    public void drag(View row, float rawY) {
        int index = indexOfChild(row);
        DragStateHandler state = draggableChildren.get(index);
        if (containerScrollView != null) {
            int[] location = new int[2];
            containerScrollView.getLocationOnScreen(location);
            // Finger position relative to the ScrollView's top on screen; within one row height of
            // either edge, each move event scrolls a quarter row (80px row: 20px).
            float y = rawY - location[1];
            int edge = row.getHeight();
            if (y < edge) {
                containerScrollView.scrollBy(0, -edge / 4);
            } else if (y > containerScrollView.getHeight() - edge) {
                containerScrollView.scrollBy(0, edge / 4);
            }
        }
        // Start top plus finger travel plus scroll gained since the drag began: startTop 100,
        // finger down 60, scrolled 20 gives 180.
        int top = (int) (state.startTop + rawY - state.startY) + scrollY() - state.startScroll;
        int centre = top + row.getHeight() / 2;
        // At most one swap per move event, with the neighbour above checked first; index is then
        // updated so the translation below is measured from the row's new slot.
        if (index > 0 && centre < childTop(index - 1) + getChildAt(index - 1).getHeight() / 2) {
            swapWith(row, index, index - 1);
            index--;
        } else if (index < getChildCount() - 1 && centre > childTop(index + 1) + getChildAt(index + 1).getHeight() / 2) {
            swapWith(row, index, index + 1);
            index++;
        }
        // Translation is the offset from the row's laid-out slot, so the row stays under the
        // finger after a swap.
        row.setTranslationY(top - childTop(index));
    }

    /** Moves the neighbour to the dragged row's place (the dragged row stays attached, keeping its touch). */
    public void swapWith(View row, int index, int neighbourIndex) {
        View neighbour = getChildAt(neighbourIndex);
        // Only the neighbour is removed and re-added at the row's old index, which pushes the
        // dragged row into the neighbour's index without detaching it.
        removeViewAt(neighbourIndex);
        addView(neighbour, index);
        DragStateHandler state = draggableChildren.get(index);
        // Keeps each state object with its row after the views trade indices.
        draggableChildren.put(index, draggableChildren.get(neighbourIndex));
        draggableChildren.put(neighbourIndex, state);
        if (swapListener != null) {
            swapListener.onSwap(row, index, neighbour, neighbourIndex);
        }
    }

    public void endDrag(View row) {
        // Resets both translations so the row sits exactly in the slot its last swap gave it.
        draggableChildren.get(indexOfChild(row)).dragging = false;
        row.setTranslationY(0);
        row.setTranslationZ(0);
    }
}
