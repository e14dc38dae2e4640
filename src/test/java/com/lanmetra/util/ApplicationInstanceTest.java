/*
 * Loads an app definition through ApplicationInstance against a local HTTP server and checks what
 * the loaded instance exposes. Before each test a JDK HttpServer starts on the loopback address at
 * the configured content-server port. It serves bodies from the files map by request path and
 * answers 404 with no body for any other path. Loading is asynchronous, so loadAndWait polls the
 * listener's fields while running the main looper. The second test has no structure file, so its
 * failure is reported for the Structure phase after setup has loaded.
 */
package com.lanmetra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.api.ApiConfig;
import com.lanmetra.thechurchapp.api.AppLoadListener;
import com.lanmetra.thechurchapp.auth.AuthProvider;
import com.lanmetra.thechurchapp.dataObjects.AppLoadContext;
import com.lanmetra.thechurchapp.handlers.app.AppHandler;
import com.lanmetra.thechurchapp.handlers.common.LoadState;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApplicationInstanceTest {

    /**
     * Maps a request path to its response body; tests add entries before loading.
     */
    private final Map<String, String> files = new HashMap<>();
    private HttpServer server;
    /**
     * The listener sets loaded or failedPhase; whichever becomes non-null first ends the wait.
     */
    private ApplicationInstance loaded;
    private AppLoadContext failedPhase;

    private final AppLoadListener listener = new AppLoadListener() {
        @Override
        public void onAppLoaded(ApplicationInstance appInstance) {
            loaded = appInstance;
        }

        @Override
        public void onAppLoadFailed(ApplicationInstance appInstance, AppLoadContext context, Exception ex) {
            failedPhase = context;
        }
    };

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), ApiConfig.CONTENT_SERVER_PORT), 0);
        server.createContext("/", exchange -> {
            String body = files.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, which is the case for a 404 here;
            // 0 would mean a chunked response instead.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // T1 and T3 share one setup document: a push_token_url constant, the sub-app flag, a
        // hidden bottom bar, loading and default states, and an auth provider "p1" for
        // example.org.
        String setup = "{\"constants\":{\"push_token_url\":\"http://127.0.0.1/push\"},\"isSubApp\":true,"
                + "\"displayOptions\":{\"showBottomBar\":false},\"states\":{\"loading\":{\"title\":\"Loading\"},\"default\":{\"title\":\"Ready\"}},"
                + "\"authProviders\":[{\"id\":\"p1\",\"domains\":[\"example.org\"]}]}";
        files.put("/apps/T1/setup.json", setup);
        files.put("/apps/T3/setup.json", setup);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 s, idling the main looper each round so posted
     * callbacks run. It returns early once either listener field is set and never throws on a
     * timeout, so the assertions report it.
     */
    private void loadAndWait(ApplicationInstance app) throws InterruptedException {
        app.load(TheChurchApp.getAppContext(), listener);
        for (int i = 0; i < 500 && loaded == null && failedPhase == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loadGivesSetupThenStructure() throws Exception {
        files.put("/apps/T1/structure.json", "{\"navigationItems\":[{\"title\":\"Home\",\"actions\":[{\"handler\":\"app\",\"appkey\":\"T2\"}]}]}");
        // The key is requested as "t1", yet the files under /apps/T1 load and the config is later
        // found under "T1".
        ApplicationInstance app = ApplicationInstance.getInstance("t1");
        loadAndWait(app);

        assertSame(app, loaded);
        assertNull(failedPhase);
        // the push registration URL comes from the constants
        assertEquals("http://127.0.0.1/push", app.getPushTokenUrl());
        assertTrue(app.isSubApp());
        assertFalse(app.displayOptions.showBottomBar);
        assertEquals("Loading", app.states.getNavigationItemForState(LoadState.LOADING).title);
        assertEquals("Ready", app.states.getNavigationItemForState(LoadState.DEFAULT).title);
        assertEquals(1, app.getStructure().getNavigationItems().size());
        // The tab's action uses the "app" handler, so its navigation handler is an AppHandler
        // carrying appkey T2.
        AppHandler tab = (AppHandler) app.getStructure().getNavigationItems().get(0).getNavigationHandler();
        assertEquals("T2", tab.appKey);
        // the app's auth provider covers its domains and their subdomains only
        AuthProvider provider = ServiceLocator.getAppConfigs().getConfig("T1").getAuthManager().getProvider("p1");
        // feeds.example.org is a subdomain of example.org and matches; example.com is another
        // domain and does not.
        assertTrue(provider.matchesUri(Uri.parse("https://feeds.example.org/a")));
        assertFalse(provider.matchesUri(Uri.parse("https://example.com/a")));
    }

    @Test
    public void failingStructureReportsStructurePhase() throws Exception {
        // No structure.json is registered for T3, so the server answers 404 when it is requested.
        ApplicationInstance app = ApplicationInstance.getInstance("T3");
        loadAndWait(app);

        assertEquals(AppLoadContext.Structure, failedPhase);
        assertNull(loaded);
        // the setup before it did load
        assertEquals("http://127.0.0.1/push", app.getConstant("push_token_url"));
    }
}
