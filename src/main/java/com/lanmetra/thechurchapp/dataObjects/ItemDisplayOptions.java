package com.lanmetra.thechurchapp.dataObjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * How the items of a list are drawn.
 */
public class ItemDisplayOptions {

    public enum TextPosition {
        @SerializedName("overlay") Overlay,
        @SerializedName("below") Below
    }

    /**
     * Applies when the JSON leaves the field out. ListDisplayOptions.validate restores it when it
     * is set to null.
     */
    @Expose
    public TextPosition textPosition = TextPosition.Below;

    /** Width over height of an item's image. */
    @Expose
    public float indicatorAspectRatio = 1f;

    @Expose
    public boolean indicatorShadowEnabled = false;

    /** The widest an item may be, in dp. */
    @Expose
    public double maxWidth = 180;

    /**
     * Used to tell whether a list would be drawn differently; every field counts.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ItemDisplayOptions)) return false;
        ItemDisplayOptions other = (ItemDisplayOptions) o;
        return textPosition == other.textPosition && indicatorAspectRatio == other.indicatorAspectRatio
                && indicatorShadowEnabled == other.indicatorShadowEnabled && maxWidth == other.maxWidth;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal options get equal hashes.
        return java.util.Objects.hash(textPosition, indicatorAspectRatio, indicatorShadowEnabled, maxWidth);
    }
}
