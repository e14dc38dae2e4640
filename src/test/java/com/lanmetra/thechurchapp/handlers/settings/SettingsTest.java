/*
 * Drives the settings screen built from the sample settings feed, served by a local content server
 * on the app's fixed content port. One test turns push on through the master row and checks that
 * the dependent rows unlock, that a typed value survives reopening, and that the master row
 * follows push state. The other taps a navigation row and checks which activity it starts. open
 * builds and settles a settings activity, and list lays out its rows so child views can be read.
 */
package com.lanmetra.thechurchapp.handlers.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmetra.contentserver.ContentServer;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.StartTest;
import com.lanmetra.thechurchapp.api.ApiConfig;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.inbox.InboxActivity;
import com.lanmetra.util.PushUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;

/** The settings screen over the sample settings feed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SettingsTest {

    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        // The port is fixed, so the server has to be stopped after each test before the next one
        // binds it.
        server = new ContentServer(Paths.get("stubs/content"), ApiConfig.CONTENT_SERVER_PORT).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theMasterSwitchEnablesTheSettingsAndTheValuesAreKept() {
        ActivityController<SettingsActivity> controller = open();
        RecyclerView list = list(controller.get());
        // push is off: the master row reads "Off" and the other settings are dimmed and locked
        View master = list.getChildAt(0);
        View events = list.getChildAt(2);
        assertEquals("Off", ((TextView) master.findViewById(R.id.row_name)).getText().toString());
        // A locked row is dimmed to 0.25 alpha, and shows 1 once unlocked.
        assertEquals(0.25f, events.getAlpha(), 0.01f);
        assertFalse(events.findViewById(R.id.toggle_switch).isEnabled());

        master.performClick();
        // Laid out again so the rebound rows reflect the new master state.
        laidOut(list);
        assertEquals("On", ((TextView) list.getChildAt(0).findViewById(R.id.row_name)).getText().toString());
        assertEquals(1f, list.getChildAt(2).getAlpha(), 0.01f);
        SwitchCompat eventsSwitch = list.getChildAt(2).findViewById(R.id.toggle_switch);
        // Unlocking also leaves this toggle checked.
        assertTrue(eventsSwitch.isEnabled() && eventsSwitch.isChecked());
        ((EditText) list.getChildAt(4).findViewById(R.id.row_name)).setText("Ada");
        // that row's view bound again for the email row leaves the name as it is
        list.getAdapter().bindViewHolder(list.getChildViewHolder(list.getChildAt(4)), list.getChildAdapterPosition(list.getChildAt(5)));

        // the values come back the next time the settings are read; push could not be
        // registered here (no Play services), so the master reads "On" only once push is on
        controller.pause();
        // A second activity on the same feed shows the text typed into row 4.
        list = list(open().get());
        assertEquals("Off", ((TextView) list.getChildAt(0).findViewById(R.id.row_name)).getText().toString());
        assertEquals("Ada", ((EditText) list.getChildAt(4).findViewById(R.id.row_name)).getText().toString());
        // With push marked enabled, a third activity shows the master row On and checked.
        PushUtil.enable();
        list = list(open().get());
        assertEquals("On", ((TextView) list.getChildAt(0).findViewById(R.id.row_name)).getText().toString());
        assertTrue(((SwitchCompat) list.getChildAt(0).findViewById(R.id.toggle_switch)).isChecked());
    }

    @Test
    public void aNavigationRowOpensItsHandler() {
        SettingsActivity activity = open().get();
        RecyclerView list = list(activity);
        // Row 6 is the navigation row; its tap starts the inbox activity.
        list.getChildAt(6).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InboxActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Waits until the feed has left the downloading state, so the fragment has its rows before the
     * caller reads them.
     */
    private static ActivityController<SettingsActivity> open() {
        NavigationHandler handler = NavigationHandler.CreateHandler("settings", ApiConfig.BASE_URL + "settings/settings.json");
        Intent intent = handler.getIntent(RuntimeEnvironment.getApplication());
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        StartTest.settle(() -> controller.get().navigationHandler.dataState != ActionHandler.DataState.DOWNLOADING);
        return controller;
    }

    /**
     * Assumes the settings handler's fragment is a SettingsFragment; the cast throws otherwise.
     */
    private static RecyclerView list(SettingsActivity activity) {
        return laidOut(((SettingsFragment) activity.navigationHandler.getFragment()).getRecyclerView());
    }

    private static RecyclerView laidOut(RecyclerView view) {
        // Idles the main looper first so posted adapter updates are applied before measuring.
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 360, 2000);
        return view;
    }
}
