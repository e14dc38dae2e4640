package com.lanmetra.thechurchapp.handlers.table;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.thechurchapp.dataObjects.ListDisplayOptions;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.SortMode;
import com.lanmetra.thechurchapp.handlers.grid.GridFragment;
import com.lanmetra.util.ApplicationInstance;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A list screen ("list") or a grid screen ("grid") over a JSON table feed:
 * {"header":{"title":…}, "sort":"DEFAULT|IMAGE|POSITION|DATE|NONE", "displayOptions":{…},
 * "items":[{"title":…, "subtitle":…, "date":…, "images":[…], "actions":[…]}, …]}.
 * The rows are "items", the array a paged request ({"items":{"page":N}}) pages.
 * An empty table is shown as the EMPTY error.
 */
public class TableHandler extends NavigationHandler {

    /**
     * The handler name picks the screen: "grid" gives a grid, any other name a list.
     */
    public static final String JSON_VALUE = "list";
    public static final String GRID_JSON_VALUE = "grid";

    @Expose
    @SerializedName("items")
    public List<TableRow> tableRows;

    @Expose
    public ListDisplayOptions displayOptions;

    /** How the rows are ordered and which indicator they show. */
    @Expose
    public SortMode sort = SortMode.DEFAULT;

    /**
     * Made on first use and kept until resetFragment drops it.
     */
    private HandlerFragment fragment;

    public TableHandler() {
        type = HandlerType.Table;
    }

    public boolean isGrid() {
        return GRID_JSON_VALUE.equals(getHandlerName());
    }

    /** The feed's theme palette, else the app's. */
    public ColorPalette getThemePalette() {
        ColorPalette palette = displayOptions != null ? displayOptions.getPalette("theme") : null;
        return palette != null ? palette : ApplicationInstance.getThemePalette();
    }

    @Override
    public HandlerFragment getFragment() {
        if (fragment == null) {
            fragment = isGrid() ? new GridFragment(this) : new TableFragment(this);
        }
        return fragment;
    }

    @Override
    public void resetFragment() {
        fragment = null;
    }

    @Override
    public void clearData() {
        super.clearData();
        tableRows = null;
    }

    /** Fills the display options the feed left out, orders and numbers the rows. */
    @Override
    protected void onParseCompleted() {
        // A feed without displayOptions gets defaults, so later reads never see null.
        if (displayOptions == null) {
            displayOptions = new ListDisplayOptions();
        }
        displayOptions.validate();
        // Stores the app palette under "theme" when the feed gives none, so every reader finds
        // one.
        if (displayOptions.getPalette("theme") == null) {
            displayOptions.palettes.put("theme", ApplicationInstance.getThemePalette());
        }
        // An explicit "sort":null, or a value Gson can't map to SortMode, leaves null here despite
        // the field's default.
        if (sort == null) {
            sort = SortMode.DEFAULT;
        }
        // An empty table fails with EMPTY, and no rows are sorted or numbered.
        if (tableRows == null || tableRows.isEmpty()) {
            loadDataFailed(FeedError.EMPTY);
            return;
        }
        // Drops null entries, e.g. a null in the JSON array, before sorting and numbering would
        // read them.
        tableRows.removeAll(Collections.singleton((TableRow) null));
        if (sort == SortMode.DATE) {
            // newest first; undated rows last
            Collections.sort(tableRows, new Comparator<TableRow>() {
                @Override
                public int compare(TableRow a, TableRow b) {
                    if (a.getDate() == null || b.getDate() == null) {
                        // Boolean.compare puts false before true, so a dated row sorts before an
                        // undated one. Two undated rows compare 0, and the stable sort keeps their
                        // feed order.
                        return Boolean.compare(a.getDate() == null, b.getDate() == null);
                    }
                    // b is compared with a, so later dates come first.
                    return b.getDate().compareTo(a.getDate());
                }
            });
        }
        for (int i = 0; i < tableRows.size(); i++) {
            TableRow row = tableRows.get(i);
            // Numbered after sorting, so in a DATE table the newest row shows 1.
            row.position = i + 1;
            // Each row keeps the table's sort, which picks its indicator when bound.
            row.sortMode = sort;
            // an action of an unknown handler name is read as null
            if (row.actions != null) {
                row.actions.removeAll(Collections.singleton((ActionHandler) null));
            }
        }
        // Called last, once the rows are in their final order.
        super.onParseCompleted();
    }
}
