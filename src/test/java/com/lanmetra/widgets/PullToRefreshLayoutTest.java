/*
 * Feeds synthetic touch events straight into a PullToRefreshLayout that has one clickable
 * full-size child. Diagonal travel must stay with the child, while a straight downward pull is
 * intercepted and, dragged far and released, starts a refresh. Distances are multiples of the
 * system touch slop, so the checks hold whatever the scaled slop value is.
 */
package com.lanmetra.widgets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLayoutTest {

    @Test
    public void sidewaysSwipeGoesToTheChildAndDownwardPullRefreshes() {
        Context context = RuntimeEnvironment.getApplication();
        PullToRefreshLayout layout = new PullToRefreshLayout(context);
        View child = new View(context);
        // A clickable child would handle the touches itself unless the layout intercepts them.
        child.setClickable(true);
        layout.addView(child, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        new FrameLayout(context).addView(layout);
        // Measuring and laying out at 500 by 1000 gives the layout and its child real sizes before
        // any touch arrives.
        layout.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 500, 1000);
        // Three times the slop is well past the threshold in every case below.
        int slop = ViewConfiguration.get(context).getScaledTouchSlop();

        // sideways travel past the slop is never taken, even with as much downward travel
        assertFalse(layout.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100)));
        assertFalse(layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 100 + 3 * slop, 100 + 3 * slop)));
        // ACTION_UP ends the first gesture so the next ACTION_DOWN starts a new one.
        layout.onInterceptTouchEvent(event(MotionEvent.ACTION_UP, 100 + 3 * slop, 100 + 3 * slop));

        // a straight downward pull is taken from the child and ends in a refresh
        assertFalse(layout.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100)));
        // Moving 3 slops down with no sideways travel is intercepted.
        assertTrue(layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 100 + 3 * slop)));
        // The drag reaches y 700, 600 px below the down point, and is then released.
        layout.onTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 700));
        layout.onTouchEvent(event(MotionEvent.ACTION_UP, 100, 700));
        assertTrue(layout.isRefreshing());
    }

    /**
     * Down time, event time and meta state are all 0, since interception depends only on the
     * action and the position.
     */
    private static MotionEvent event(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }
}
