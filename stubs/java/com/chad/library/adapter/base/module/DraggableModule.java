// Stand-in for BaseRecyclerViewAdapterHelper 3 (not served by any registry here), written for this project.
package com.chad.library.adapter.base.module;

/**
 * Marks an adapter that gets a {@link BaseDraggableModule} (swipe support).
 */
public interface DraggableModule {
}
