package com.lanmetra.widgets.showcase;

import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.thechurchapp.handlers.common.ContentHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;

import java.util.ArrayList;

/**
 * A showcase: a title, a body, an image and its items (buttons), shown by a PromptHandler.
 */
public class ShowcaseContentHandler extends ContentHandler {

    @Expose
    public String body;
    @Expose
    public ArrayList<NavigationItem> items;
    @Expose
    public ImageSet images;
    public DisplayOptions displayOptions;

    /**
     * Gson builds instances through this constructor.
     */
    public ShowcaseContentHandler() {
    }
}
