/*
 * Checks that when cast is unsupported, every CastManager query gives its empty answer (false,
 * null or -1), and that registering a listener and pausing return normally.
 */
package com.lanmetra.util.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CastManagerTest {

    @Test
    public void withoutPlayServicesCastIsUnavailable() {
        assertFalse(CastManager.isCastSupported());
        assertFalse(CastManager.isCastConnected());
        assertFalse(CastManager.isCastingUrl("http://127.0.0.1/a.mp3"));
        assertNull(CastManager.getDeviceName());
        assertNull(CastManager.getCastSession());
        // -1 is the duration reported when nothing is being cast.
        assertEquals(-1, CastManager.getCastDuration());
        // Only remote http(s) media can go to a device; with requireSession a session is needed too.
        assertTrue(CastManager.isCastCompatible("https://127.0.0.1/a.m3u8", false));
        assertFalse(CastManager.isCastCompatible("/data/media/a.mp3", false));
        assertFalse(CastManager.isCastCompatible("https://127.0.0.1/a.m3u8", true));
        // These calls are made only to show they return without throwing when there is no session.
        CastManager.registerListener(new CastListener(null));
        CastManager.pauseCast();
    }
}
