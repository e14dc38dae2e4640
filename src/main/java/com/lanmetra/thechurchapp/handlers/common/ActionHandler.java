/*
 * Models a screen action whose content comes from a feed: static factories build a handler from
 * JSON or a deep link, and Gson then fills that same instance in place. loadData asks AppApi for
 * the content by cache key or URL, and AppApi reports back through the FeedListener callbacks,
 * which parse XML or JSON into the handler and move dataState. dataState is the shared gate:
 * loadData only issues a request when the state is not already downloading, complete or
 * refreshing. An auth error response leads to handleAuthErrorResponse and then authenticate. The
 * provider's local broadcast comes back through onReceiveAuthEvent, which resets the state and
 * calls loadData again.
 */
package com.lanmetra.thechurchapp.handlers.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;
import android.util.Log;

import androidx.databinding.BaseObservable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.ReactPlatformBridge;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.api.FeedListener;
import com.lanmetra.thechurchapp.api.Parser;
import com.lanmetra.thechurchapp.api.AppApi;
import com.lanmetra.thechurchapp.auth.AuthProvider;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.Analytics;
import com.lanmetra.util.TimeFormatUtil;
import com.lanmetra.util.ConnectivityUtil;
import com.lanmetra.util.NetworkUtil;
import com.lanmetra.util.ServiceLocator;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.http.HttpConnectionOptions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends BaseObservable so that FeedLoaded can call notifyChange and bound views refresh after
 * every load attempt that reaches parsing.
 */
public abstract class ActionHandler extends BaseObservable implements FeedListener {

    public final static String JSON_KEY_CONTENTURL = "contentUrl";
    public final static String JSON_KEY_HANDLER = "handler";
    public final static String JSON_KEY_ID = "id";
    public final static String JSON_KEY_URL = "url";
    public final static String TAG = "ActionHandler";
    private final static String JSON_KEY_TYPE = "type";
    private final static String JSON_VALUE_CONTENT = "content";
    /**
     * In FeedLoaded, an HTTP error body of this many characters or fewer counts as no content. For
     * example, a 404 with body "{}" (2 chars) fails the load, while a 404 with a 6-char body is
     * still parsed.
     */
    public final static int MIN_RESPONSE_CONTENT_LENGTH = 5;
    @Expose
    public String command = null;
    @Expose
    public boolean enableCache = true;
    @SerializedName("id")
    @Expose
    public String identifier;
    @Expose
    public JsonElement initData;
    @Expose
    public String source;
    @SerializedName("assetKey")
    @Expose
    public String feedCacheKey;
    /**
     * Set to true when authenticate is started and cleared when a FINISHED auth event for this
     * handler's provider arrives.
     */
    public boolean isValidatingAuth;
    @SerializedName("url")
    @Expose
    protected Uri feedUri = null;
    @SerializedName("handler")
    @Expose
    protected String handlerName;
    @Expose
    public HashMap<String,String> headers;
    // auth
    @Expose
    public String authProviderId;
    /**
     * Together with hasAttemptedAuthRefresh, this limits auth retries. The first attempt made with
     * a stored token only sets the refresh flag, and the next attempt sets this one, after which
     * authentication is skipped.
     */
    public boolean hasAttemptedAuthLogin;
    public boolean hasAttemptedAuthRefresh;
    @Expose
    public List<String> authProviderIds;
    // state
    public ActionHandler.DataState dataState;
    @Expose
    public JsonElement errors;


    /**
     * Gson is given this instance through an InstanceCreator, so these defaults hold for any key
     * that the JSON does not supply.
     */
    public ActionHandler() {
        headers = null;
        dataState = ActionHandler.DataState.NOT_LOADED;
        errors = null;
        hasAttemptedAuthLogin = false;
        hasAttemptedAuthRefresh = false;
        isValidatingAuth = false;
    }


    // JSON parsing


    public static ActionHandler CreateHandler(JsonObject jsonObject) {
        if (jsonObject == null) return null;
        // Only the type value "content" selects ContentHandler; a missing or any other type falls
        // through to NavigationHandler.
        String type = StringUtils.getString(jsonObject, JSON_KEY_TYPE);
        if (JSON_VALUE_CONTENT.equals(type)) {
            return ContentHandler.CreateHandler(jsonObject);
        } else {
            return NavigationHandler.CreateHandler(jsonObject);
        }
    }

