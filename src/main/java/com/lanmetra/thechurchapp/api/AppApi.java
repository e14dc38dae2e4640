package com.lanmetra.thechurchapp.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanmetra.thechurchapp.ReactPlatformBridge;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.handlers.app.AppHandler;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ConnectivityUtil;
import com.lanmetra.util.NetworkUtil;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.ServiceLocator;
import com.lanmetra.util.ActivityNavigator;
import com.lanmetra.util.TimeFormatUtil;
import com.lanmetra.util.cache.LocalCache;

import com.lanmetra.util.http.HttpConnectionOptions;
import com.lanmetra.util.http.HttpCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Fetches feeds and builds the app's service URLs.
 */
public class AppApi {
	/**
	 * Lazily created and not synchronized, so concurrent first calls to getInstance can build two
	 * instances.
	 */
	private static AppApi instance;

	private AppApi() {
		// The shared static format is set to the device time zone each time an instance is built.
		dateFormat.setTimeZone(TimeZone.getDefault());

		Log.d("AppApi", "android.os.Build.DEVICE: " + android.os.Build.DEVICE);
		Log.d("AppApi", "android.os.Build.MANUFACTURER: " + android.os.Build.MANUFACTURER);
		Log.d("AppApi", "android.os.Build.MODEL: " + android.os.Build.MODEL);
		Log.d("AppApi", "android.os.Build.PRODUCT: " + getProductName());
		Log.d("AppApi", "android.os.Build.BRAND: " + android.os.Build.BRAND);
		Log.d("AppApi", "android.os.Build.DISPLAY: " + android.os.Build.DISPLAY);
		Log.d("AppApi", "android.os.Build.VERSION.RELEASE: " + Build.VERSION.RELEASE);
	}

    public static void setDefaultAppKey(AppHandler app) {
        String defaultAppKey = null;
        if (app != null) {
            defaultAppKey = app.appKey;
        }
        saveDefaultAppKey(defaultAppKey);
    }

    public static void saveDefaultAppKey(String appKey) {
        SharedPreferences prefs = TheChurchApp.getDefaultPreferences();
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("defaultAppKey", appKey);
        prefsEditor.commit();
    }

    /**
	 * Responsible for notifying listener when feed has been loaded.
	 * This enables to make private certain methods.
	 */
	static void notifyFeedLoaded(AppApi api, String data, int status, Map headers, FeedListener listener, boolean isExpired) {
		api.onFeedDownloaded(data, status, headers, listener, isExpired);
	}

	/**
	 * Responsible for notifying listener when fetching feed fails.
	 * This enables to make private certain methods.
	 */
	static void notifyFeedError(AppApi api, Exception ex, String url, String key, String appKey, FeedListener listener) {
		api.onFeedFailed(ex, url, key, appKey, listener);
	}

	static void notifyFeedNotModified(AppApi api, String data, Map headers, FeedListener listener) {
		api.onFeedNotModified(data, headers, listener);
	}

	private void onFeedDownloaded(String data, int status, Map headers, FeedListener listener, boolean isExpired) {
		Log.d("AppApi", "Downloaded feed: \n" + data);

		listener.FeedLoaded(data, status, headers, isExpired);
	}

	private void onFeedFailed(Exception ex, String url, String key, String appKey, FeedListener listener) {
		Log.d("AppApi", "Failed to download feed: " + url + " ERROR: " + ex.toString());

		// Connection, certificate and cleartext failures are matched by message text and reported
		// to the common module; all errors still reach the listener.
		if (ex.getMessage() != null && (ex.getMessage().contains("Failed to connect") || 
			ex.getMessage().contains("Chain validation failed") || 
			ex.getMessage().contains("Cleartext HTTP traffic"))) {
			Bundle bundle = new Bundle();
			bundle.putString("name", "sentry");
			String stringToSend = String.format("SSL error: %s for %s", ex.getMessage(), url);
			bundle.putString("error", stringToSend);
			// The key of the app the feed was asked for, even if another app is current by now.
			bundle.putString("appKey", appKey);
			ReactPlatformBridge.dispatchCommonModuleCommand(bundle);
		}

		listener.FeedLoadError(ex);
	}

	private void onFeedNotModified(String data, Map headers, FeedListener listener) {
		listener.FeedNotModified(data, headers);
	}

