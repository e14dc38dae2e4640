/*
 * Stops the swipe-to-refresh gesture from taking over drags that move sideways. The x position
 * from the down event is kept and compared on each move. Once the horizontal distance passes the
 * touch slop, the layout stops intercepting.
 */
package com.lanmetra.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class PullToRefreshLayout : SwipeRefreshLayout {
    private var mPrevX = 0f
    private val mTouchSlop = ViewConfiguration.get(getContext()).scaledTouchSlop

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // Only the down x is kept.
            MotionEvent.ACTION_DOWN -> mPrevX = event.x
            MotionEvent.ACTION_MOVE -> {
                val eventX: Float = event.x
                val xDifference = Math.abs(eventX - mPrevX)

                // Example: with a slop of 16px and a down at x=100, a move to x=120 gives 20 > 16,
                // so the event is not intercepted and the child keeps it. A move to x=110 is
                // passed to SwipeRefreshLayout.
                if (xDifference > mTouchSlop) {
                    return false
                }
            }
        }

        return super.onInterceptTouchEvent(event)
    }
}
