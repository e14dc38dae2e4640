package com.lanmetra.util;

import android.graphics.Color;
import android.util.Log;

import java.util.Locale;

public abstract class ColorUtil {
    private static String logTag = "ColorUtil";

    /**
     * Returns 0 for null input or an unparsable string.
     */
    public static int parseColorOrDefault(String str) {
        int i = 0;
        if (str != null) {
            try {
                i = Color.parseColor(str);
            } catch (IllegalArgumentException e) {
                Log.e(logTag, String.format("%s: %s", new Object[]{str, e.getMessage()}));
            }
        }
        return i;
    }

    public static String toHexString(int i) {
        return String.format(Locale.US, "#%08X", Integer.valueOf(i & ~0));
    }

    /**
     * Alpha is the fraction times 255 with the fraction dropped, so 0.5 gives 127.
     */
    public static int withAlpha(int i, float f) {
        return Color.argb((int) (f * 255.0f), Color.red(i), Color.green(i), Color.blue(i));
    }

    /**
     * Needs both a luminance gap above 0.125 and a summed RGB gap above half of full scale.
     */
    public static boolean isContrasting(int i, int other) {
        float abs = Math.abs(luminance(i) - luminance(other));
        return abs > 0.125f && ((((float) Math.abs(Color.red(i) - Color.red(other))) + ((float) Math.abs(Color.green(i) - Color.green(other)))) + ((float) Math.abs(Color.blue(i) - Color.blue(other)))) / 255.0f > 0.5f;
    }

    public static int ensureReadable(int i) {
        // White, zero, or anything that does not contrast with white falls back to black.
        return (i == Color.WHITE || i == 0 || !isContrasting(i, Color.WHITE)) ? Color.BLACK : i;
    }

    private static float luminance(int i) {
        return ((0.299f * ((float) Color.red(i))) + (0.587f * ((float) Color.green(i))) + (((float) Color.blue(i)) * 0.114f)) / 255.0f;
    }
}
