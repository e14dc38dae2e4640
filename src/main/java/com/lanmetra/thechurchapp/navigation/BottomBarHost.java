/*
 * Keeps the bar's menu and the items list in step: each menu item's id is its index in items, so
 * the selection listener hands the id straight to selectIndex. setNavigationItems rebuilds both
 * and selects a tab; selectIndex loads the tab's feed if needed and swaps screens in the viewPager
 * container by hiding the others. currentIndex is -1 while no tab is shown; after release the null
 * activity makes selectIndex return early.
 */
package com.lanmetra.thechurchapp.navigation;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's tabs: one item of the bottom bar per navigation item, whose menu item id is
 * its index, and the selected tab's handler screen in the `viewPager` container.
 */
public class BottomBarHost {

    /**
     * Set to null by release; selectIndex's instanceof check is then false, so it does nothing.
     */
    private Activity activity;
    private BottomNavigationView bottomNavigationView;
    private final List<NavigationItem> items = new ArrayList<>();
    /**
     * Reset to -1 on each rebuild so the same index is shown again against the new items.
     */
    private int currentIndex = -1;

    public BottomBarHost(Activity activity, View root) {
        this.activity = activity;
        this.bottomNavigationView = root.findViewById(R.id.bottom_tabbar);
        // Returning true lets the bar mark the tapped item as selected.
        bottomNavigationView.setOnItemSelectedListener(item -> {
            selectIndex(item.getItemId());
            return true;
        });
    }

    public BottomNavigationView getBottomNavigationView() {
        return bottomNavigationView;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public NavigationItem getCurrentNavigationItem() {
        // Null when no tab is shown or the index is out of range.
        return currentIndex >= 0 && currentIndex < items.size() ? items.get(currentIndex) : null;
    }

    /** Builds the tabs (as many as the bar holds) and shows the selected one. */
    public void setNavigationItems(List<NavigationItem> navigationItems, int selectedIndex) {
        items.clear();
        currentIndex = -1;
        Menu menu = bottomNavigationView.getMenu();
        menu.clear();
        if (navigationItems != null) {
            for (NavigationItem item : navigationItems) {
                // Items beyond the bar's maximum are dropped: with a maximum of 5 and 7 items, the
                // first 5 become tabs.
                if (items.size() == bottomNavigationView.getMaxItemCount()) {
                    break;
                }
                // The id is items.size() taken before the add, which is the item's index; a null
                // title becomes empty.
                MenuItem menuItem = menu.add(Menu.NONE, items.size(), Menu.NONE, item.title != null ? item.title : "");
                menuItem.setIcon(R.drawable.tab_icon);
                items.add(item);
            }
        }
        if (!items.isEmpty()) {
            // An out-of-range selection falls back to the first tab: 3 tabs and selectedIndex 5
            // select 0.
            int index = selectedIndex >= 0 && selectedIndex < items.size() ? selectedIndex : 0;
            // If this fires the bar's listener, the explicit selectIndex that follows returns
            // early, because currentIndex already matches.
            bottomNavigationView.setSelectedItemId(index);
            selectIndex(index);
        }
    }

    /** Shows the tab's screen, loading its handler's feed the first time. */
    public void selectIndex(int index) {
        Fragment fragment = getFragmentAt(index);
        // currentIndex stays unchanged when returning early, so a tab without a fragment never
        // becomes current.
        if (index == currentIndex || fragment == null || !(activity instanceof FragmentActivity)) {
            return;
        }
        currentIndex = index;
        NavigationHandler handler = items.get(index).getNavigationHandler();
        // Feeds are loaded only while the handler reports no data, so revisiting a tab does not
        // reload it.
        if (!handler.hasData()) {
            handler.loadData();
        }
        // The other tabs' screens are hidden, not removed: a removed HandlerFragment is destroyed
        // and lets go of its handler.
        FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment added : manager.getFragments()) {
            // Only screens in the viewPager container are hidden; other fragments of the activity
            // are left alone.
            if (added != fragment && added.getId() == R.id.viewPager && !added.isHidden()) {
                transaction.hide(added);
            }
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.viewPager, fragment);
        }
        // Runs the transaction at once, and even after the activity has saved its state.
        transaction.commitNowAllowingStateLoss();
    }

    public Fragment getFragmentAt(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        NavigationHandler handler = items.get(index).getNavigationHandler();
        // A tab without a handler has no screen, and selectIndex then ignores it.
        HandlerFragment fragment = handler != null ? handler.getFragment() : null;
        return fragment;
    }

    public void release() {
        // Detaches the listener first, so a tap after release cannot reach the cleared items.
        bottomNavigationView.setOnItemSelectedListener(null);
        items.clear();
        activity = null;
    }
}
