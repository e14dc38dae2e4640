/*
 * Reads a "tabs" list of navigation items from the feed and hands out one SubtabsFragment for this
 * handler, built on first request and reused until resetFragment drops it.
 */
package com.lanmetra.thechurchapp.handlers.subtabs;

import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;

import java.util.List;

/**
 * A screen of tabs ("subtabs") over a JSON feed: {"tabs":[{"title":…, "actions":[{"handler":…,
 * "url":…}]}, …]}. Each tab shows its handler's screen.
 */
public class SubtabsHandler extends NavigationHandler {

    @Expose
    public List<NavigationItem> tabs;

    private HandlerFragment fragment;

    public SubtabsHandler() {
        type = HandlerType.SubTabs;
    }

    @Override
    public HandlerFragment getFragment() {
        if (fragment == null) {
            fragment = new SubtabsFragment(this);
        }
        return fragment;
    }

    @Override
    public void resetFragment() {
        // The next getFragment call then builds a new fragment.
        fragment = null;
    }
}
