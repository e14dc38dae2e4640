package com.lanmetra.util.http;

import java.util.Map;

/**
 * Results of a {@link UrlDownloader}: exactly one call per download.
 */
public interface DownloadCallback {
    /**
     * The request threw while the download thread was not interrupted, such as a network error or
     * a bad url.
     */
    void onFailure(Exception exception);

    /**
     * notModified: the server answered 304 to the ETag of the kept copy, which is the response
     * (null when the copy is gone). badStatus: an error status, the response is its body.
     */
    void onResponse(byte[] response, int httpStatus, Map headers, boolean notModified, boolean badStatus);

    /** A 304 to a request that sent no ETag, so no kept copy answers it. */
    void onNotModified(byte[] cacheHit, Map headers);

    /** The download thread was interrupted. */
    void onCanceled();
}
