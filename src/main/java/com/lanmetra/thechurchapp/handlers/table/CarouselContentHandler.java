package com.lanmetra.thechurchapp.handlers.table;

import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.handlers.common.ContentHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;

import java.util.ArrayList;

/**
 * Content of a carousel row ("type":"content", a "carousel" handler): its pages are navigation
 * items, given in the action itself or in its feed ({"items":[…]}).
 */
public class CarouselContentHandler extends ContentHandler {

    /**
     * The carousel's pages in order. Null until the action or its feed gives them.
     */
    @Expose
    public ArrayList<NavigationItem> items;

    public CarouselContentHandler() {
    }

    /**
     * An empty list counts as having no items, so the adapter loads the feed for it.
     */
    public boolean hasItems() {
        return items != null && !items.isEmpty();
    }

    @Override
    public void clearData() {
        super.clearData();
        items = null;
    }
}
