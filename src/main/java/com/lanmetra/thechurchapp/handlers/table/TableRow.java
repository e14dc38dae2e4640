package com.lanmetra.thechurchapp.handlers.table;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;
import com.lanmetra.thechurchapp.handlers.common.SortMode;

import java.net.URL;
import java.util.Date;

/**
 * One row (or grid cell) of a table feed: a navigation item with a date, and the place and
 * indicator kind its table gave it.
 */
public class TableRow extends NavigationItem {

    /**
     * Null when the feed gives no date; such a row sorts last and shows no date indicator.
     */
    @Expose
    public Date date;

    /** 1-based place in its table, set when the table is parsed. */
    public int position;

    /** The table's sort, which picks the row's indicator. */
    public SortMode sortMode = SortMode.DEFAULT;

    public TableRow() {
    }

    public String getAlternative() {
        return subtitle;
    }

    public Date getDate() {
        return date;
    }

    /** The handler a tap on the row opens. */
    public NavigationHandler getHandler() {
        return getNavigationHandler();
    }

    public boolean hasImages() {
        // True only when the set yields a URL for any size (0 x 0 asks for any), not merely when
        // the set exists.
        return images != null && images.getOptimalUrl(0, 0, null) != null;
    }

    public URL getOptimalUrl(int width, int height, String name) {
        return images == null ? null : images.getOptimalUrl(width, height, name);
    }

    /** The URL of the best image, which is also its key in the local cache. */
    public String getOptimalKey(int width, int height, String name) {
        return images == null ? null : images.getOptimalUrlString(width, height, name);
    }

    /** The Gson setup a row is read with: exposed fields only, with handlers in its actions. */
    public GsonBuilder createBaseGsonBuilder() {
        // A new NavigationHandler lends its builder, so rows are read with the same setup as
        // handlers.
        return new NavigationHandler().createBaseGsonBuilder();
    }
}
