// Stand-in for BaseRecyclerViewAdapterHelper 3 (not served by any registry here), written for this project.
package com.chad.library.adapter.base.module;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemSwipeListener;

import java.util.List;

/**
 * Swipe support of an adapter: once swipe is enabled, rows swiped left or right are removed from
 * the adapter's list and reported to the {@link OnItemSwipeListener}.
 */
public class BaseDraggableModule {

    private final RecyclerView.Adapter<?> adapter;
    private final List<?> data;
    private boolean swipeEnabled;
    private OnItemSwipeListener swipeListener;

    /** A module for the adapter showing the given list. */
    public BaseDraggableModule(RecyclerView.Adapter<?> adapter, List<?> data) {
        this.adapter = adapter;
        this.data = data;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void setOnItemSwipeListener(OnItemSwipeListener listener) {
        this.swipeListener = listener;
    }

    /** Attaches the swipe gesture to the list the adapter is shown in. */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        new ItemTouchHelper(new SwipeCallback()).attachToRecyclerView(recyclerView);
    }

    /**
     * Allows left and right swipes while swipe is enabled and passes them on.
     */
    private class SwipeCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int swipeFlags = swipeEnabled ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
            return makeMovementFlags(0, swipeFlags);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return swipeEnabled;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && viewHolder != null
                    && swipeListener != null) {
                swipeListener.onItemSwipeStart(viewHolder, viewHolder.getAdapterPosition());
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (swipeListener != null) {
                swipeListener.clearView(viewHolder, viewHolder.getAdapterPosition());
            }
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            int pos = viewHolder.getAdapterPosition();
            if (pos < 0 || pos >= data.size()) {
                return;
            }
            data.remove(pos);
            adapter.notifyItemRemoved(pos);
            if (swipeEnabled && swipeListener != null) {
                swipeListener.onItemSwiped(viewHolder, pos);
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView,
                RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
                boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && swipeListener != null) {
                swipeListener.onItemSwipeMoving(c, viewHolder, dX, dY, isCurrentlyActive);
            }
        }
    }
}
