package com.lanmetra.widgets.topBar;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Title view that MainActivity puts in the toolbar's react_container_for_title_view in place of the
 * plain title.
 */
public class TopBarView2 extends FrameLayout {

    public TopBarView2(Context context) {
        super(context);
    }
}
