/*
 * Opens React Native screens through their handlers and checks the text their root view shows. The
 * first test reads the sample more.json feed and builds a handler from each of the first eleven
 * items' action arrays. It navigates from the application, checks the started activity class,
 * builds that activity, and reads the TextView inside fragment_container, which holds the
 * component name and its props. The second test covers the getProps rules: access tokens against a
 * registered AuthProvider, a one-shot module command, and how the presentation style picks the
 * host activity.
 */
package com.lanmetra.thechurchapp.handlers.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.ReactFullscreenFragmentActivity;
import com.lanmetra.thechurchapp.ReactModalFragmentHostActivity;
import com.lanmetra.thechurchapp.auth.AuthProvider;
import com.lanmetra.thechurchapp.auth.Credentials;
import com.lanmetra.thechurchapp.handlers.chat.ChatActivity;
import com.lanmetra.thechurchapp.handlers.groups.GroupsActivity;
import com.lanmetra.thechurchapp.handlers.mediaList.MediaListActivity;
import com.lanmetra.thechurchapp.handlers.nativeShell.NativeShellActivity;
import com.lanmetra.thechurchapp.handlers.schedule.ScheduleActivity;
import com.lanmetra.thechurchapp.handlers.search.SearchActivity;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The React Native screens, on the stand-in whose root view shows the component and its props. */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeScreensTest {

    /** Each row of the sample "More" feed opens its host, component and props through its handler. */
    @Test
    public void eachSampleScreenOpensWithItsComponentAndProps() throws Exception {
        // The Chat screen's url prop comes from the chat_url constant, so it is set on the root
        // instance before any handler is built.
        ApplicationInstance.getRootInstance().getConstants().put("chat_url", "http://localhost:8765/chat");
        // Each row lists the expected activity class, the component name, and substrings the shown
        // text must contain, in the order of the feed's items.
        Object[][] expected = {
                {SearchActivity.class, "Search", "domains: [apps, library]"},
                {ReactFullscreenFragmentActivity.class, "Bible", "readingPlanId: advent", "readingPlanTitle: Advent", "topBarStyle: transparent"},
                {ReactFullscreenFragmentActivity.class, "DynamicMedia", "listId: sermons", "nativeEventKey: dynamicMedia", "theme: dark", "onScrollTopBarStyle: dark"},
                {NativeShellActivity.class, "NativeShell", "theme: light"},
                {ReactFullscreenFragmentActivity.class, "BlockPage", "fallbackResource: about", "pageGradientEnabled: true", "Welcome home."},
                {ScheduleActivity.class, "Schedule"},
                {ChatActivity.class, "Chat", "url: http://localhost:8765/chat"},
                {MediaListActivity.class, "List"},
                {GroupsActivity.class, "Groups", "appKey: 2B67BG"},
                {ReactModalFragmentHostActivity.class, "Giving", "presentationStyle: kitModal"},
                {ReactFullscreenFragmentActivity.class, "Events", "headerShown: false"},
        };
        JsonArray items = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/content/feeds/more.json")),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("items");
        // The feed may hold more items; only the first expected.length are checked.
        assertTrue(items.size() >= expected.length);
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < expected.length; i++) {
            JsonArray actions = items.get(i).getAsJsonObject().getAsJsonArray("actions");
            NavigationHandler handler = (NavigationHandler) ActionHandler.CreateHandler(actions.toString());
            handler.navigate(app);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) expected[i][0]).getName(), started.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(((Class<?>) expected[i][0]).asSubclass(Activity.class), started).setup().get();
            // The first child of fragment_container is a TextView whose text starts with the
            // component name and a newline, followed by the props.
            String shown = ((TextView) ((ViewGroup) screen.findViewById(R.id.fragment_container)).getChildAt(0)).getText().toString();
            assertTrue(shown, shown.startsWith(expected[i][1] + "\n"));
            String url = actions.get(0).getAsJsonObject().get("url").getAsString();
            // Each item's feed url appears as a "url: " prop except at index 6, Chat, whose url
            // prop is the chat_url constant listed in its expected row.
            assertTrue(shown, i == 6 || shown.contains("url: " + url));
            for (int k = 2; k < expected[i].length; k++) {
                assertTrue(shown, shown.contains((String) expected[i][k]));
            }
        }
    }

    /** Tokens go only to a content domain the provider authorises; a module command goes once; kitModal opens the modal host. */
    @Test
    public void propsAndHostFollowTheHandlerRules() {
        // Provider p1 has a token URL and a single authorised domain, localhost.
        AuthProvider provider = new AuthProvider("p1", "http://localhost:8765/token", Collections.singletonList("localhost"));
        Credentials credentials = new Credentials();
        credentials.accessToken = "tok";
        provider.setCredentials(credentials);
        ServiceLocator.getAppConfigs().getCurrentConfig().getAuthManager().addProvider(provider);

        ReactNativeHandler event = (ReactNativeHandler) NavigationHandler.CreateHandler("eventDetail", "http://localhost:8765/rn/events/1");
        // With no authProviderId set, no token is added to the props.
        assertNull(event.getProps().getString("accessToken"));
        event.authProviderId = "p1";
        Bundle props = event.getProps();
        assertEquals("tok", props.getString("accessToken"));
        assertEquals("http://localhost:8765/token", props.getString("tokenUrl"));
        // other.example is not among p1's domains, so this eventDetail handler gets no token.
        ReactNativeHandler foreign = (ReactNativeHandler) NavigationHandler.CreateHandler("eventDetail", "http://other.example/e");
        foreign.authProviderId = "p1";
        assertNull(foreign.getProps().getString("accessToken"));
        // The search handler still receives the token although its host is not among the
        // provider's domains.
        ReactNativeHandler search = (ReactNativeHandler) NavigationHandler.CreateHandler("search", "http://other.example/s");
        search.authProviderId = "p1";
        assertEquals("tok", search.getProps().getString("accessToken"));

        JsonObject command = new JsonObject();
        command.addProperty("name", "open");
        event.setModuleCommand(command);
        assertEquals("open", event.getProps().getBundle("moduleCommand").getString("name"));
        // The module command is consumed by the first getProps call, so the second one has no
        // moduleCommand bundle.
        assertNull(event.getProps().getBundle("moduleCommand"));

        assertEquals(ReactFullscreenFragmentActivity.class, event.getTargetActivityClass());
        // KITMODAL switches the target from the fullscreen host to the modal host.
        event.presentationStyle = PresentationStyle.KITMODAL;
        assertEquals(ReactModalFragmentHostActivity.class, event.getTargetActivityClass());
    }
}
