// Stand-in for AgentWeb, not served by any registry here, written for this project.
package com.just.agentweb;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * A web view that offers its vertical drags to nested-scrolling parents first, so an app bar in
 * a CoordinatorLayout can collapse and expand while the page is dragged.
 */
public class NestedScrollAgentWebView extends WebView {

    private final int[] mConsumed = new int[2];
    private final int[] mOffset = new int[2];
    private int mLastY;
    /** How far the parents have moved this view since the finger went down. */
    private int mNestedOffsetY;

    public NestedScrollAgentWebView(Context context) {
        super(context);
        setNestedScrollingEnabled(true);
    }

    /**
     * The drag is measured in a frame that does not move with this view. The event itself goes
     * on unchanged: when a parent moves this view by the part it consumed, the finger's position
     * inside the view already leaves only the rest for the page to scroll.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mNestedOffsetY = 0;
        }
        int y = (int) event.getY() + mNestedOffsetY;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = mLastY - y;
                mLastY = y;
                if (dispatchNestedPreScroll(0, dy, mConsumed, mOffset)) {
                    mNestedOffsetY += mOffset[1];
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopNestedScroll();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
