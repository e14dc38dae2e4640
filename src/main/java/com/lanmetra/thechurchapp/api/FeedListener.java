package com.lanmetra.thechurchapp.api;

import java.util.Map;

/**
 * Callback interface for notifying when data has been downloaded.
 */
public interface FeedListener {
	/**
	 * isExpired: the data may be out of date, and a fresh copy follows.
	 */
	void FeedLoaded(String data, int status, Map<String, String> headers, boolean isExpired);
    void FeedNotModified(String data, Map<String, String> headers);
	/**
	 * Also called directly when a feed URL is empty or a cached feed is missing.
	 */
	void FeedLoadError(Exception ex);
}
