package com.lanmetra.thechurchapp.navigation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of a `fragment_subtabs` screen: one tab of its `subtabs_tab_layout` per navigation item,
 * and the selected tab's handler screen as a child fragment in its `subtabs_content` container.
 */
public class SubtabsAdapter implements NavigationController, TabLayout.OnTabSelectedListener {

    private HandlerFragment fragment;
    private TabLayout tabLayout;
    private final List<NavigationItem> tabs = new ArrayList<>();
    /**
     * 0 until a tab is shown; release does not reset it.
     */
    private int selectedIndex;

    public SubtabsAdapter(HandlerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void setTabs(List<NavigationItem> newTabs, int index) {
        if (fragment == null) {
            return;
        }
        if (tabLayout != null) {
            // The old listener goes first so clearing and re-adding tabs below does not call show.
            tabLayout.removeOnTabSelectedListener(this);
        }
        // looked up on each call: a kept adapter meets the views of a recreated screen
        tabLayout = (TabLayout) fragment.findViewById(R.id.subtabs_tab_layout);
        tabLayout.removeAllTabs();
        tabs.clear();
        if (newTabs != null) {
            for (NavigationItem tab : newTabs) {
                // Items without a handler get no tab, so a tab's position is its index in the
                // list.
                if (tab != null && tab.getNavigationHandler() != null) {
                    tabs.add(tab);
                    // Added unselected; the selection is made below.
                    tabLayout.addTab(tabLayout.newTab().setText(tab.title), false);
                }
            }
        }
        if (!tabs.isEmpty()) {
            int selected = index >= 0 && index < tabs.size() ? index : 0;
            // The listener is not attached yet, so the screen is shown by the direct call only,
            // once.
            tabLayout.selectTab(tabLayout.getTabAt(selected));
            show(selected);
        }
        // Attached last so the setup selection does not run show a second time.
        tabLayout.addOnTabSelectedListener(this);
    }

    /** Shows the tab's handler screen, loading its feed the first time. */
    private void show(int index) {
        selectedIndex = index;
        NavigationHandler handler = tabs.get(index).getNavigationHandler();
        HandlerFragment tabFragment = handler.getFragment();
        // The index is still recorded even when there is no screen to show.
        if (tabFragment == null) {
            return;
        }
        if (!handler.hasData()) {
            handler.loadData();
        }
        // The other tabs' screens are hidden, not removed: a removed HandlerFragment is destroyed
        // and lets go of its handler.
        FragmentManager manager = fragment.getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment added : manager.getFragments()) {
            // Every child fragment of the host is hidden, not only those in the content container.
            if (added != tabFragment && !added.isHidden()) {
                transaction.hide(added);
            }
        }
        if (tabFragment.isAdded()) {
            transaction.show(tabFragment);
        } else {
            transaction.add(R.id.subtabs_content, tabFragment);
        }
        // Runs at once, so isAdded is current for the next selection. It may also run after the
        // state is saved, and such a change is not restored.
        transaction.commitNowAllowingStateLoss();
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A tab's position is its index in the list.
        show(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void release() {
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(this);
        }
        tabLayout = null;
        tabs.clear();
        fragment = null;
    }
}
