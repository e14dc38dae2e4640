package com.lanmetra.thechurchapp.navigation;

import com.lanmetra.thechurchapp.handlers.common.NavigationItem;

import java.util.List;

/** Shows a row of tabs, each tab its navigation item's handler screen. */
public interface NavigationController {

    /** Builds the tabs and shows the one at the index (the first when out of range). */
    void setTabs(List<NavigationItem> tabs, int selectedIndex);

    /**
     * The index of the tab last shown.
     */
    int getSelectedIndex();

    /**
     * Lets go of the views, tabs and listener.
     */
    void release();
}
