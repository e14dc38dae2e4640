/*
 * Checks the colour helpers. ensureReadable keeps a colour that contrasts with white and otherwise
 * returns black, and parseColorOrDefault returns 0 for input it cannot parse, including null.
 */
package com.lanmetra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorUtilTest {

    @Test
    public void readableColourNeedsContrastWithWhite() {
        // Navy contrasts with white, so ensureReadable returns it unchanged.
        int navy = Color.rgb(0, 0, 128);
        assertTrue(ColorUtil.isContrasting(navy, Color.WHITE));
        assertEquals(navy, ColorUtil.ensureReadable(navy));
        // pale yellow is too close to white: text falls back to black
        assertFalse(ColorUtil.isContrasting(Color.rgb(255, 255, 180), Color.WHITE));
        assertEquals(Color.BLACK, ColorUtil.ensureReadable(Color.rgb(255, 255, 180)));
        assertEquals(Color.BLACK, ColorUtil.ensureReadable(Color.WHITE));
        // Zero, fully transparent black, also falls back to opaque black, just as white does.
        assertEquals(Color.BLACK, ColorUtil.ensureReadable(0));
    }

    @Test
    public void unparsableColourGivesZero() {
        assertEquals(Color.RED, ColorUtil.parseColorOrDefault("#FF0000"));
        assertEquals(0, ColorUtil.parseColorOrDefault("not a colour"));
        assertEquals(0, ColorUtil.parseColorOrDefault(null));
    }
}
