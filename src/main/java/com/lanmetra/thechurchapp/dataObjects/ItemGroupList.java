package com.lanmetra.thechurchapp.dataObjects;

import com.lanmetra.thechurchapp.handlers.common.NavigationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigation items in numbered groups (e.g. the button rows of a detail screen). In JSON, an
 * array of arrays of items.
 */
public class ItemGroupList extends ArrayList<ArrayList<NavigationItem>> {

    /**
     * Adds empty groups up to the index: adding to group 2 of an empty list creates empty groups 0
     * and 1. A negative group makes get throw.
     */
    private ArrayList<NavigationItem> ensureGroup(int group) {
        while (size() <= group) {
            add(new ArrayList<NavigationItem>());
        }
        return get(group);
    }

    /** Inserts the item at the index of its group (at the end when the index is past it). */
    public void addItem(int group, int index, NavigationItem item) {
        ArrayList<NavigationItem> items = ensureGroup(group);
        // The index is clamped: below 0 inserts first, and past the end appends. Index 7 in a
        // group of 3 lands at 3.
        items.add(Math.max(0, Math.min(index, items.size())), item);
    }

    public void addItem(int group, NavigationItem item) {
        ensureGroup(group).add(item);
    }

    /** The items of the group, or null when there is no such group. */
    public List<NavigationItem> getItems(int group) {
        return group >= 0 && group < size() ? get(group) : null;
    }

    public boolean hasItems(int group) {
        List<NavigationItem> items = getItems(group);
        return items != null && !items.isEmpty();
    }

    public boolean hasItems() {
        for (int group = 0; group < size(); group++) {
            if (hasItems(group)) return true;
        }
        return false;
    }
}