    /**
     * Expects a JSON array of handler objects. Bad JSON or a non-object item ends the parse in the
     * catch and yields null. An exception thrown after a handler was found still returns that
     * handler.
     */
    public static ActionHandler CreateHandler(String json) {
        ActionHandler handler = null;
        try {
            JsonArray items = new JsonParser().parse(json).getAsJsonArray();
            JsonObject item = null;
            // the first item that yields a handler wins
            for (int i = 0; i < items.size() && handler == null; i++) {
                // The item is kept outside the loop so the object that produced the handler is the
                // one parsed in full below.
                item = items.get(i).getAsJsonObject();
                handler = CreateHandler(item);
            }
            if (handler != null) {
                // keep the handler name picked by CreateHandler across the full parse
                String handlerName = handler.getHandlerName();
                // The result of fromJson is ignored: the InstanceCreator from createGsonBuilder
                // returns this handler, so the fields are written into it directly. The name was
                // saved first because the JSON "handler" key would overwrite it.
                handler.createGsonBuilder()
                        .registerTypeAdapterFactory(BaseHandlerTypeAdapter.FACTORY)
                        .create()
                        .fromJson(item, handler.getClass());
                handler.setHandlerName(handlerName);
            }
        } catch (Exception e) {
            // unparsable json yields no handler
        }
        return handler;
    }


    public enum FeedError {
        AUTH_FAILED, DISABLED, EMPTY, NONE
    }

    /**
     * loadData skips a request in DOWNLOADING, DOWNLOAD_COMPLETE and REFRESHING. INVALIDATED is
     * the one state that makes the next request bypass the cache.
     */
    public enum DataState {
        NOT_LOADED, DOWNLOADING, DOWNLOAD_COMPLETE, DOWNLOAD_FAILED, INVALIDATED, REFRESHING
    }


    /**
     * This picks the right handler based on the deep link passed.
     */
    public static ActionHandler createSapActionItem(Uri deepLink) {
        ActionHandler handler = null;
        // The first path segment is URL-safe Base64 of a single handler object. After decoding it
        // is wrapped as an array, so {"handler":"x"} becomes [{"handler":"x"}] for
        // CreateHandler(String).
        if (NetworkUtil.isSapUri(deepLink) || NetworkUtil.isLanmetraUri(deepLink)) {
            String shareId = null;
            List<String> pathList = deepLink.getPathSegments();
            if (pathList != null && pathList.size() > 0) {
                String encodedShareId = pathList.get(0);
                try {
                    byte[] bytes = Base64.decode(encodedShareId, Base64.URL_SAFE);
                    shareId = new String(bytes);
                } catch (Exception e) {
                    // A decode failure is reported through the React bridge as a "sentry" command
                    // carrying the app key. shareId stays null, so the method returns null just
                    // below.
                    String errorMessage = String.format("error: %s when attempting to parse encoded action for deep link: %s", e.getMessage(), deepLink);
                    Bundle data = new Bundle();
                    data.putString("name", "sentry");
                    data.putString("error", errorMessage);
                    data.putString("appKey", ApplicationInstance.getCurrentInstance().appKey);
                    ReactPlatformBridge.dispatchCommonModuleCommand(data);
                }
            }
            if (!StringUtils.isNotEmpty(shareId)) {
                return null;
            }
            shareId = String.format("[%s]", shareId);
            try {
                handler = ActionHandler.CreateHandler(shareId);
            } catch (Exception e) {
                String errorMessage = String.format("error: %s when attempting to create handler for deep link: %s", e.getMessage(), deepLink);
                Bundle data = new Bundle();
                data.putString("name", "sentry");
                data.putString("error", errorMessage);
                data.putString("appKey", ApplicationInstance.getCurrentInstance().appKey);
                ReactPlatformBridge.dispatchCommonModuleCommand(data);
            }
        }
        // Only navigation handlers can come from a deep link; a content handler decoded from the
        // link is dropped and null is returned.
        if (handler != null && handler instanceof NavigationHandler) {
            return handler;
        } else {
            return null;
        }
    }


    /**
     * Hook run after every successful parse in FeedLoaded, after dataState has already been
     * updated.
     */
    protected void onParseCompleted () {

    }

