package com.lanmetra.thechurchapp.handlers.common;

import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;

import java.util.ArrayList;

public class ItemContentHandler extends ContentHandler {
    @Expose
    public String subtitle;
    @Expose
    public ArrayList<ActionHandler> actions;
    @Expose
    public ImageSet images;

    /**
     * Never allows an auth login prompt.
     */
    public boolean authLoginPromptAllowed() {
        // NOTE: this one explicitly does not allow auth prompts
        return false;
    }

    /**
     * Copies every field, nulls included, so missing values here clear the item's values.
     */
    public void overwrite(NavigationItem navigationItem) {
        if (navigationItem == null) return;

        navigationItem.title = title;
        navigationItem.subtitle = subtitle;
        navigationItem.actions = actions;
        navigationItem.images = images;
        // The item's handler is found again among the new actions.
        navigationItem.defaultHandler = null;
    }
}
