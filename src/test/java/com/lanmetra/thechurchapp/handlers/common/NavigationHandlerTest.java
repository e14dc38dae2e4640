/*
 * Tests the handler factory and its plumbing. A JSON action array becomes the registered class of
 * its first known handler, and a deep link's Base64 path decodes into handlers. A Parcel round
 * trip keeps title, theme and feed source. An auth-error response naming a provider subscribes the
 * handler to auth broadcasts.
 */
package com.lanmetra.thechurchapp.handlers.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanmetra.thechurchapp.auth.AuthProvider;
import com.lanmetra.thechurchapp.handlers.table.TableHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationHandlerTest {

    private static final String LIST = "{\"handler\":\"list\",\"url\":\"http://localhost:8765/feeds/list.json\",\"theme\":\"dark\"}";

    @Test
    public void handlerJsonBecomesItsRegisteredClass() {
        // The first entry names an unknown handler, so the factory moves on to the list entry and
        // builds a TableHandler from it.
        ActionHandler handler = ActionHandler.CreateHandler("[{\"handler\":\"nothing\"}," + LIST + "]");
        assertTrue(handler instanceof TableHandler);
        assertEquals("list", handler.getHandlerName());
        assertEquals("http://localhost:8765/feeds/list.json", handler.getFeedSource());
        assertEquals("dark", ((NavigationHandler) handler).theme);
        // Two handlers built separately from the same entry compare equal, so equals does not rest
        // on identity.
        assertEquals(handler, ActionHandler.CreateHandler("[" + LIST + "]"));
        // An array with no known handler, or text that is not JSON, gives null rather than an
        // exception.
        assertNull(ActionHandler.CreateHandler("[{\"handler\":\"nothing\"}]"));
        assertNull(ActionHandler.CreateHandler("not json"));
    }

    @Test
    public void deepLinkGivesItsHandler() {
        // URL_SAFE with NO_WRAP gives one line without + or /, so the JSON fits in the link path.
        String encoded = Base64.encodeToString(LIST.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        List<ActionHandler> handlers = NavigationHandler.getSapHandlersFromUri(Uri.parse("sap2b67bg://sap/" + encoded));
        assertTrue(handlers.get(0) instanceof TableHandler);
        // Both the sap2b67bg and lanmetra schemes are accepted with host sap; any other link gives
        // null, not an empty list.
        assertEquals(1, NavigationHandler.getSapHandlersFromUri(Uri.parse("lanmetra://sap/" + encoded)).size());
        assertNull(NavigationHandler.getSapHandlersFromUri(Uri.parse("https://example.org/" + encoded)));
    }

    @Test
    public void handlerSurvivesParcel() {
        NavigationHandler handler = NavigationHandler.CreateHandler("list", "http://localhost:8765/feeds/list.json");
        handler.setTitle("News");
        handler.theme = "light";
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(handler, 0);
        parcel.setDataPosition(0);
        NavigationHandler copy = parcel.readParcelable(NavigationHandler.class.getClassLoader());
        assertTrue(copy instanceof TableHandler);
        assertEquals("News", copy.getTitle());
        assertEquals("light", copy.theme);
        assertEquals(handler.getFeedSource(), copy.getFeedSource());
        parcel.recycle();
    }

    @Test
    public void anAuthProviderFirstNamedByAResponseGetsItsEventsToTheHandler() {
        List<Intent> events = new ArrayList<>();
        // Records each auth event it receives and returns NONE.
        TableHandler handler = new TableHandler() {
            @Override
            protected AuthProvider.EventType onReceiveAuthEvent(Intent intent) {
                events.add(intent);
                return AuthProvider.EventType.NONE;
            }
        };
        // The response map names provider "sso"; after this the handler receives authProviderEvent
        // broadcasts, and sendBroadcastSync delivers them before returning, so exactly one event
        // is counted.
        handler.handleAuthErrorResponse(Collections.singletonMap("sap_auth_provider_id", "sso"));
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcastSync(new Intent("authProviderEvent"));
        assertEquals(1, events.size());
    }
}
