package com.lanmetra.widgets.topBar;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The top bar view an activity keeps for its header (BaseActivity.getTopBar).
 */
public class TopBarView extends FrameLayout {

    public TopBarView(Context context) {
        super(context);
    }
}
