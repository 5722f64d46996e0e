// Stand-in for BaseRecyclerViewAdapterHelper 3 (not served by any registry here), written for this project.
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Told when an item row is clicked.
 */
public interface OnItemClickListener {

    /** The row at position was clicked. */
    void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
}
