/*
 * Tests the two ways outside links reach the app. The first is a custom-scheme link that passes
 * through DeepLinkActivity, then SplashActivity, then MainActivity. The second is an https short
 * link that UniversalLinkHelper resolves. Each test serves stubs/content from a ContentServer on
 * loopback, and a static URL handler factory sends every https request to that server. A handler
 * taken from a link waits in the shared static list TheChurchApp.pendingHandlers until
 * MainActivity shows its tabs; the tests check that it is run and removed at that point. Teardown
 * empties that list and resets the current ApplicationInstance so no test sees another test's
 * state.
 */
package com.lanmetra.thechurchapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.lanmetra.contentserver.ContentServer;
import com.lanmetra.thechurchapp.handlers.browser.BrowserActivity;
import com.lanmetra.thechurchapp.handlers.browser.BrowserHandler;
import com.lanmetra.thechurchapp.handlers.common.UniversalLinkHelper;
import com.lanmetra.util.ApplicationInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Paths;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    static {
        // No TLS or outside hosts here: https requests go to the content server on loopback.
        try {
            // URL.setURLStreamHandlerFactory may be called only once per JVM; a second call throws
            // an Error, which is caught below. Returning null for any protocol other than https
            // keeps the JDK's default handler for it.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return new URL("http", "127.0.0.1", ContentServer.DEFAULT_PORT, u.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // another sandbox of this run set it
        }
    }

    private ContentServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws IOException {
        // The server listens on DEFAULT_PORT, the same port the https redirect above targets, so
        // the link lookups and the feed loads reach these stub files.
        server = new ContentServer(Paths.get("stubs/content"), ContentServer.DEFAULT_PORT).start();
    }

    @After
    public void stopServer() {
        server.stop();
        // pendingHandlers is static and outlives a test, so a leftover handler would otherwise
        // turn up at get(0) in the next test.
        TheChurchApp.pendingHandlers.clear();
        // The short-link test switches the current instance to CAMPUS, and later tests expect the
        // root app.
        ApplicationInstance.setCurrentInstance(null);
    }

    private Intent nextStarted() {
        // Each call pops one intent from the application's queue of started activities, so the
        // order of the calls must follow the order in which the activities were started.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Runs the main screen the intent starts until its tabs show the text. */
    private Activity mainShowing(Intent intent, String text) throws InterruptedException {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The tabs load in the background; settle keeps draining the main looper until the text
        // shows, and queued handlers are run only at that point.
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        StartTest.settle(() -> StartTest.showsText(main.getWindow().getDecorView(), text));
        return main;
    }

    @Test
    public void deepLinkOpensItsHandlerOnceTheTabsAreReady() throws Exception {
        String action = "{\"handler\":\"internalBrowser\",\"url\":\"http://localhost:8765/web/index.html\"}";
        // The action JSON is base64url-encoded into the path after "sap/", so it passes through
        // the link without escaping.
        Uri link = Uri.parse("sap2b67bg://sap/" + Base64.getUrlEncoder().encodeToString(action.getBytes()));
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        Intent splash = nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The splash screen receives the same link as its data and is the step that turns it into
        // a handler.
        assertEquals(link, splash.getData());

        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        // After the splash screen runs, the handler is queued but not yet opened.
        assertTrue(TheChurchApp.pendingHandlers.get(0) instanceof BrowserHandler);
        mainShowing(nextStarted(), "Sunday Service");
        // Once the tabs show "Sunday Service", the queued BrowserHandler has started
        // BrowserActivity and the queue is empty.
        assertEquals(BrowserActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(TheChurchApp.pendingHandlers.isEmpty());
    }

    @Test
    public void universalLinkRedirectQueuesItsHandlerAndRelaunches() throws Exception {
        assertTrue(UniversalLinkHelper.Companion.openUniversalLink(Uri.parse("https://platform.example/links/welcome"), "default"));
        // Resolving the link runs in the background, so the test polls until a handler has been
        // queued.
        StartTest.settle(() -> !TheChurchApp.pendingHandlers.isEmpty());
        assertTrue(TheChurchApp.pendingHandlers.get(0) instanceof BrowserHandler);
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void shortLinkToAnotherAppSwitchesToIt() throws Exception {
        UniversalLinkHelper.Companion.openUniversalLink(Uri.parse("https://platform.example/links/campus"), "default");
        StartTest.settle(() -> !TheChurchApp.pendingHandlers.isEmpty());
        // The campus link names another app key, which is held as the pending key rather than
        // switched to at once.
        assertEquals("CAMPUS", UniversalLinkHelper.Companion.getPendingAppKey());

        Intent main = new Intent(app, MainActivity.class);
        // A plain MainActivity intent is enough: on start it applies the pending key, so the tabs
        // come from the CAMPUS app and show "Campus".
        mainShowing(main, "Campus");
        assertEquals("CAMPUS", ApplicationInstance.getCurrentInstance().getAppKey());
        assertTrue(TheChurchApp.pendingHandlers.isEmpty());
    }
}
