package com.lanmetra.thechurchapp.dataObjects;

import com.google.gson.annotations.Expose;

import java.util.Objects;

/**
 * Display options of a list screen.
 */
public class ListDisplayOptions extends DisplayOptions {

    /** The share of the screen width the list takes, 0 to 1. */
    @Expose
    public float contentWidthRatio = 1f;

    /** When set, the item aspect ratio follows the orientation (16:9 in landscape, 1:1 otherwise). */
    @Expose
    public boolean isXMLFallbackEnabledForIndicatorAspectRatio = false;

    /**
     * Replaces any theme palette the feed supplied.
     */
    public void applyLightTheme() {
        if (palettes == null) palettes = new ColorPaletteMap();
        palettes.put("theme", getLightThemePalette());
    }

    /** Fills what the feed left out and brings the numbers into range. */
    public void validate() {
        if (style == null) style = Style.Grid;
        if (itemOptions == null) itemOptions = new ItemDisplayOptions();
        if (itemOptions.textPosition == null) itemOptions.textPosition = ItemDisplayOptions.TextPosition.Below;
        // A zero or negative ratio becomes 1, a square image.
        if (itemOptions.indicatorAspectRatio <= 0) itemOptions.indicatorAspectRatio = 1f;
        // A value outside (0, 1] falls back to the full width: 1.5 and 0 both become 1.
        if (contentWidthRatio <= 0 || contentWidthRatio > 1) contentWidthRatio = 1f;
        if (palettes == null) palettes = new ColorPaletteMap();
    }

    /** Equal when the list would be laid out the same. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ListDisplayOptions)) return false;
        ListDisplayOptions other = (ListDisplayOptions) o;
        // Bars and palettes are left out of the comparison.
        return style == other.style && contentWidthRatio == other.contentWidthRatio
                && isXMLFallbackEnabledForIndicatorAspectRatio == other.isXMLFallbackEnabledForIndicatorAspectRatio
                && Objects.equals(itemOptions, other.itemOptions);
    }

    @Override
    public int hashCode() {
        // Leaves out the fallback flag, which is allowed because equal options still hash alike.
        return Objects.hash(style, contentWidthRatio, itemOptions);
    }
}
