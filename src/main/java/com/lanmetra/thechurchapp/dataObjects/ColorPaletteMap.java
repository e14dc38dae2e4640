package com.lanmetra.thechurchapp.dataObjects;

import java.util.HashMap;
import java.util.Map;

/**
 * Palettes by name ("theme", "brand", …). Read and written by ColorPaletteMapTypeAdapter.
 */
public class ColorPaletteMap extends HashMap<String, ColorPalette> {

    /** Palette name to the name of the palette it is written as a link to ("{{colors:name}}"). */
    private final Map<String, String> templateMapping = new HashMap<String, String>();

    /**
     * Returned as the live map, so callers edit it in place. It is not a map entry, so HashMap
     * equality ignores it.
     */
    public Map<String, String> getTemplateMapping() {
        return templateMapping;
    }
}
