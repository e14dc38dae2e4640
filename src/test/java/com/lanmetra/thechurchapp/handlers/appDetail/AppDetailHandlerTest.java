/*
 * Runs the app-detail screen end to end under Robolectric. A local ContentServer serves the stub
 * feed, and a NavigationHandler for "appDetail" builds the intent that starts
 * FragmentHostActivity. The test polls until the handler reports data, then checks the header
 * texts and the list adapter's field rows. It also checks what clicking each row starts, how
 * recycled row views are reset, and that the start button opens a MainActivity type with the app
 * key. After each test the current ApplicationInstance is set back to null, so an instance set
 * during the test does not carry into the next one.
 */
package com.lanmetra.thechurchapp.handlers.appDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetra.contentserver.ContentServer;
import com.lanmetra.thechurchapp.FragmentHostActivity;
import com.lanmetra.thechurchapp.MainActivity;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.api.ApiConfig;
import com.lanmetra.thechurchapp.dataObjects.DirectionsField;
import com.lanmetra.thechurchapp.dataObjects.Field;
import com.lanmetra.thechurchapp.dataObjects.OtherFieldsAdapter;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.util.ApplicationInstance;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Paths;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppDetailHandlerTest {

    @After
    public void backToTheRootApp() {
        ApplicationInstance.setCurrentInstance(null);
    }

    @Test
    public void appDetailFeedShowsTheAppWithItsFieldRowsAndStartOpensThatApp() throws Exception {
        // The server must be up before the handler loads its feed; it is stopped in the finally
        // block, so the port is released even when an assertion fails.
        ContentServer server = new ContentServer(Paths.get("stubs/content"), ContentServer.DEFAULT_PORT).start();
        try {
            NavigationHandler handler = NavigationHandler.CreateHandler("appDetail", ApiConfig.BASE_URL + "apps-detail/4YTH22.xml");
            Intent intent = handler.getIntent(RuntimeEnvironment.getApplication());
            FragmentHostActivity activity = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().visible().get();
            // Polls at most 100 times at 50 ms, about five seconds, idling the main looper each
            // round so work posted by the load can run; if data never arrives the loop simply ends
            // and the assertions below fail.
            for (int i = 0; i < 100 && !activity.navigationHandler.hasData(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("Youth App", text(activity, R.id.app_detail_title));
            assertEquals("Youth App", activity.getTitle().toString());
            // The two alt fields are read separately and joined with one space, so this passes
            // only if each holds its own half of the text.
            assertEquals("Free Grades 6 to 12", text(activity, R.id.app_detail_alt1) + " " + text(activity, R.id.app_detail_alt2));
            // other fields take the description's place
            assertFalse(activity.findViewById(R.id.app_detail_description).isShown());

            ListView list = activity.findViewById(android.R.id.list);
            // Four rows: positions 0 to 2 are clicked below, and position 3 is the plain last
            // field used for the recycling check.
            assertEquals(4, list.getAdapter().getCount());
            ShadowActivity shadow = shadowOf(activity);
            View office = list.getAdapter().getView(0, null, list);
            assertEquals("office 555 0101", text(office, R.id.row_key) + " " + text(office, R.id.row_value));
            office.performClick();
            // The row value is URI-encoded into the tel: URI, so its space becomes %20.
            assertEquals("tel:555%200101", shadow.getNextStartedActivity().getDataString());
            list.getAdapter().getView(1, null, list).performClick();
            // The email row starts an intent that wraps the mail intent in EXTRA_INTENT, so the
            // address is read from the inner intent.
            Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("youth@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            list.getAdapter().getView(2, null, list).performClick();
            // The third row opens a nested handler, which travels to the new activity as a
            // Parcelable extra.
            NavigationHandler nested = shadow.getNextStartedActivity().getParcelableExtra(NavigationHandler.EXTRA_HANDLER);
            assertEquals("subtabs", nested.getHandlerName());
            // The directions row is built with its own one-row adapter; its address is encoded
            // like the phone number, so the spaces become %20 in the geo: query.
            View directions = new OtherFieldsAdapter(activity, Collections.<Field>singletonList(directions("1 Main St"))).getView(0, null, list);
            directions.performClick();
            assertEquals("geo:0,0?q=1%20Main%20St", shadow.getNextStartedActivity().getDataString());
            // recycled rows: the phone row's view dials no more for a plain last field, and has no
            // separator there; the centred directions row's view shows the key again, and its value
            View pastor = list.getAdapter().getView(3, office, list);
            pastor.performClick();
            // Reusing the office view for a plain field must drop its click action, so no activity
            // is started and the shadow returns null.
            assertNull(shadow.getNextStartedActivity());
            assertEquals(View.GONE, pastor.findViewById(R.id.row_separator).getVisibility());
            // The view from the separate directions adapter is passed as the convert view, to show
            // that its centring and hidden key are undone.
            View phone = list.getAdapter().getView(0, directions, list);
            assertEquals(View.VISIBLE, phone.findViewById(R.id.row_key).getVisibility());
            assertEquals(Gravity.START | Gravity.TOP, ((TextView) phone.findViewById(R.id.row_value)).getGravity());

            activity.findViewById(R.id.app_detail_start).performClick();
            Intent start = shadow.getNextStartedActivity();
            // MainActivity, or SubAppMainActivity once the app is known as a sub-app
            assertTrue(MainActivity.class.isAssignableFrom(Class.forName(start.getComponent().getClassName())));
            assertEquals("4YTH22", start.getStringExtra("appKey"));
        } finally {
            server.stop();
        }
    }

    /**
     * Builds a DirectionsField with only its value set, enough for the adapter to render and click
     * it.
     */
    private static DirectionsField directions(String address) {
        DirectionsField field = new DirectionsField();
        field.value = address;
        return field;
    }

    /**
     * Looks up the id in a View or in the activity; any other non-View argument is cast to
     * FragmentHostActivity and fails with a ClassCastException.
     */
    private static String text(Object parent, int id) {
        View view = parent instanceof View ? ((View) parent).findViewById(id) : ((FragmentHostActivity) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
