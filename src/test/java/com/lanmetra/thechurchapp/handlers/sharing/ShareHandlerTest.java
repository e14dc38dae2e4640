/*
 * Checks the intents built by the share handler. The plain style joins body and URL as text, while
 * the html style puts the body in the HTML extra and leaves only the URL as text.
 */
package com.lanmetra.thechurchapp.handlers.sharing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SharingData.parse (XML) is not reached: android.util.Xml's parser is native, missing here. */
@RunWith(RobolectricTestRunner.class)
public class ShareHandlerTest {

    /**
     * Wraps one action in a JSON array, navigates from a bare activity, and returns the send
     * intent carried as EXTRA_INTENT of the intent that was started.
     */
    private static Intent share(String json) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ((NavigationHandler) ActionHandler.CreateHandler("[" + json + "]")).navigate(from);
        return shadowOf(from).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareRowSendsItsBodyAndUrl() {
        Intent send = share("{\"handler\":\"share\",\"url\":\"http://localhost:8765/web/index.html\",\"body\":\"Join us\"}");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Body, one space, then the URL.
        assertEquals("Join us http://localhost:8765/web/index.html", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void htmlStyleSharesTheBodyAsHtmlBesideTheUrl() {
        Intent send = share("{\"handler\":\"share\",\"style\":\"html\",\"url\":\"http://localhost:8765/\",\"body\":\"<b>Join us</b>\"}");
        // The HTML body is not merged into the text; the text extra carries the URL alone.
        assertEquals("<b>Join us</b>", send.getStringExtra(Intent.EXTRA_HTML_TEXT));
        assertEquals("http://localhost:8765/", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
