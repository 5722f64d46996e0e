// Stand-in for BaseRecyclerViewAdapterHelper 3 (not served by any registry here), written for this project.
package com.chad.library.adapter.base.listener;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Follows the swipe of an item row.
 */
public interface OnItemSwipeListener {

    /** A swipe of the row at pos has started. */
    void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos);

    /** The swipe gesture on the row has ended (swiped away or not). */
    void clearView(RecyclerView.ViewHolder viewHolder, int pos);

    /** The row at pos was swiped away; it has already been removed from the adapter's list. */
    void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos);

    /** The swiped row moved while being drawn. */
    void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY,
            boolean isCurrentlyActive);
}
