package com.lanmetra.thechurchapp.dataObjects;

import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;

/**
 * A row that opens a handler (by name and URL) when tapped.
 */
public class HandlerField extends Field {

    public String handlerName;
    public String url;

    /** An item for the handler, or null when no handler of that name exists. */
    public NavigationItem getNavigationItem() {
        // Creates a new handler on every call. The item's title is the field's value (the link
        // text), not its name.
        NavigationHandler handler = NavigationHandler.CreateHandler(handlerName, url);
        if (handler == null) return null;
        NavigationItem item = new NavigationItem(handler);
        item.title = value;
        return item;
    }
}
