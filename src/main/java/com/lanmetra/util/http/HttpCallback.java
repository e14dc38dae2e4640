package com.lanmetra.util.http;

import java.util.Map;

/**
 * Results of an {@link HttpFetcher} request; override the ones of interest.
 */
public abstract class HttpCallback {
    /**
     * An answer: data is never null (empty for HEAD and empty bodies); headers are looked up
     * without regard to case. fromCache: the copy kept in LocalCache, shown while the network
     * check by ETag is still coming; isExpired: that copy may be out of date, as the server's
     * answer follows (false for the server's answer itself).
     */
    public void onResponse(byte[] data, int status, Map<String, String> headers, boolean fromCache, boolean isExpired) {
    }

    /** The server answered 304 to the ETag of the kept copy, which is passed again. */
    public void onNotModified(byte[] data, Map<String, String> headers) {
    }

    /** Each redirect target, absolute, before it is followed (http and https only). */
    public void onRedirect(String url) {
    }

    /**
     * The request threw. A cached onResponse may already have come before it; no network
     * onResponse follows.
     */
    public void onError(Exception exception) {
    }
}
