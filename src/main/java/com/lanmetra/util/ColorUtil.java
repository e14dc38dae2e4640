/*
 * Parses, formats and compares packed ARGB colour ints. It uses a weighted luminance together with
 * a summed RGB channel difference to decide whether two colours contrast enough to read.
 */
package com.lanmetra.util;

import android.graphics.Color;
import android.util.Log;

import java.util.Locale;

public abstract class ColorUtil {
    private static String logTag = "ColorUtil";

    public static int parseColorOrDefault(String str) {
        // Null or unparsable input yields 0, which is fully transparent black. ensureReadable
        // treats 0 as black.
        int color = 0;
        if (str != null) {
            try {
                color = Color.parseColor(str);
            } catch (IllegalArgumentException e) {
                Log.e(logTag, String.format("%s: %s", str, e.getMessage()));
            }
        }
        return color;
    }

    public static String toHexString(int color) {
        // Prints alpha first as eight upper-case hex digits, so opaque red gives "#FFFF0000".
        return String.format(Locale.US, "#%08X", color);
    }

    public static int withAlpha(int color, float alpha) {
        // alpha is expected in 0..1 and is scaled and truncated, so 0.5 gives 127. The original
        // alpha of color is discarded.
        return Color.argb((int) (alpha * 255.0f), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static boolean isContrasting(int color, int other) {
        float abs = Math.abs(luminance(color) - luminance(other));
        // Both tests must pass: a luminance gap above 0.125, and summed RGB differences above half
        // of 255. Black against white gives a gap of 1.0 and a sum of 765/255 = 3, so the colours
        // contrast.
        return abs > 0.125f && ((((float) Math.abs(Color.red(color) - Color.red(other))) + ((float) Math.abs(Color.green(color) - Color.green(other)))) + ((float) Math.abs(Color.blue(color) - Color.blue(other)))) / 255.0f > 0.5f;
    }

    public static int ensureReadable(int color) {
        // White, zero, or anything that does not contrast with white falls back to black.
        return (color == Color.WHITE || color == 0 || !isContrasting(color, Color.WHITE)) ? Color.BLACK : color;
    }

    private static float luminance(int color) {
        // Uses weights 0.299, 0.587 and 0.114 on red, green and blue, giving 0 for black and 1 for
        // white; alpha is ignored.
        return ((0.299f * ((float) Color.red(color))) + (0.587f * ((float) Color.green(color))) + (((float) Color.blue(color)) * 0.114f)) / 255.0f;
    }
}
