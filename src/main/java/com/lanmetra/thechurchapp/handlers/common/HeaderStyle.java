/*
 * Header display styles; Gson maps each constant to the JSON string in its SerializedName, for
 * example "transparentOnDark" to TRANSPARENT_ON_DARK.
 */
package com.lanmetra.thechurchapp.handlers.common;

import com.google.gson.annotations.SerializedName;

public enum HeaderStyle {
    @SerializedName("default") DEFAULT,
    @SerializedName("hidden") HIDDEN,
    @SerializedName("light") LIGHT,
    @SerializedName("dark") DARK,
    @SerializedName("transparent") TRANSPARENT,
    @SerializedName("transparentOnDark") TRANSPARENT_ON_DARK,
    @SerializedName("transparentOnLight") TRANSPARENT_ON_LIGHT,
    @SerializedName("none") NONE
}
