package com.lanmetra.util.http;

import android.os.Handler;

import com.lanmetra.util.cache.CacheItem;
import com.lanmetra.util.cache.LocalCache;

import java.net.HttpURLConnection;

/**
 * Downloads one url on a background thread for a loader that needs exactly one answer (Glide).
 * A url kept in LocalCache is asked for with its ETag and a 304 answers with the kept copy; a
 * new answer is kept when the url was kept or pinned.
 */
public class UrlDownloader {
    private final DownloadCallback callback;

    public UrlDownloader(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * @param callbackHandler where the callback runs; null means the download thread
     * @param cacheInfo the url's entry in LocalCache ({@link LocalCache#getCacheItem})
     */
    public void start(final String url, final Handler callbackHandler, final CacheItem cacheInfo) {
        HttpFetcher.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                download(url, callbackHandler, cacheInfo);
            }
        });
    }

    private void download(String url, Handler handler, CacheItem cacheInfo) {
        // The ETag is sent only when the data file is on disk; without it the server must answer
        // in full.
        String etag = cacheInfo != null && cacheInfo.isLocal() ? cacheInfo.getEtag() : null;
        HttpFetcher.Response response;
        try {
            // Plain GET options with no redirect callback; the cache is handled here, not in
            // request.
            response = HttpFetcher.request(url, new HttpConnectionOptions(), etag, null, null);
        } catch (final Exception e) {
            // The interrupt flag tells a cancel from a failure, as both end in an exception.
            final boolean canceled = Thread.currentThread().isInterrupted();
            run(handler, new Runnable() {
                @Override
                public void run() {
                    if (canceled) {
                        callback.onCanceled();
                    } else {
                        callback.onFailure(e);
                    }
                }
            });
            return;
        }
        if (response.status == HttpURLConnection.HTTP_NOT_MODIFIED) {
            // The copy is read again; it is null if it was removed after the check above.
            if (etag != null) {
                deliver(handler, LocalCache.getCachedFile(url), response, true, false);
            } else {
                deliverNotModified(handler, response);
            }
            return;
        }
        boolean badStatus = response.status >= 400;
        // Error answers are never kept; a good one is kept only for a url already kept or pinned.
        if (!badStatus && cacheInfo != null && (cacheInfo.isLocal() || cacheInfo.isPinned())) {
            // Kept under the requested url, not a redirect target.
            LocalCache.putCacheItem(url, response.body, response.headers.get("ETag"), null);
        }
        deliver(handler, response.body, response, false, badStatus);
    }

    private void deliver(Handler handler, final byte[] data, final HttpFetcher.Response response, final boolean notModified, final boolean badStatus) {
        run(handler, new Runnable() {
            @Override
            public void run() {
                callback.onResponse(data, response.status, response.headers, notModified, badStatus);
            }
        });
    }

    private void deliverNotModified(Handler handler, final HttpFetcher.Response response) {
        run(handler, new Runnable() {
            @Override
            public void run() {
                callback.onNotModified(null, response.headers);
            }
        });
    }

    private static void run(Handler handler, Runnable runnable) {
        // With no handler, the callback runs on the download thread.
        if (handler != null) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }
}
