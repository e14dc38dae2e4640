/*
 * Checks how player times and zoom levels are formatted, and how attributes are parsed from an
 * authentication header.
 */
package com.lanmetra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TimeFormatUtilTest {

    @Test
    public void playerTimesAndZoom() {
        // 65,000 ms is 1 minute 5 seconds, so it prints as 01:05; passing false adds a leading
        // minus; 13 hours gets an hour field; a negative time prints as dashes.
        assertEquals("01:05", TimeFormatUtil.formatTime(65_000, true));
        assertEquals("-01:05", TimeFormatUtil.formatTime(65_000, false));
        assertEquals("13:00:00", TimeFormatUtil.formatTime(13 * 3_600_000, true));
        assertEquals("--:--", TimeFormatUtil.formatTime(-1, true));
        // A whole zoom factor prints without a decimal part, while 1.5 keeps one.
        assertEquals("2x", TimeFormatUtil.formatZoom(2f));
        assertEquals("1.5x", TimeFormatUtil.formatZoom(1.5f));
    }

    @Test
    public void authenticateHeaderAttributes() {
        // The scheme word is skipped and quotes are removed, and an empty quoted value stays as
        // the empty string rather than being dropped.
        Map attributes = TimeFormatUtil.parseAttributes("Bearer error=\"invalid_token\", realm=\"\"");
        // Matches keys regardless of case and returns null for an attribute that is absent.
        assertEquals("invalid_token", TimeFormatUtil.getIgnoreCase("ERROR", attributes));
        assertEquals("", attributes.get("realm"));
        assertNull(TimeFormatUtil.getIgnoreCase("scope", attributes));
    }
}
