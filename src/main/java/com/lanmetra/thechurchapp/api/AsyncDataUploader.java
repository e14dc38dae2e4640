package com.lanmetra.thechurchapp.api;

import android.util.Log;

import com.lanmetra.thechurchapp.auth.AuthProvider;
import com.lanmetra.thechurchapp.dataObjects.MetricData;
import com.lanmetra.thechurchapp.dataObjects.MetricsRequestData;
import com.lanmetra.util.NetworkUtil;
import com.lanmetra.util.ServiceLocator;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.http.HttpCallback;
import com.lanmetra.util.http.HttpConnectionOptions;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends data to the server in the background: metrics, gathered per metrics URL into one JSON
 * post ({@link MetricsRequestData}), and queued requests such as deletes. What fails stays queued
 * for the next transmit.
 */
public class AsyncDataUploader {

    private static final String TAG = "AsyncDataUploader";

    /** A request to send: method to the feed source, with the auth of the provider. */
    public static class UploadItem {
        public String authProviderId;
        public String feedSource;
        public String method;
        public String itemId;
        /** Set by callers that transmit the queue right after queueing the item. */
        public boolean transmitNow;

        /** The metrics of a metrics item (itemId MetricsRequestData.QUEUE_ID). */
        MetricsRequestData metrics;
    }

    private static AsyncDataUploader instance;

    /**
     * Only touched while holding this object's monitor.
     */
    private final List<UploadItem> queue = new ArrayList<UploadItem>();

    /**
     * Synchronized so two threads can't create two uploaders with two queues.
     */
    public static synchronized AsyncDataUploader getInstance() {
        if (instance == null) {
            instance = new AsyncDataUploader();
        }
        return instance;
    }

    public synchronized void queueItem(UploadItem item) {
        if (item != null) queue.add(item);
    }

    /**
     * Adds the metric to the post waiting for its URL.
     *
     * @return false when the metric or the URL is missing
     */
    public synchronized boolean queueMetric(MetricData metric, String metricsUrl) {
        // An empty or null URL is refused like a null metric.
        if (metric == null || !StringUtils.isNotEmpty(metricsUrl)) return false;
        UploadItem item = null;
        for (UploadItem queued : queue) {
            // Metrics for one URL gather into the first queued post for it, e.g. three metrics for
            // one URL make one post with three.
            if (queued.metrics != null && metricsUrl.equals(queued.feedSource)) {
                item = queued;
                break;
            }
        }
        if (item == null) {
            item = new UploadItem();
            item.itemId = MetricsRequestData.QUEUE_ID;
            item.feedSource = metricsUrl;
            item.method = "POST";
            item.metrics = new MetricsRequestData();
            queue.add(item);
        }
        item.metrics.addMetric(metric);
        return true;
    }

    /** Queues the metric and sends what is queued for now. */
    public boolean uploadMetric(MetricData metric, String metricsUrl) {
        boolean queued = queueMetric(metric, metricsUrl);
        // Nothing is sent when the metric was refused.
        if (queued) transmitQueuedItems();
        return queued;
    }

    /** Sends every queued item; each one that fails goes back in the queue. */
    public static void transmitQueuedItems() {
        AsyncDataUploader uploader = getInstance();
        List<UploadItem> items;
        // Takes the items and empties the queue under the lock, then sends outside it; an item
        // requeued during the sends waits for the next transmit.
        synchronized (uploader) {
            items = new ArrayList<UploadItem>(uploader.queue);
            uploader.queue.clear();
        }
        for (UploadItem item : items) {
            uploader.transmit(item);
        }
    }

    private void transmit(final UploadItem item) {
        HttpConnectionOptions options = new HttpConnectionOptions();
        // Never served from the cache, so each send reaches the server.
        options.useCache = false;
        options.method = item.method;
        // Only a metrics item has a body; others send the method alone.
        if (item.metrics != null) {
            options.contentType = "application/json";
            options.body = item.metrics.toJson().getBytes(StandardCharsets.UTF_8);
        }
        AuthProvider provider = ServiceLocator.instance.getCoreComponent().getServices().getAuthManager().getProvider(item.authProviderId);
        // An unknown or null provider id leaves the request without auth headers; a provider with
        // no token also adds none.
        if (provider != null) {
            options.authHeaders = provider.getAuthHeaders();
        }
        ServiceLocator.createHttpFetcher(new HttpCallback() {
            @Override
            public void onResponse(byte[] data, int status, Map<String, String> headers, boolean fromCache, boolean isExpired) {
                // Only an HTTP error status requeues; a success drops the item for good.
                if (NetworkUtil.isHttpError(status)) {
                    Log.w(TAG, item.method + " " + item.feedSource + " answered " + status);
                    requeue(item);
                }
            }

            @Override
            public void onError(Exception exception) {
                Log.w(TAG, item.method + " " + item.feedSource + " failed: " + exception);
                requeue(item);
            }
        }).fetch(item.feedSource, null, options);
    }

    private synchronized void requeue(UploadItem item) {
        if (item.metrics == null) {
            // Items other than metrics go to the back, behind anything queued since.
            queue.add(item);
            return;
        }
        // a later metric for the same URL may have started a new post: this one goes in front
        queue.add(0, item);
    }
}
