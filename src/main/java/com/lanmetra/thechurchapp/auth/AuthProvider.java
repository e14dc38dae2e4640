/*
 * Stand-in for the sign-in service (it can't be had here): no login screen; authenticate()
 * succeeds only for a provider that already holds credentials.
 */
package com.lanmetra.thechurchapp.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanmetra.thechurchapp.TheChurchApp;

import java.util.ArrayList;
import java.util.List;

import com.lanmetra.util.http.NameValuePair;

/**
 * A login service (by id) whose token authorises requests to its domains. Its changes are told
 * through the local broadcast "authProviderEvent" (extras hash_code, eventType, success).
 */
public class AuthProvider {

    public enum EventType {
        NONE,
        /** An authentication ended; extra "success" tells how. */
        FINISHED,
        /** The credentials were set or cleared. */
        CREDENTIALS_CHANGED
    }

    public static final String EVENT_ACTION = "authProviderEvent";

    private final String id;
    private final String tokenUrl;
    private final List<String> domains;
    private Credentials credentials;
    private boolean authenticated;

    /**
     * @param domains the hosts whose requests this provider authorises (subdomains included)
     */
    public AuthProvider(String id, String tokenUrl, List<String> domains) {
        this.id = id;
        this.tokenUrl = tokenUrl;
        // Null domains become an empty list, so matchesUri is then always false.
        this.domains = domains == null ? new ArrayList<String>() : domains;
    }

    public String getId() {
        return id;
    }

    public String getTokenUrl() {
        return tokenUrl;
    }

    public String getAccessToken() {
        return credentials == null ? null : credentials.accessToken;
    }

    /** Whether requests to this URI belong to the provider's domains. */
    public boolean matchesUri(Uri uri) {
        String host = uri == null ? null : uri.getHost();
        // A URI without a host never matches.
        if (host == null) return false;
        for (String domain : domains) {
            // Host "news.example.org" matches domain "example.org", but "badexample.org" does not:
            // the suffix needs the dot.
            if (host.equalsIgnoreCase(domain) || host.toLowerCase().endsWith("." + domain.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /** Whether the URI is in the provider's domains and the provider has a token for it. */
    public boolean isAuthorizedFor(Uri uri) {
        return matchesUri(uri) && isAuthorized();
    }

    public boolean isAuthorized() {
        // Either the authenticated flag or a token is enough.
        return authenticated || getAccessToken() != null;
    }

    /** The Authorization header for the token, or null without one. */
    public List<NameValuePair> getAuthHeaders() {
        if (getAccessToken() == null) return null;
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        // A token without a type is sent as "Bearer <token>".
        String type = credentials.tokenType == null ? "Bearer" : credentials.tokenType;
        headers.add(new NameValuePair("Authorization", type + " " + credentials.accessToken));
        return headers;
    }

    /**
     * Renews the authorisation. A provider with a token reports a successful FINISHED event; one
     * without has no login screen in this build and reports a failed one.
     *
     * @return whether the provider is authorised
     */
    public boolean authenticate(Context context, List<String> loginProviderIds, boolean allowPrompt, String source, UserComponent userComponent) {
        // Reports the current state as a FINISHED event and returns it.
        boolean success = isAuthorized();
        notifyEvent(EventType.FINISHED, success);
        return success;
    }

    /** Drops a token the server has rejected. */
    public void invalidateToken() {
        // Unlike clearCredentials, sends no CREDENTIALS_CHANGED event.
        credentials = null;
        authenticated = false;
    }

    public void setCredentials(Credentials credentials) {
        // Sends no event; call notifyCredentialsChanged afterwards if listeners should hear of it.
        this.credentials = credentials;
    }

    public void clearCredentials() {
        credentials = null;
        authenticated = false;
        notifyCredentialsChanged();
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public void notifyCredentialsChanged() {
        notifyEvent(EventType.CREDENTIALS_CHANGED, isAuthorized());
    }

    private void notifyEvent(EventType type, boolean success) {
        Intent intent = new Intent(EVENT_ACTION);
        // The hash code tells receivers which provider instance sent the event.
        intent.putExtra("hash_code", hashCode());
        intent.putExtra("eventType", type);
        intent.putExtra("success", success);
        LocalBroadcastManager.getInstance(TheChurchApp.getAppContext()).sendBroadcast(intent);
    }
}
