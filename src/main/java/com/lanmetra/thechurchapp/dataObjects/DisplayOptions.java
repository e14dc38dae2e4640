package com.lanmetra.thechurchapp.dataObjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The look of an app or a screen: which bars show, the list style and the named colour palettes.
 */
public class DisplayOptions {

    /**
     * The JSON names are lower case: "grid", "stacked", "rows".
     */
    public enum Style {
        @SerializedName("grid") Grid,
        @SerializedName("stacked") Stacked,
        @SerializedName("rows") Rows
    }

    @Expose
    public boolean showTopBar = true;

    @Expose
    public boolean showBottomBar = true;

    @Expose
    public Style style = Style.Grid;

    @Expose
    public ItemDisplayOptions itemOptions = new ItemDisplayOptions();

    @Expose
    public ColorPaletteMap palettes = new ColorPaletteMap();

    /** The palette of that name ("theme", "brand", …), or null. */
    public ColorPalette getPalette(String name) {
        return palettes == null ? null : palettes.get(name);
    }

    /** Whether the palette is the brand palette itself (other names may link to it). */
    public boolean isBrandPalette(ColorPalette palette) {
        // Compares by reference, so a separate palette with the same colours is not the brand
        // palette.
        return palette != null && palette == getPalette("brand");
    }

    /**
     * Each call returns a new object, so a caller may change it without affecting other screens.
     */
    public static ColorPalette getLightThemePalette() {
        return new ColorPalette("#FFFFFF", "#000000", "#666666", "#F2F2F2", "#000000");
    }

    public static ColorPalette getDarkThemePalette() {
        return new ColorPalette("#000000", "#FFFFFF", "#999999", "#1C1C1C", "#FFFFFF");
    }
}
