package com.lanmetra.util.http;

import java.util.List;

/**
 * What a request sends and how the local cache takes part in it (see {@link HttpFetcher}).
 */
public class HttpConnectionOptions {
    /** GET, POST, HEAD, …; null means POST when there is a body, else GET. */
    public String method;
    /** Query parameters for GET and HEAD, a form body for other methods without a body. */
    public List<NameValuePair> params;
    /** Extra request headers, merged over NetworkUtil's shared headers. */
    public List<NameValuePair> headers;
    /** Headers of the auth provider that matches the request. */
    public List<NameValuePair> authHeaders;
    /**
     * Sent only with a body; form-encoded params set their own type instead.
     */
    public String contentType;
    /**
     * With a body, params of methods that send them as a form are not sent; with no method set, a
     * body makes it POST.
     */
    public byte[] body;
    /** A GET answer is kept in LocalCache; a kept copy is shown first, then checked by its ETag. */
    public boolean useCache = true;
    /** Skips the kept copy and its ETag: the full answer is fetched again. */
    public boolean forceRefresh;
    /** The name the kept copy is listed under in the debug data. */
    public String cacheKey;
}
