/*
 * Runs HTTP requests on a shared thread pool and posts results to an HttpCallback through a
 * Handler. fetch picks the handler and options, then perform runs on the pool. perform may first
 * post a kept copy, then calls request, and finally reports a 304, stores a 2xx GET body in
 * LocalCache and posts it, or posts the exception. request builds the URL and form body, sets
 * headers, follows http(s) redirects itself, and returns a Response. UrlDownloader calls request
 * and EXECUTOR directly as well.
 */
package com.lanmetra.util.http;

import android.os.Handler;
import android.os.Looper;

import com.lanmetra.util.NetworkUtil;
import com.lanmetra.util.cache.CacheItem;
import com.lanmetra.util.cache.LocalCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One request over HttpURLConnection, run on a background thread, its results posted to the
 * callback. A GET with {@link HttpConnectionOptions#useCache} shows the copy kept in LocalCache
 * first (fromCache), then asks the server with its ETag: 304 gives onNotModified, a new answer
 * replaces the copy.
 */
public class HttpFetcher {
    /**
     * Shared with UrlDownloader; a cached pool starts threads as needed and reuses idle ones, with
     * no upper bound.
     */
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final int MAX_REDIRECTS = 5;

    private final HttpCallback callback;

    public HttpFetcher(HttpCallback callback) {
        this.callback = callback;
    }

    /**
     * @param callbackHandler where the callbacks run; null means the main thread
     * @param options null means a plain GET with the cache
     */
    public void fetch(final String url, Handler callbackHandler, HttpConnectionOptions options) {
        // Created on the calling thread; null posts callbacks to the main thread, wherever fetch
        // was called from.
        final Handler handler = callbackHandler != null ? callbackHandler : new Handler(Looper.getMainLooper());
        final HttpConnectionOptions opts = options != null ? options : new HttpConnectionOptions();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                perform(url, handler, opts);
            }
        });
    }

    private void perform(String url, Handler handler, HttpConnectionOptions options) {
        try {
            String fullUrl = fullUrl(url, options);
            CacheItem cached = null;
            byte[] cachedData = null;
            // The cache is consulted only for GET. method() also turns a null method without a
            // body into GET. forceRefresh skips both the kept copy and its ETag.
            if (options.useCache && "GET".equals(method(options)) && !options.forceRefresh) {
                cached = LocalCache.getCacheItem(fullUrl);
                // getCachedFile can still return null when reading fails; then no ETag is sent and
                // the full answer is fetched.
                cachedData = cached.isLocal() ? LocalCache.getCachedFile(fullUrl) : null;
                if (cachedData != null) {
                    // The kept copy goes out at once as a 200 with empty headers, with fromCache
                    // and isExpired both true, ahead of the network answer.
                    post(handler, cachedData, 200, headerMap(null), true, true);
                }
            }
            // The ETag is sent only when a copy was posted, so a 304 to it has that copy to pass
            // back. This callback also receives the redirects.
            Response response = request(url, options, cachedData != null ? cached.getEtag() : null, callback, handler);
            // A 304 ends with onNotModified alone: no second onResponse follows, and the kept
            // entry is left as it is.
            if (response.status == HttpURLConnection.HTTP_NOT_MODIFIED) {
                final byte[] data = cachedData;
                final Map<String, String> headers = response.headers;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onNotModified(data, headers);
                    }
                });
                return;
            }
            // Only 2xx GET answers replace the kept copy; a 404, or a 3xx that request returned,
            // is posted but not stored. The key is the full URL, so different query params make
            // separate entries.
            if (options.useCache && "GET".equals(method(options)) && response.status / 100 == 2) {
                LocalCache.putCacheItem(fullUrl, response.body, response.headers.get("ETag"), options.cacheKey);
            }
            post(handler, response.body, response.status, response.headers, false, false);
        } catch (final Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(e);
                }
            });
        }
    }

    /**
     * Every callback goes through the same handler, so they run in posting order on its thread.
     */
    private void post(Handler handler, final byte[] data, final int status, final Map<String, String> headers, final boolean fromCache, final boolean isExpired) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(data, status, headers, fromCache, isExpired);
            }
        });
    }

    /** A finished exchange: the last status, its body (never null) and headers. */
    static class Response {
        int status;
        byte[] body;
        Map<String, String> headers;
    }

    static String method(HttpConnectionOptions options) {
        if (options.method != null) {
            // Locale.US keeps e.g. "get" turning into "GET" whatever the device locale.
            return options.method.toUpperCase(java.util.Locale.US);
        }
        return options.body != null ? "POST" : "GET";
    }

    private static boolean hasParams(HttpConnectionOptions options) {
        return options.params != null && !options.params.isEmpty();
    }

    /** GET, HEAD and DELETE send their params as the query; the other methods as a form body. */
    private static boolean paramsInQuery(String method) {
        return "GET".equals(method) || "HEAD".equals(method) || "DELETE".equals(method);
    }

    static String fullUrl(String url, HttpConnectionOptions options) {
        if (!hasParams(options) || !paramsInQuery(method(options))) {
            return url;
        }
        // "&" is used when the URL already has a query: "a?x=1" with p=2 becomes "a?x=1&p=2".
        return url + (url.contains("?") ? "&" : "?") + encode(options.params);
    }

    private static String encode(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value is sent as an empty one, giving "name=".
            sb.append(NetworkUtil.urlEncode(pair.getName())).append('=').append(NetworkUtil.urlEncode(pair.getValue() != null ? pair.getValue() : ""));
        }
        return sb.toString();
    }

    /**
     * Sends the request and follows http(s) redirects, posting each to redirectCallback (if any).
     * A redirect elsewhere (an app scheme) ends the exchange with the 3xx answer.
     */
    static Response request(String url, HttpConnectionOptions options, String etag, final HttpCallback redirectCallback, Handler handler) throws IOException {
        String method = method(options);
        byte[] body = options.body;
        String contentType = options.contentType;
        // Params become a form body only when no explicit body is set; otherwise the body wins and
        // these params are not sent.
        if (body == null && hasParams(options) && !paramsInQuery(method)) {
            body = encode(options.params).getBytes("UTF-8");
            contentType = "application/x-www-form-urlencoded";
        }
        // For query methods the params are already in this URL; a redirect replaces the whole URL
        // and does not add them again.
        URL current = new URL(fullUrl(url, options));
        for (int hop = 0; ; hop++) {
            HttpURLConnection connection = (HttpURLConnection) current.openConnection();
            try {
                // Redirects are followed here rather than by the connection, so each target can be
                // reported and its scheme checked.
                connection.setInstanceFollowRedirects(false);
                connection.setRequestMethod(method);
                // Shared and per-request headers come first, then auth headers, then
                // If-None-Match. A later setRequestProperty for the same name replaces the earlier
                // value. The headers are set again on every hop.
                Map headers = NetworkUtil.getHeadersFor(options);
                if (headers != null) {
                    for (Object name : headers.keySet()) {
                        connection.setRequestProperty((String) name, (String) headers.get(name));
                    }
                }
                NetworkUtil.applyHeaders(options.authHeaders, connection);
                if (etag != null) {
                    connection.setRequestProperty("If-None-Match", etag);
                }
                if (body != null) {
                    if (contentType != null) {
                        connection.setRequestProperty("Content-Type", contentType);
                    }
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                }
                Response response = new Response();
                response.status = connection.getResponseCode();
                response.headers = headerMap(connection.getHeaderFields());
                // Error statuses carry their body on getErrorStream; read accepts a null stream
                // and gives an empty body.
                response.body = read(response.status >= 400 ? connection.getErrorStream() : connection.getInputStream());
                String location = response.headers.get("Location");
                // 304 is excluded even though it is 3xx, and a 3xx without Location is returned
                // unchanged.
                if (response.status / 100 == 3 && response.status != HttpURLConnection.HTTP_NOT_MODIFIED && location != null) {
                    final URI target;
                    try {
                        target = current.toURI().resolve(location);
                    } catch (URISyntaxException | IllegalArgumentException e) {
                        // An unparsable Location ends the exchange with the 3xx answer instead of
                        // throwing.
                        return response;
                    }
                    // onRedirect is posted for every resolved target, even one that is then not
                    // followed because of its scheme or the hop limit.
                    if (redirectCallback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                redirectCallback.onRedirect(target.toString());
                            }
                        });
                    }
                    String scheme = target.getScheme();
                    // hop starts at 0, so at most MAX_REDIRECTS (5) redirects are followed; a
                    // sixth 3xx is returned as the response.
                    if (hop < MAX_REDIRECTS && ("http".equals(scheme) || "https".equals(scheme))) {
                        // 303 switches to a GET without a body; the other redirect codes resend
                        // the same method and body.
                        if (response.status == HttpURLConnection.HTTP_SEE_OTHER) {
                            method = "GET";
                            body = null;
                        }
                        current = target.toURL();
                        continue;
                    }
                }
                return response;
            } finally {
                // Runs for every hop, including one that continues, before the next connection
                // opens.
                NetworkUtil.disconnectAsync(connection);
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks until end of stream; the whole body is held in memory.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
        }
        return out.toByteArray();
    }

    /** One value per name (repeated ones joined by ", "), looked up without regard to case. */
    static Map<String, String> headerMap(Map<String, List<String>> fields) {
        // A case-insensitive map lets callers look up "ETag" or "Location" whatever case the
        // server used.
        Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (fields != null) {
            for (Map.Entry<String, List<String>> entry : fields.entrySet()) {
                // HttpURLConnection lists the status line under a null key; skipping it keeps only
                // real headers.
                if (entry.getKey() != null) {
                    // Repeated values are joined, e.g. two Set-Cookie values become "a=1, b=2".
                    map.put(entry.getKey(), String.join(", ", entry.getValue()));
                }
            }
        }
        return map;
    }
}
