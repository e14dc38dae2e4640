/*
 * Holds the title and style of a list header as Gson reads them, and the style may be absent.
 */
package com.lanmetra.thechurchapp.dataObjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The header shown above a list.
 */
public class Header {

    public enum HeaderStyle {
        @SerializedName("default") DEFAULT,
        @SerializedName("icon") ICON
    }

    @Expose
    public String title;

    @Expose
    public HeaderStyle style;

    /**
     * An absent or unrecognised style reads as null from Gson and is reported as DEFAULT.
     */
    public HeaderStyle getStyle() {
        return style == null ? HeaderStyle.DEFAULT : style;
    }
}