	/**
	 * Date format used to represent service dates.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

	/**
	 * Pair contains <param,value>
	 * @param params
	 */
	public static void addAppInfo(List params) {
		ApplicationInstance current = ApplicationInstance.getCurrentInstance();
		String currentAppKey = current.getAppKey();

		params.add(Pair.create("app build version", Build.VERSION.RELEASE));
		params.add(Pair.create("app release version", "6.15.1"));
		params.add(Pair.create("app key", ApiConfig.ROOT_APP_KEY));

		// The current key is listed separately only when it differs from the built-in key; throws
		// if the current instance has no key.
		if (! currentAppKey.equals(ApiConfig.ROOT_APP_KEY)) {
			params.add(Pair.create("current app key", currentAppKey));
		}

		HashMap<String, String> constants = current.getConstants();
		if (constants.containsKey("push_token_url")) {
			params.add(Pair.create("push_token_url", constants.get("push_token_url")));
		}
	}

	private String encode(String str) {
		String ret = str;
		try {
			// On an unsupported encoding the unencoded input is returned.
			ret = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return ret;
	}
	
	public static ArrayList getDebugInfo() {
		// create a list to hold the debugging information
		ArrayList<Pair<String,String>> debugInfo = new ArrayList<Pair<String,String>>();
   	 	
   	 	// query the application for the current user and app
   	 	NetworkUtil.addCommonParams(debugInfo);
   	 	addAppInfo(debugInfo);
		TheChurchApp.addAnalyticsPairs(debugInfo);
		
		// get the cached data
		LocalCache.debugAppendCacheData(debugInfo);
		
		return debugInfo;
	}
	
	public static String getDebugInfoString() {
		
		ArrayList<Pair<String,String>> debugData = AppApi.getDebugInfo();
		
		StringBuilder builder = new StringBuilder();
		
		// add all data to the string builder
		for (Pair<String,String> pair : debugData) {
		    builder.append(pair.first);
		    builder.append(',');
		    builder.append(pair.second);
		    // Each pair becomes "name,value" ended by a carriage return, which getFeedbackUrl
		    // turns into commas.
		    builder.append('\r');
		}
		
		return builder.toString();
	}

	/**
	 * Resolves the appKey based on the screenshot app key and the stored defaultAppKey.
	 * Uses the screenshot app key if it is set and differs from the base app key;
	 * otherwise, returns the stored defaultAppKey or an empty string.
	 * @return The appKey that should be used when bootstrapping the app.
	 */
	public static String resolveAppKey() {
        String screenshotAppKey = getScreenshotAppKey();
		// A screenshot key equal to the built-in key is ignored, and an empty string is returned
		// when no default key is stored.
		if (screenshotAppKey == null || screenshotAppKey.equals(ApiConfig.ROOT_APP_KEY)) {
            return TheChurchApp.getDefaultPreferences().getString("defaultAppKey", "");
        }
        return screenshotAppKey;
	}

	public static String getFeedbackUrl() {
		
		String reportData = AppApi.getDebugInfoString();
		// Slashes are stripped before encoding so report values do not add path segments to the
		// form URL.
		reportData = reportData.replaceAll("/", "");
		reportData = reportData.replaceAll("\r", ",");
		
		reportData = NetworkUtil.urlEncode(reportData);

		String url = String.format("https://forms.example/forms/feedback/def/field139=%s", reportData);
		
		return url;
	}

	/**
	 * Initializes and returns the AppApi singleton
	 * @return An AppApi instance
	 */
	public static AppApi getInstance() {
		if (instance == null) {
            instance = new AppApi();
		}
		
		return instance;
	}
	
	private String getOfflineSetupFile() {
        // Both path parts are empty, so the checked path is always "/".
        String targetFile = String.format("%s/%s", "", "");
        Log.d("AppApi", "Checking to see if offline setup file exists: " + targetFile);
        if (ConnectivityUtil.fileExists(targetFile)) {
            return targetFile;
        }

		return null;
	}
	
	private String getOfflineFile(String filename) {
		String targetFile = String.format("%s/%s", "", filename);
		if (ConnectivityUtil.fileExists(targetFile)) {
			return targetFile;
		}
		
		return null;
	}
	
	private String getProductName() {
		String productName = Build.PRODUCT;
		
		// Spaces in the product name are replaced with underscores.
		productName = productName.replaceAll(" ", "_");
		
		return productName;
	}

	/**
	 * Get screenshot app key stored in preferences.
	 * @return screenshot app key or null
	 */
	public static String getScreenshotAppKey() {
		return TheChurchApp.getDefaultPreferences().getString("SCREENSHOT_APP_KEY", null);
	}

	private String getTrackingParams() {
		String userId = ActivityNavigator.getUserId();
		String suiid = ActivityNavigator.getSuiid();
		if (userId != null) {
			// The user id is included only when known; suiid is always sent, even when null.
			return String.format("uid=%s&suiid=%s", userId, suiid);
		} else {
			return String.format("suiid=%s", suiid);
		}
	}

	/**
	 * The app key stored by saveDefaultAppKey, or null.
	 */
	public static String getDefaultAppKey() {
		return TheChurchApp.getDefaultPreferences().getString("defaultAppKey", null);
	}

	public static Boolean getDefaultFlag() {
		return Boolean.FALSE;
	}

	public static boolean isCurrentAppKey(AppHandler appMetadata) {
		String defaultAppKey = AppApi.resolveAppKey();
		// Comparison ignores case, and an empty resolved key never matches.
		boolean ret = appMetadata != null && appMetadata.appKey != null && StringUtils.isNotEmpty(defaultAppKey) && appMetadata.appKey.equalsIgnoreCase(defaultAppKey);
		return ret;
	}

	/**
	 * Convenience method that fetches a feed with caching enabled.
	 * @param url The url to download
	 * @param listener Object implementing the FeedListener interface.
	 */
	public void fetchFeed(final String url, final String key, final FeedListener listener) {
        HttpConnectionOptions options = new HttpConnectionOptions();
        options.useCache = true;
        fetchFeedWithOptions(url, key, listener, options);
	}

	/**
	 * Fetches a feed with the given options and reports the result to the listener.
	 * @param url The URL to download
	 * @param key The cache key for the feed
	 * @param listener Object implementing the FeedListener interface.
	 * @param options Options for changing behavior.
	 */
	public void fetchFeedWithOptions(final String url, final String key, final FeedListener listener, final HttpConnectionOptions options) {
		ApplicationInstance current = ApplicationInstance.getCurrentInstance();
		String appKey = current.appKey;
		if (url == null || url.equals("")) {
			// The listener is told synchronously instead of starting a request.
			onFeedFailed(new Exception("Feed URL cannot be empty!"), url, key, appKey, listener);
			return;
		}
	    options.cacheKey = key;
        Log.d("AppApi", "Making API feed call: " + url);
		HttpCallback callback = new HttpCallback() {
			@Override
			public void onResponse(byte[] data, int statusCode, Map headers, boolean isEtagResponse, boolean isExpired) {
				final String text = (data != null ? new String(data) : null);
				notifyFeedLoaded(AppApi.this, text, statusCode, headers, listener, isExpired);
			}
			@Override
			public void onError(Exception ex) {
				notifyFeedError(AppApi.this, ex, url, key, appKey, listener);
			}
			@Override
			public void onNotModified(byte[] data, Map headers) {
				String content = (data != null) ? new String(data) : null;
				notifyFeedNotModified(AppApi.this, content, headers, listener);
			}
		};
        ServiceLocator.createHttpFetcher(callback).fetch(url, null, options);
	}

	/**
	 * Returns the full callback URL path for email registration
	 * @return String
	 */
	public String getCallbackUrl() {

		String callbackUrl = ApplicationInstance.getCurrentInstance().getConstants().get("callback_url");

		// Without a configured callback URL, one is built from the resolved key, or the current
		// instance's key if that is empty.
		if (!StringUtils.isNotEmpty(callbackUrl)) {
			String defaultAppKey = resolveAppKey();
			if (!StringUtils.isNotEmpty(defaultAppKey)) {
				defaultAppKey = ApplicationInstance.getCurrentInstance().appKey;
			}

			callbackUrl = String.format("https://t.example/callback/%s/", defaultAppKey);
		}

		return callbackUrl;
	}

	/**
	 * Returns the full wrapper URL path, or the relative path if no wrapper URL is configured.
	 * @param relativePath The full relative path to get the wrapper for.
	 * @param surfaceItemId The surface item id that this wrapper was pulled for to be used as an analytics context.
	 * @return String
	 */
	public String getWrapperUrl(String relativePath, String surfaceItemId) {
		// A local offline copy of the page takes precedence over the remote wrapper.
		String wrapperUrl = getOfflineFile(relativePath);

		if (wrapperUrl == null) {
			String root = ApplicationInstance.getCurrentInstance().getConstants().get("wrapper_url");
			// With no wrapper root configured, the relative path is returned as is.
			if (root == null) {
				return relativePath;
			}
			wrapperUrl = String.format("%s?destination=%s&device=%s&v=android_tca_%s&%s&appkey=%s&key=%s_%s&os_v=%s&handler=%s",
					root,
					encode(relativePath),
					getProductName(),
					"6.15.1",
					getTrackingParams(),
					ApiConfig.ROOT_APP_KEY,
					"YOUR_APP_SECRET",
					ApiConfig.ROOT_APP_KEY,
					Build.VERSION.RELEASE,
					encode(surfaceItemId));
		}
		
		return wrapperUrl;
	}

	/**
	 * Returns the full settings URL path
	 * @return String
	 */
	public String getSettingsUrl() {
        return ApplicationInstance.getCurrentInstance().getConstants().get("settings_url");
	}

	public String getAnalyticsUrl(String appKey) {
        String analyticsUrl = getOfflineSetupFile();
		String analyticsTemplate = ServiceLocator.analyticsProvider.getAnalyticsTemplate();
        // An offline setup file replaces the template and never gets the screenshot flag.
        if (analyticsUrl == null && analyticsTemplate != null) {
            analyticsUrl = analyticsTemplate.replace("{app_key}", appKey);
            if (AppApi.getScreenshotAppKey() != null) {
                // disable analytics from writing if we are taking app
                // screenshots
                analyticsUrl = String.format("%s?analytics=0", analyticsUrl);
            }
        }

		return analyticsUrl;
	}

	/**
	 * Swaps out the current application instance for another instance by app key.
	 * @param appKey The app key to make the default instance.
	 * @param listener Object implementing the AppLoadListener interface.
	 */
	public void switchAppKey(Context c, final String appKey, final AppLoadListener listener) {
		// An empty key is ignored without notifying the listener.
		if (StringUtils.isEmpty(appKey)) {
			Log.d("AppApi", "App Key Missing");
			return;
		}

        ApplicationInstance current = ApplicationInstance.getCurrentInstance();
        final String prevAppKey = current.appKey;

		// Create an instance for the new appKey
		final ApplicationInstance instance = ApplicationInstance.getInstance(appKey);
		
		// Set the new instance as the current
		ApplicationInstance.setCurrentInstance(instance);
		
		// broadcast the change to any listeners
		if (prevAppKey != null && ! TimeFormatUtil.equalsNullable(prevAppKey, instance.appKey) && ! TimeFormatUtil.equalsNullable(prevAppKey, ApiConfig.ROOT_APP_KEY) && ! TimeFormatUtil.equalsNullable(instance.appKey, ApiConfig.ROOT_APP_KEY)) {
			Intent intent = new Intent("ActiveAppKeyChanged");
			intent.putExtra("prevAppKey", prevAppKey);
			LocalBroadcastManager.getInstance(TheChurchApp.getAppContext()).sendBroadcast(intent);
		}

		// Load app data for the new instance
		instance.load(c, listener);
	}
	
	/**
	 * Convenience method for loading feed by file instead of URL.
	 * @param feedUrl The URL to download
	 * @param feedFile The local file that contains the file contents.
	 * @param listener Object implementing the FeedListener interface.
	 */
	public void loadCachedFeed(String feedUrl, String feedFile, FeedListener listener) {
		
		byte[] bytes = null;
		// A null URL skips the cache lookup and is reported as a missing "key"; feedFile is never
		// read.
		if (feedUrl != null) {
			bytes = LocalCache.getCachedFile(feedUrl);
		}
		if (bytes != null) {
			final String text = new String(bytes);
			// A status of -1 with null headers marks data that came from the cache.
			onFeedDownloaded(text, -1, null, listener, false);
		} else {
			String missing = (feedUrl == null) ? "key" : "file";
			String errMsg = String.format("Feed cache %s should not be empty!", missing);
			listener.FeedLoadError(new Exception(errMsg));
		}
	}
}
