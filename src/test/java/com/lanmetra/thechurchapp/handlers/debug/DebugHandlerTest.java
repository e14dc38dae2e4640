/*
 * Builds the debug handler with a null URL, opens it through navigateOrShowError from a bare
 * activity, and checks that DebugActivity starts and shows a text that includes "connectivity,".
 */
package com.lanmetra.thechurchapp.handlers.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanmetra.thechurchapp.DebugActivity;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugHandlerTest {

    @Test
    public void debugRowShowsTheDebugInformation() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The (String) cast selects the String overload of CreateHandler for the null URL.
        NavigationHandler.navigateOrShowError(NavigationHandler.CreateHandler("debug", (String) null), from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(DebugActivity.class.getName(), intent.getComponent().getClassName());
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, intent).setup().get();
        // The content root's first child is a ScrollView, whose first child is the TextView
        // holding the debug text.
        ScrollView scroll = (ScrollView) ((android.view.ViewGroup) debug.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) scroll.getChildAt(0)).getText().toString().contains("connectivity,"));
    }
}
