/*
 * Checks the phone and email handlers. A phone row dials its number, a field item's phone row
 * dials its param, and an email row opens a mail intent, while either handler given a plain web
 * URL starts nothing. navigate runs a handler from a bare activity and returns the next started
 * intent.
 */
package com.lanmetra.thechurchapp.handlers.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanmetra.thechurchapp.dataObjects.FieldItem;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemHandlersTest {

    private static Intent navigate(NavigationHandler handler) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        NavigationHandler.navigateOrShowError(handler, from);
        // Read from the application's shadow; null when the handler started nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void callUsRowDials() {
        Intent intent = navigate((NavigationHandler) ActionHandler.CreateHandler("[{\"handler\":\"phone\",\"url\":\"tel:+15550100\"}]"));
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel", intent.getScheme());
        // The number is the URI's scheme-specific part, with its plus sign kept.
        assertEquals("+15550100", intent.getData().getSchemeSpecificPart());
    }

    @Test
    public void aLocationsPhoneRowDialsItsParamAndNoNumberDialsNothing() {
        FieldItem row = new FieldItem();
        row.handlerName = "phone";
        row.putParam("param", "555 0100");
        // The space in the param is percent-encoded as %20 in the dial URI.
        assertEquals("tel:555%200100", navigate(row.getNavigationHandler()).getDataString());
        // A web URL is not a phone number, so nothing is started.
        assertNull(navigate(NavigationHandler.CreateHandler("phone", "http://localhost:8765/")));
    }

    @Test
    public void emailUsRowWritesAMail() {
        Intent chooser = navigate((NavigationHandler) ActionHandler.CreateHandler("[{\"handler\":\"email\",\"url\":\"mailto:office@example.org?subject=Hello\"}]"));
        // The mail intent is wrapped as EXTRA_INTENT of the started intent.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto URI, query included, is passed through unchanged.
        assertEquals("mailto:office@example.org?subject=Hello", mail.getDataString());
        // As with phone, a web URL starts nothing.
        assertNull(navigate(NavigationHandler.CreateHandler("email", "http://localhost:8765/")));
    }
}
