/*
 * Holds five theme colours as hex strings that Gson reads and writes through the exposed fields.
 * The two getters turn the primary and primary-accent strings into packed int colours through
 * ColorUtil on every call, while the other three stay strings.
 */
package com.lanmetra.thechurchapp.dataObjects;

import com.google.gson.annotations.Expose;
import com.lanmetra.util.ColorUtil;

/**
 * A set of theme colours as hex strings ("#RRGGBB" or "#AARRGGBB").
 */
public class ColorPalette {

    @Expose
    public String primary;
    @Expose
    public String primaryAccent;
    @Expose
    public String secondaryAccent;
    @Expose
    public String block;
    @Expose
    public String blockAccent;

    /**
     * A no-argument constructor for Gson, which then fills the exposed fields.
     */
    public ColorPalette() {
    }

    public ColorPalette(String primary, String primaryAccent, String secondaryAccent, String block, String blockAccent) {
        this.primary = primary;
        this.primaryAccent = primaryAccent;
        this.secondaryAccent = secondaryAccent;
        this.block = block;
        this.blockAccent = blockAccent;
    }

    public int getPrimaryColor() {
        return ColorUtil.parseColorOrDefault(primary);
    }

    public int getPrimaryAccentColor() {
        return ColorUtil.parseColorOrDefault(primaryAccent);
    }
}
