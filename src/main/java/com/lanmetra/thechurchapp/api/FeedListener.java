package com.lanmetra.thechurchapp.api;

import java.util.Map;

/**
 * Callback interface for notifying when data has been downloaded.
 */
public interface FeedListener {
	/**
	 * isExpired is filled from the fetcher's ETag-response flag by AppApi, not its expiry flag.
	 */
	void FeedLoaded(String data, int status, Map<String, String> headers, boolean isExpired);
    void FeedNotModified(String _feedUrl, Map<String, String> headers);
	/**
	 * Also called directly when a feed URL is empty or a cached feed is missing.
	 */
	void FeedLoadError(Exception ex);
}
