/*
 * Runs HttpFetcher against an in-process HTTP server on a free loopback port, recording each
 * callback as a line of text in events and each onResponse header map in headers. /old redirects
 * to /new and /app redirects to a non-http scheme. /feed carries ETag "v1" and answers 304 on a
 * match, /missing returns 404 "nope", and every other path returns 200 "ok". Every response,
 * including redirects and errors, carries an X-Sap-Short-Url header. The handler keeps the last
 * exchange and its body, so tests can check what the fetcher sent.
 */
package com.lanmetra.util.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanmetra.util.NetworkUtil;
import com.lanmetra.util.cache.LocalCache;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The fetcher against a local server, as AppApi and UniversalLinkHelper call it. */
@RunWith(RobolectricTestRunner.class)
public class HttpFetcherTest {
    private HttpServer server;
    private String base;
    /** The last request: method, query, body and headers. */
    private HttpExchange last;
    /**
     * Read inside the handler, before the exchange is closed, so the test can compare it
     * afterwards.
     */
    private String lastBody;

    /** Every callback, in order, as "kind status body". */
    private final List<String> events = new ArrayList<>();
    /**
     * One entry for each onResponse call, in the same order as the response lines in events.
     */
    private final List<Map<String, String>> headers = new ArrayList<>();

    private final HttpCallback callback = new HttpCallback() {
        @Override
        public void onResponse(byte[] data, int status, Map<String, String> h, boolean fromCache, boolean isExpired) {
            // Bodies are decoded as UTF-8, so an empty body leaves a trailing space, as in
            // "response 302 ".
            events.add((fromCache ? "cached " : "response ") + status + " " + new String(data, StandardCharsets.UTF_8));
            headers.add(h);
        }

        @Override
        public void onNotModified(byte[] data, Map<String, String> h) {
            events.add("notModified " + new String(data, StandardCharsets.UTF_8));
        }

        @Override
        public void onRedirect(String url) {
            // Removing base turns redirects on the same server into paths; a target with another
            // scheme stays whole.
            events.add("redirect " + url.replace(base, ""));
        }

        @Override
        public void onError(Exception exception) {
            // The exception itself is dropped; only the fact that it happened is recorded.
            events.add("error");
        }
    };

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            last = exchange;
            lastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            int status = 200;
            String body = "ok";
            if (path.equals("/old")) {
                status = 302;
                exchange.getResponseHeaders().add("Location", "/new");
            } else if (path.equals("/app")) {
                status = 302;
                exchange.getResponseHeaders().add("Location", "sap2b67bg://sap/e30");
            } else if (path.equals("/feed")) {
                exchange.getResponseHeaders().add("ETag", "\"v1\"");
                // A 304 is sent only when the request carries the same tag; otherwise the full
                // body is sent with a 200.
                status = "\"v1\"".equals(exchange.getRequestHeaders().getFirst("If-None-Match")) ? 304 : 200;
                body = "feed v1";
            } else if (path.equals("/missing")) {
                status = 404;
                body = "nope";
            }
            // Added to every response, whatever the path or status.
            exchange.getResponseHeaders().add("X-Sap-Short-Url", "https://short.example/x");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A 304 or HEAD response must not have a body; -1 tells HttpServer to send none.
            boolean noBody = status == 304 || "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(status, noBody ? -1 : bytes.length);
            if (!noBody) {
                exchange.getResponseBody().write(bytes);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void fetch(String path, HttpConnectionOptions options, int expectedEvents) {
        // Callbacks arrive through the main looper, so the loop idles it until the whole events
        // list, not just this call's entries, reaches expectedEvents, or 10 seconds pass.
        new HttpFetcher(callback).fetch(base + path, null, options);
        long end = System.currentTimeMillis() + 10000;
        while (events.size() < expectedEvents && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void getSendsSessionOptionAndAuthHeadersAndParamsAsQuery() {
        HttpConnectionOptions options = new HttpConnectionOptions();
        options.headers = Collections.singletonList(new NameValuePair("X-Option", "1"));
        options.authHeaders = Collections.singletonList(new NameValuePair("Authorization", "Bearer t"));
        options.params = Arrays.asList(new NameValuePair("sap-source", "default"), new NameValuePair("q", "a b"));
        // The session headers checked below are not in options, so the fetcher must add them
        // itself.
        fetch("/get", options, 1);

        assertEquals(Collections.singletonList("response 200 ok"), events);
        assertEquals("GET", last.getRequestMethod());
        // With GET, params become the query in the order given, joined by & and form-encoded, so
        // "a b" becomes a+b.
        assertEquals("sap-source=default&q=a+b", last.getRequestURI().getRawQuery());
        assertEquals("1", last.getRequestHeaders().getFirst("X-Option"));
        assertEquals("Bearer t", last.getRequestHeaders().getFirst("Authorization"));
        assertTrue(last.getRequestHeaders().containsKey("sap-session-id"));
        assertTrue(last.getRequestHeaders().containsKey("sap-active-appkey"));
        // UniversalLinkHelper reads the header in its own spelling
        assertEquals("https://short.example/x", headers.get(0).get("X-Sap-Short-Url"));
    }

    @Test
    public void postSendsParamsAsFormAndABodyAsGiven() {
        HttpConnectionOptions options = new HttpConnectionOptions();
        options.method = "POST";
        options.params = Arrays.asList(new NameValuePair("token", "t 1"), new NameValuePair("os", "android"));
        // With POST, the same params are form-encoded into the request body, and the form content
        // type is set.
        fetch("/register", options, 1);
        assertEquals("POST", last.getRequestMethod());
        assertEquals("token=t+1&os=android", lastBody);
        assertEquals("application/x-www-form-urlencoded", last.getRequestHeaders().getFirst("Content-Type"));

        // InboxHandler's page request: a JSON body and no method make a POST
        options = new HttpConnectionOptions();
        options.contentType = "application/json";
        options.body = "{\"items\":{\"page\":2}}".getBytes(StandardCharsets.UTF_8);
        // Expects 2 because events still holds the response from the first request.
        fetch("/inbox", options, 2);
        assertEquals("POST", last.getRequestMethod());
        assertEquals("{\"items\":{\"page\":2}}", lastBody);
        assertEquals("application/json", last.getRequestHeaders().getFirst("Content-Type"));
        assertEquals(Arrays.asList("response 200 ok", "response 200 ok"), events);
    }

    @Test
    public void redirectsAreReportedAndHttpOnesFollowed() {
        // An http redirect is reported first and then followed, which gives two events.
        fetch("/old", null, 2);
        assertEquals(Arrays.asList("redirect /new", "response 200 ok"), events);

        // a redirect into the app's scheme ends the exchange (UniversalLinkHelper's HEAD)
        events.clear();
        HttpConnectionOptions options = new HttpConnectionOptions();
        options.method = "HEAD";
        // Keeps this HEAD request out of the cache.
        options.useCache = false;
        fetch("/app", options, 2);
        // The app-scheme target is not followed; the 302 itself is then delivered as a response
        // with an empty body.
        assertEquals(Arrays.asList("redirect sap2b67bg://sap/e30", "response 302 "), events);
    }

    @Test
    public void keptCopyIsShownFirstThenAnswered304ByItsEtag() {
        // A 200 stores the body in LocalCache under the full URL.
        fetch("/feed", null, 1);
        assertEquals(Collections.singletonList("response 200 feed v1"), events);
        assertArrayEquals("feed v1".getBytes(StandardCharsets.UTF_8), LocalCache.getCachedFile(base + "/feed"));

        events.clear();
        // The kept copy is delivered first with fromCache true; the request then sends its ETag,
        // the server answers 304, and onNotModified delivers the kept bytes.
        fetch("/feed", null, 2);
        assertEquals(Arrays.asList("cached 200 feed v1", "notModified feed v1"), events);
        assertEquals("\"v1\"", last.getRequestHeaders().getFirst("If-None-Match"));

        // forceRefresh (an invalidated handler) skips the kept copy and its ETag
        events.clear();
        HttpConnectionOptions options = new HttpConnectionOptions();
        options.forceRefresh = true;
        fetch("/feed", options, 1);
        assertEquals(Collections.singletonList("response 200 feed v1"), events);
        // Without the conditional header the server sends 200 with the full body, so only one
        // event arrives.
        assertNull(last.getRequestHeaders().getFirst("If-None-Match"));
    }

    @Test
    public void errorStatusComesWithItsBodyAndAFailedConnectionAsError() {
        // An error status arrives through onResponse with its body, not through onError, and is
        // not cached.
        fetch("/missing", null, 1);
        assertEquals(Collections.singletonList("response 404 nope"), events);
        assertNull(LocalCache.getCachedFile(base + "/missing"));

        events.clear();
        server.stop(0);
        // With the server stopped the connection fails; because the 404 was not cached, onError is
        // the only callback.
        fetch("/missing", null, 1);
        assertEquals(Collections.singletonList("error"), events);
    }

    @Test
    public void aConnectionIsDisconnectedFromAWorkerThread() throws Exception {
        CountDownLatch disconnected = new CountDownLatch(1);
        // A connection that does no networking: connect does nothing and disconnect only releases
        // the latch.
        HttpURLConnection connection = new HttpURLConnection(new URL(base + "/feed")) {
            @Override
            public void disconnect() {
                disconnected.countDown();
            }

            @Override
            public boolean usingProxy() {
                return false;
            }

            @Override
            public void connect() {
            }
        };
        // disconnectAsync is called from a non-main thread and must still reach disconnect.
        new Thread(() -> NetworkUtil.disconnectAsync(connection)).start();
        assertTrue(disconnected.await(5, TimeUnit.SECONDS));
    }
}
