/*
 * Checks that a "feedback" handler created with no URL and navigated from a bare Robolectric
 * activity starts a browser view intent whose data URL is the feedback form with the debug
 * information filled in.
 */
package com.lanmetra.thechurchapp.handlers.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackHandlerTest {

    @Test
    public void feedbackOpensTheFormWithTheDebugInfoInTheBrowserApp() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The null URL is cast to String so that the call picks the CreateHandler overload that
        // takes a name and a URL string.
        NavigationHandler.navigateOrShowError(NavigationHandler.CreateHandler("feedback", (String) null), from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The data string is the assertion message, so a failure prints the whole URL.
        assertTrue(intent.getDataString(), intent.getDataString().startsWith("https://forms.example/forms/feedback/def/field139="));
        assertTrue(intent.getDataString().contains("connectivity"));
    }
}
