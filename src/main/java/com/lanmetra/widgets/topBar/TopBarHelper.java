package com.lanmetra.widgets.topBar;

import android.app.Activity;

/**
 * Per-activity top bar helper, created lazily by BaseActivity and dropped with its top bar.
 */
public class TopBarHelper {
    /**
     * A strong reference: the activity stays in memory while the helper is held.
     */
    private final Activity activity;

    public TopBarHelper(Activity activity) {
        this.activity = activity;
    }
}