    /**
     * Subclasses return false to stop registerAuthReceiver and unregisterAuthReceiver from
     * touching the local broadcast receiver.
     */
    public boolean usesNativeAuthListeners () {
        return true;
    }


    // local


    private BroadcastReceiver AUTH_PROVIDER_RECEIVER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Receives local broadcasts with action "authProviderEvent", and only while
            // registerAuthReceiver has registered it.
            onReceiveAuthEvent(intent);
        }
    };

    @Override
    public void FeedLoadError(Exception exception) {

        if (exception != null) {
            exception.printStackTrace();
            Log.e(TAG, "Feed Load Error: " + exception.toString());
        }

        // Analytics are sent only when a subclass turns shouldLogFeedLoadError on.
        if (shouldLogFeedLoadError()) {
            HashMap<String, Object> params = getParamsForLogEvent();
            params.put("error_description", exception != null ? exception.getLocalizedMessage() : "");
            Analytics.instance.logEvent("feed_load_error", params);
        }

        // A failure while showing expired data keeps that data by marking the load complete
        // instead of failed.
        if (dataState == DataState.REFRESHING) {
            dataState = DataState.DOWNLOAD_COMPLETE;
        } else {
            loadDataFailed(FeedError.NONE);
        }
    }

    /**
     * Called by AppApi with the response. Auth errors start re-authentication; short error bodies
     * fail the load; anything else is parsed as XML or JSON into this handler. Then dataState is
     * set and observers are notified.
     */
    @Override
    public void FeedLoaded(String content, int statusCode, Map<String, String> headers, boolean isExpired) {

        // Re-authentication starts for every auth error, even when the body is then parsed below.
        if (NetworkUtil.isAuthError(statusCode) ) {
            handleAuthErrorResponse(headers);
        }

        if (NetworkUtil.isHttpError(statusCode) && shouldLogFeedLoadError()) {
            HashMap<String, Object> params = getParamsForLogEvent();
            params.put("error_description", content != null ? content : "");
            params.put("status_code", statusCode);
            Analytics.instance.logEvent("feed_load_error", params);
        }

        // http errors (4xx, 5xx, etc.) with a missing or very short response fail the load
        if (NetworkUtil.isHttpError(statusCode) && (content == null || content.length() <= MIN_RESPONSE_CONTENT_LENGTH)) {
            FeedError error = (NetworkUtil.isAuthError(statusCode)) ? FeedError.AUTH_FAILED : FeedError.NONE;
            // During a refresh, non-auth HTTP errors keep the current data, but an auth failure
            // still goes to loadDataFailed.
            if (dataState == DataState.REFRESHING && error != FeedError.AUTH_FAILED) {
                dataState = DataState.DOWNLOAD_COMPLETE;
            } else {
                loadDataFailed(error);
            }
            return;
        }
        boolean didLoad = false;
        Exception e = null;
        try {
            // The base getParser returns null, so XML content with no parser leaves didLoad false
            // and ends in FeedLoadError.
            if (StringUtils.isXml(content)) {
                Parser parser = getParser();
                if (parser != null) {
                    // Errors from the previous load are cleared before each parse so they don't
                    // carry over into the new result.
                    clearData();
                    parser.parse(content, this);
                    didLoad = true;
                }
            } else {
                clearData();
                didLoad = parseJson(content);
            }
        } catch (Exception exception) {
            e = exception;
        }
        if (didLoad) {
            // An expired result (a kept copy, shown while the network one comes) leaves the state
            // at REFRESHING, which hasData() still counts as loaded.
            dataState = (isExpired) ? ActionHandler.DataState.REFRESHING : ActionHandler.DataState.DOWNLOAD_COMPLETE;
            onParseCompleted();
        } else {
            // When nothing threw but no parser was found, a blank Exception is passed so
            // FeedLoadError still logs and fails the load.
            FeedLoadError((e != null) ? e : new Exception());
        }
        // Reached on every path after the early return, including failures, so views bound to this
        // handler always rebind.
        notifyChange();
    }

    @Override
    public void FeedNotModified(String data, Map<String, String> headers) {
        // The server reports no change, so the data already held is kept as complete; the data and
        // headers arguments are not read.
        dataState = DataState.DOWNLOAD_COMPLETE;
    }

    public void destroy () {}

    // util

    /**
     * This is used for logging analytics errors,
     * override to set to true if you want to log load errors
     */
    protected boolean shouldLogFeedLoadError() {
        return false;
    }

    /**
     * Builds the analytics parameters from the handler name (or "") and the feed URL, plus the
     * current connectivity flag.
     */
    protected HashMap<String, Object> getParamsForLogEvent() {
        final ActionHandler handler = this;
        return new HashMap<String, Object>() {{
            put("event_type", (handler.handlerName != null) ? handler.handlerName : "");
            put("url", (getFeedSource() != null) ? getFeedSource() : "");
            put("has_internet_connection", ConnectivityUtil.isConnected());
        }};
    }

    public Parser getParser() {
        return null;
    }

    /**
     * Fills this instance in place, because createGsonBuilder makes Gson reuse this object. It
     * returns true whenever no exception is thrown; FeedLoaded catches any parse exception.
     */
    public boolean parseJson(String content) {
        createGsonBuilder()
                .registerTypeAdapterFactory(BaseHandlerTypeAdapter.FACTORY)
                .create()
                .fromJson(content, this.getClass());
        return true;
    }

    /**
     * Same parse, but a Gson exception is logged at debug level and turned into false instead of
     * propagating.
     */
    public boolean safeParseJson(String content) {
        try {
            parseJson(content);
            return true;
        } catch (Exception e) {
            Log.d(TAG, "Unable to parse json: " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Handlers of the same class and request are equal, so a deep-linked handler matches its tab.
     * feedCacheKey is compared twice.
     */
    @Override
    public boolean equals(Object item) {
        return item instanceof ActionHandler && equals((ActionHandler) item);
    }

    @Override
    public int hashCode() {
        // Hashes only class, handler name and request source. All three are also compared in
        // equals, so handlers that are equal get the same hash.
        return java.util.Objects.hash(getClass(), getHandlerName(), getRequestSource());
    }

    public boolean equals(ActionHandler item) {
        // Compares the class and the fields that identify the request. Load state such as
        // dataState, errors, headers and the auth flags plays no part.
        return item != null &&
                getClass().equals(item.getClass()) &&
                enableCache == item.enableCache &&
                TimeFormatUtil.equalsNullable(authProviderId, item.authProviderId) &&
                TimeFormatUtil.equalsNullable(command, item.command) &&
                TimeFormatUtil.equalsNullable(identifier, item.identifier) &&
                TimeFormatUtil.equalsNullable(feedCacheKey, item.feedCacheKey) &&
                TimeFormatUtil.equalsNullable(getHandlerName(), item.getHandlerName()) &&
                TimeFormatUtil.equalsNullable(getRequestSource(), item.getRequestSource()) &&
                TimeFormatUtil.equalsNullable(feedCacheKey, item.feedCacheKey);
    }

    /**
     * Called right before each parse in FeedLoaded. The base clears only errors, which the
     * incoming JSON may set again.
     */
    public void clearData() {
        errors = null;
    }

    public void resetAuthRetryState() {
        hasAttemptedAuthLogin = false;
    }


    // data loading


    public boolean loadData() {
        boolean didLoadData;
        // A handler with neither a URL nor a cache key can never load, so it is marked failed
        // straight away.
        if (feedUri != null || feedCacheKey != null) {
            didLoadData = loadData((feedUri != null) ? feedUri.toString() : null);
        } else {
            dataState = DataState.DOWNLOAD_FAILED;
            didLoadData = false;
        }
        return didLoadData;
    }


    protected boolean loadData(String feedUrl) {
        boolean didLoadData;
        if (feedUrl != null || feedCacheKey != null) {
            // A load already in flight or finished is not repeated, yet true is still returned.
            // Repeated calls therefore don't start duplicate requests.
            if (dataState != DataState.DOWNLOADING
                    && dataState != DataState.DOWNLOAD_COMPLETE
                    && dataState != DataState.REFRESHING) {
                // Read before dataState is overwritten; an invalidated handler forces the HTTP
                // request past the cache.
                boolean loadFresh = dataState == DataState.INVALIDATED;
                dataState = DataState.DOWNLOADING;
                AppApi instance = AppApi.getInstance();
                // A cache key wins over the URL: cached feeds are loaded by key, and the URL is
                // not used.
                if (feedCacheKey != null) {
                    instance.loadCachedFeed(feedCacheKey, getHandlerName(), this);
                } else {
                    HttpConnectionOptions options = getHttpURLConnectionOptions();
                    options.forceRefresh = loadFresh;
                    instance.fetchFeedWithOptions(feedUrl, getHandlerName(), this, options);
                }
            }
            didLoadData = true;
        } else {
            dataState = DataState.DOWNLOAD_FAILED;
            didLoadData = false;
        }
        return didLoadData;
    }

    public GsonBuilder createBaseGsonBuilder() {
        GsonBuilder builder = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapterFactory(BooleanTypeAdapter.FACTORY)
                .registerTypeAdapterFactory(ColorPaletteMapTypeAdapter.FACTORY)
                .registerTypeAdapterFactory(DateTypeAdapter.FACTORY)
                .registerTypeAdapterFactory(UriTypeAdapter.FACTORY)
                .registerTypeAdapterFactory(UrlTypeAdapter.FACTORY)
                .registerTypeAdapterFactory(SharingDataTypeAdapter.FACTORY)
                .registerTypeAdapterFactory(CommonTypeAdapter.FACTORY);
        return builder;
    }

    public GsonBuilder createGsonBuilder() {
        final ActionHandler self = this;
        // The InstanceCreator is registered for this exact runtime class, so fromJson(...,
        // getClass()) writes into this object instead of creating a new one.
        GsonBuilder builder = createBaseGsonBuilder().registerTypeAdapter(this.getClass(), new InstanceCreator<ActionHandler>() {
            @Override
            public ActionHandler createInstance(Type type) {
                return self;
            }
        });
        return builder;
    }

    public String toJson() {
        return createGsonBuilder()
                .create()
                .toJson(this);
    }

    /**
     * Empty provider-id lists become null. dataState is parsed by name, and Enum.valueOf throws on
     * an unknown or null name. Each boolean is stored as an int where 1 means true.
     */
    public void readFromParcel(Parcel in) {
        authProviderId = in.readString();
        List tempAuthProviderIds = new ArrayList<String>();
        in.readStringList(tempAuthProviderIds);
        authProviderIds = tempAuthProviderIds.size() > 0 ? tempAuthProviderIds : null;
        feedCacheKey = in.readString();
        dataState = Enum.valueOf(ActionHandler.DataState.class, in.readString());
        source = in.readString();
        enableCache = (in.readInt() == 1) ? true : false;
        isValidatingAuth = (in.readInt() == 1) ? true : false;
        hasAttemptedAuthLogin = (in.readInt() == 1) ? true : false;
        hasAttemptedAuthRefresh = (in.readInt() == 1) ? true : false;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        String feedUrlString = (feedUri != null) ? feedUri.toString() : null;
        out.writeString(handlerName);
        out.writeString(feedUrlString);
        out.writeString(authProviderId);
        out.writeStringList(authProviderIds);
        out.writeString(feedCacheKey);
        // A null state is written as NOT_LOADED so that the Enum.valueOf call on the reading side
        // always gets a valid name.
        out.writeString((dataState != null) ? dataState.name() : DataState.NOT_LOADED.name());
        out.writeString(source);
        out.writeInt((enableCache) ? 1 : 0);
        out.writeInt((isValidatingAuth) ? 1 : 0);
        out.writeInt((hasAttemptedAuthLogin) ? 1 : 0);
        out.writeInt((hasAttemptedAuthRefresh) ? 1 : 0);
    }

    public boolean authLoginPromptAllowed() {
        return true;
    }

    public boolean hasData() {
        // REFRESHING counts as having data because it holds an expired but usable copy while the
        // fresh one loads.
        return dataState == DataState.DOWNLOAD_COMPLETE || dataState == DataState.REFRESHING;
    }

    public boolean isAuthorized() {
        return ServiceLocator.instance.getCoreComponent().getServices().getAuthManager().isAuthorized(authProviderId);
    }

    public void setHandlerName(String handlerName) {
        // Names are stored trimmed, so " video " and "video" compare equal in equals and hashCode.
        this.handlerName = (handlerName != null) ? handlerName.trim() : null;
    }

    public String getFeedSource() {
        return (getFeedUri() != null) ? getFeedUri().toString() : "";
    }

    public Uri getFeedUri() {
        return feedUri;
    }

    public void setFeedUri(Uri uri) {
        feedUri = uri;
    }


    public String getHandlerName () {
        return handlerName;
    }

    /**
     * Kept separate from getFeedUri so subclasses can request a different URI. Request source,
     * equality, hashing and HTTP options all go through this method.
     */
    protected Uri getRequestUri() {
        return feedUri;
    }

    public String getRequestSource() {
        return (getRequestUri() != null) ? getRequestUri().toString() : "";
    }

    public HttpConnectionOptions getHttpURLConnectionOptions() {
        return getHttpURLConnectionOptions(getRequestUri());
    }

    /**
     * Starts with the default cache setting ANDed with enableCache. If the provider for
     * authProviderId matches the URI, its headers are attached, and null headers turn caching off.
     * Then, if the handler has a provider id and the session's current provider matches, an
     * Authorization header is added unless the URI contains "simpleauth".
     */
    public HttpConnectionOptions getHttpURLConnectionOptions(Uri requestUri) {
        HttpConnectionOptions options = new HttpConnectionOptions();
        options.useCache &= enableCache;
        AuthProvider authProvider = ServiceLocator.instance.getCoreComponent().getServices().getAuthManager().getProvider(authProviderId);
        if (authProvider != null && authProvider.matchesUri(requestUri)) {
            options.authHeaders = authProvider.getAuthHeaders();
            if (authProvider.getAuthHeaders() == null ) {
                options.useCache = false;
            }
        }
        // This second lookup uses the session's current provider, not the one named by
        // authProviderId.
        authProvider = ServiceLocator.instance.getCoreComponent().getSessionComponent().getAuthManager().getCurrentProvider();
        if (authProviderId != null && authProvider != null && authProvider.matchesUri(requestUri)) {
            if (!(requestUri != null && requestUri.toString().contains("simpleauth"))) {
                options.authHeaders = TheChurchApp.addAuthorizationHeader(options.authHeaders);
            }
        }
        return options;
    }


    public boolean shouldPopToMainTabsBeforeDeepLink() {
        return true;
    }


    // auth


    protected void registerAuthReceiver() {
        // The same condition guards unregister, so registration and removal happen only for
        // handlers that use auth and native listeners.
        if (StringUtils.isNotEmpty(authProviderId) && usesNativeAuthListeners()) {
            LocalBroadcastManager.getInstance(TheChurchApp.getAppContext()).registerReceiver(
                    AUTH_PROVIDER_RECEIVER,
                    new IntentFilter("authProviderEvent")
            );
        }
    }

    protected void unregisterAuthReceiver() {
        if (StringUtils.isNotEmpty(authProviderId) && usesNativeAuthListeners()) {
            LocalBroadcastManager.getInstance(TheChurchApp.getAppContext()).unregisterReceiver(
                    AUTH_PROVIDER_RECEIVER
            );
        }
    }

    /**
     * Returns true without contacting a provider when the handler has no auth or has already used
     * its login attempt. Returns false when the provider is unknown.
     */
    public boolean authenticateWithFilteredLoginProviderIds(List<String> filteredAuthProviderIds, boolean forceAuth) {
        if (!StringUtils.isNotEmpty(authProviderId)) {
            return true; // if we don't use auth, return as if it succeeded
        }
        if (hasAttemptedAuthLogin) {
            return true; // if we have already attempted auth, return as if it succeeded
        }
        AuthProvider authProvider = ServiceLocator.instance.getCoreComponent().getServices().getAuthManager().getProvider(authProviderId);
        if (authProvider == null) {
            return false;
        }
        boolean hasSapToken = StringUtils.isNotEmpty(ServiceLocator.instance.getCoreComponent().getUserComponent().getAppUser().getSapToken());
        // Trace: on the first call with a token, refresh is false, so login stays false and no
        // prompt is allowed. On the second call, refresh is true, so login becomes true. Without a
        // token, the first call already counts as the login attempt.
        hasAttemptedAuthLogin = hasAttemptedAuthRefresh || !hasSapToken;
        hasAttemptedAuthRefresh = true;
        isValidatingAuth = true;
        // forceAuth always allows a prompt; otherwise a prompt is allowed only on the login
        // attempt and only if authLoginPromptAllowed agrees.
        boolean allowed = (!forceAuth) ? (hasAttemptedAuthLogin && authLoginPromptAllowed()) : true;
        return authProvider.authenticate(null, filteredAuthProviderIds, allowed, source, ServiceLocator.instance.getCoreComponent().getUserComponent());
    }

    /**
     *
     * @param headers - Map<String, String> - The headers received with the server response.
     */
    public boolean handleAuthErrorResponse(Map<String, String> headers) {
        // The response headers may carry a sap_auth_provider_id.
        String headerAuthProviderId = TimeFormatUtil.getIgnoreCase("sap_auth_provider_id", headers);
        // A provider id sent in the headers replaces the handler's own id. A handler that had none
        // also starts listening for auth events.
        if (StringUtils.isNotEmpty(headerAuthProviderId)) {
            boolean hadNoProvider = !StringUtils.isNotEmpty(authProviderId);
            authProviderId = headerAuthProviderId;
            if (hadNoProvider) {
                // If our authProviderId was empty, we need to register a receiver with the new id.
                registerAuthReceiver();
            }
        }
        if (!StringUtils.isNotEmpty(authProviderId)) {
            return true; // if we don't use auth, return as if it succeeded
        }
        // A comma-separated list split without trimming, so "a,b" gives [a, b] while "a, b" keeps
        // the leading space on " b".
        String headerAuthProviderIds = TimeFormatUtil.getIgnoreCase("sap_login_provider_ids", headers);
        List<String> filteredAuthProviderIds = null;
        if (StringUtils.isNotEmpty(headerAuthProviderIds)) {
            filteredAuthProviderIds = Arrays.asList(headerAuthProviderIds.split(","));
        }
        String authResponseHeader = TimeFormatUtil.getIgnoreCase("WWW-Authenticate", headers);
        Map<String, String> attrs = TimeFormatUtil.parseAttributes(authResponseHeader);
        // error="invalid_token" in WWW-Authenticate invalidates the stored token before
        // authenticating, so the provider doesn't reuse it.
        if ("invalid_token".equals(attrs.get("error"))) {
            AuthProvider authProvider = ServiceLocator.instance.getCoreComponent().getServices().getAuthManager().getProvider(authProviderId);
            if (authProvider != null) {
                authProvider.invalidateToken();
            }
        }
        return authenticateWithFilteredLoginProviderIds(filteredAuthProviderIds, false);
    }

    protected AuthProvider.EventType onReceiveAuthEvent(Intent intent) {
        AuthProvider authProvider = ServiceLocator.instance.getCoreComponent().getServices().getAuthManager().getProvider(authProviderId);
        // Events are matched by the provider's hashCode. A missing extra reads as -1, and events
        // from other providers return NONE without side effects.
        int hashCode = intent.getIntExtra("hash_code", -1);
        if (authProvider == null || authProvider.hashCode() != hashCode) {
            return AuthProvider.EventType.NONE;
        }

        AuthProvider.EventType eventType = (AuthProvider.EventType) intent.getSerializableExtra("eventType");
        switch (eventType) {
            case FINISHED:
                isValidatingAuth = false;
                // A missing "success" extra counts as failure; only the failure path logs
                // analytics.
                if (intent.getBooleanExtra("success", false)) {
                    onAuthRefreshSucceeded(true);
                } else {
                    onAuthRefreshSucceeded(false);
                    if (shouldLogFeedLoadError()) {
                        HashMap<String, Object> params = getParamsForLogEvent();
                        params.put("error_description","Failed to refresh auth credentials for request");
                        Analytics.instance.logEvent("feed_load_error", params);
                    }
                }
                break;
            default: // not handled
                break;
        }
        return eventType;
    }

    /**
     * Despite the name, it handles both outcomes. Success, or data already held, resets to
     * NOT_LOADED. Failure with no data marks the load failed. Neither NOT_LOADED nor
     * DOWNLOAD_FAILED blocks loadData, so a new request follows whenever a URL or cache key is
     * set.
     */
    protected void onAuthRefreshSucceeded (boolean refreshSuccess) {
        if (refreshSuccess || dataState == DataState.DOWNLOAD_COMPLETE || dataState == DataState.REFRESHING) {
            dataState = DataState.NOT_LOADED;
        } else {
            loadDataFailed(FeedError.AUTH_FAILED);
        }
        loadData();
    }

    /**
     * The base records only the failed state and ignores the FeedError reason passed by
     * FeedLoaded, FeedLoadError and onAuthRefreshSucceeded.
     */
    public void loadDataFailed(FeedError error) {
        dataState = DataState.DOWNLOAD_FAILED;
    }
}
