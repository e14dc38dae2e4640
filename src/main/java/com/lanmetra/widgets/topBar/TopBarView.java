package com.lanmetra.widgets.topBar;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The top bar view an activity keeps for its header (BaseActivity.getTopBar); MainActivity also
 * puts one in the toolbar's react_container_for_title_view in place of the plain title.
 */
public class TopBarView extends FrameLayout {

    /**
     * Only the code constructor exists, so this view cannot be inflated from layout XML.
     */
    public TopBarView(Context context) {
        super(context);
    }
}
