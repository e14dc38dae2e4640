package com.lanmetra.widgets.adapter;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager adapter for a DotIndicator: one dot per page, and a page-to-dot mapping that adapters whose
 * pages share dots override.
 */
public abstract class DotPagerAdapter extends PagerAdapter {

    /**
     * Default is one dot per page: page 3 shows dot 3.
     */
    public int getDotPosition(int position) {
        return position;
    }
}
