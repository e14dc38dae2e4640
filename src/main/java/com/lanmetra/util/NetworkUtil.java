/*
 * Keeps a process-wide list of request headers, refreshes its session entries, and copies it into
 * connections, parameter lists or maps for outgoing HTTP requests. Every access to the shared list
 * locks on the list itself. setHeader replaces an entry by name, while addHeader appends even when
 * the name repeats. addCommonParams and getHeadersFor call addSessionParams first, so their output
 * carries current session values. The file also holds small helpers for URL encoding, query
 * parsing, custom URI scheme checks and HTTP status classes.
 */
package com.lanmetra.util;

import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import com.google.gson.GsonBuilder;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.util.http.HttpConnectionOptions;
import com.lanmetra.util.http.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public abstract class NetworkUtil {
    /**
     * Shared header store for the whole process. It also serves as the lock object for every
     * method here that touches it.
     */
    private static List headers = new LinkedList();

    public static void applyHeaders(List headersIn, URLConnection con) {
        if (con == null || headersIn == null) {
            return;
        }
        // Locks on the caller's list, so iteration cannot interleave with other code that mutates
        // that same list under its own lock.
        synchronized (headersIn) {
            Iterator iterator = headersIn.iterator();
            while (iterator.hasNext()) {
                NameValuePair nameValuePair = (NameValuePair) iterator.next();
                con.setRequestProperty(nameValuePair.getName(), nameValuePair.getValue());
            }
        }
    }

    public static void addHeader(NameValuePair nameValuePair) {
        synchronized (headers) {
            headers.add(nameValuePair);
        }
    }

    /**
     * Each pair is copied into a new NameValuePair, so later edits to the shared list do not show
     * up in the result. An empty list gives an empty ArrayList, never null.
     */
    public static List copyHeaders() {
        List arrayList = new ArrayList();
        synchronized (headers) {
            if (headers != null) {
                if (headers.size() > 0) {
                    Iterator iterator = headers.iterator();
                    while (iterator.hasNext()) {
                        NameValuePair nameValuePair = (NameValuePair) iterator.next();
                        arrayList.add(new NameValuePair(nameValuePair.getName(), nameValuePair.getValue()));
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Appends Pair entries to the given list: every shared header (session values already
     * refreshed), then the connectivity type last.
     */
    public static void addCommonParams(List list) {
        addSessionParams();
        synchronized (headers) {
            Iterator iterator = headers.iterator();
            while (iterator.hasNext()) {
                NameValuePair nameValuePair = (NameValuePair) iterator.next();
                list.add(Pair.create(nameValuePair.getName(), nameValuePair.getValue()));
            }
        }
        list.add(Pair.create("connectivity", ConnectivityUtil.getConnectionType()));
    }

    public static String urlEncode(String str) {
        try {
            // URLEncoder turns spaces into '+', which suits query strings and form bodies rather
            // than path segments.
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("NetworkUtil", e.toString());
            // Falls back to the raw string, unencoded.
            return str;
        }
    }

    public static String getEncodedPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        return UrlUtil.encodePath(uri.getPath());
    }

    /**
     * Same as getHeadersFor(null): shared headers only.
     */
    public static Map getHeaders() {
        return getHeadersFor(null);
    }

    /**
     * Option headers are put after the shared ones, so the option value wins on a name clash;
     * shared "sap-session-id"=A with option "sap-session-id"=B gives B. Returns null only when
     * both sources are empty.
     */
    public static Map getHeadersFor(HttpConnectionOptions httpConnectionOptions) {
        Map map;
        addSessionParams();
        synchronized (headers) {
            if (headers == null || headers.size() <= 0) {
                map = null;
            } else {
                map = new HashMap();
                for (NameValuePair nameValuePair : (List<NameValuePair>) headers) {
                    map.put(nameValuePair.getName(), nameValuePair.getValue());
                }
            }
        }
        if (httpConnectionOptions != null && httpConnectionOptions.headers != null && httpConnectionOptions.headers.size() > 0) {
            if (map == null) {
                map = new HashMap();
            }
            for (NameValuePair optionHeader : (List<NameValuePair>) httpConnectionOptions.headers) {
                map.put(optionHeader.getName(), optionHeader.getValue());
            }
        }
        return map;
    }

    public static boolean isAuthError(int status) {
        // True only for 401 and 403.
        return status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN;
    }

    public static boolean isHttpError(int status) {
        // Any status of 400 or above counts, server errors included.
        return status >= 400;
    }

    public static boolean isSapUri(Uri uri) {
        // Both the scheme and the host must match exactly; a null uri gives false.
        return (uri == null || !"sap2b67bg".equals(uri.getScheme()) || !"sap".equals(uri.getHost())) ? false : true;
    }

    public static boolean isLanmetraUri(Uri uri) {
        return (uri == null || !"lanmetra".equals(uri.getScheme()) || !"sap".equals(uri.getHost())) ? false : true;
    }

    /**
     * Unparsable input and URIs whose query cannot be read both give an empty map. For a name
     * repeated in the query, Uri.getQueryParameter returns the first value.
     */
    public static HashMap parseQueryParams(String str) {
        Uri uri = StringUtils.parseUri("NetworkUtil", str);
        HashMap hashMap = new HashMap();
        Set set = null;
        if (uri != null) {
            try {
                set = uri.getQueryParameterNames();
            } catch (Exception e) {
                set = null;
            }
        }
        if (set != null) {
            Iterator it = set.iterator();
            while (it.hasNext()) {
                String name = (String) it.next();
                hashMap.put(name, uri.getQueryParameter(name));
            }
        }
        return hashMap;
    }

    public static String queryParamsToJson(String str) {
        // Serialises the query map as a flat JSON object of name to value.
        return new GsonBuilder().create().toJson(parseQueryParams(str));
    }

    /**
     * Disconnects on a new thread, so a caller on the main thread does not wait for the socket.
     */
    public static void disconnectAsync(final HttpURLConnection httpURLConnection) {
        if (httpURLConnection == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                httpURLConnection.disconnect();
            }
        }).start();
    }

    public static void addSessionParams() {
        // Each value goes through setHeader, so calling this on every request replaces the four
        // session headers rather than growing the list.
        setHeader(new NameValuePair("sap-active-appkey", ApplicationInstance.getCurrentInstance().getAppKey()));
        setHeader(new NameValuePair("sap-root-appkey", ApplicationInstance.getRootInstance().getAppKey()));
        // Locale.US keeps the launch count in ASCII digits whatever the device locale.
        setHeader(new NameValuePair("sap-launch-count", String.format(Locale.US, "%d", Integer.valueOf(TheChurchApp.getLaunchCount()))));
        setHeader(new NameValuePair("sap-session-id", ApplicationInstance.getCurrentInstance().getSessionId()));
    }

    public static void setHeader(NameValuePair nameValuePair) {
        if (headers != null && nameValuePair != null) {
            synchronized (headers) {
                // Replace the first header with the same name
                for (NameValuePair existing : (List<NameValuePair>) headers) {
                    if (existing.getName().equals(nameValuePair.getName())) {
                        headers.remove(existing);
                        // Stopping right after the remove is required, because continuing the
                        // for-each over a list that was just modified would throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
                // addHeader takes the same lock again, which Java's reentrant monitors allow for
                // the thread that already holds it. The replacement goes to the end of the list.
                addHeader(nameValuePair);
            }
        }
    }
}
