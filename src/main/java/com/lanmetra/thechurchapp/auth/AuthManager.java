package com.lanmetra.thechurchapp.auth;

import com.lanmetra.thechurchapp.handlers.common.ActionHandler;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The auth providers of one app, by id, and the handler on screen that an authentication is for.
 */
public class AuthManager {

    /**
     * Kept in insertion order, so the default provider is the first one added.
     */
    private final Map<String, AuthProvider> providers = new LinkedHashMap<String, AuthProvider>();
    private WeakReference<ActionHandler> authHandler = new WeakReference<ActionHandler>(null);

    public void addProvider(AuthProvider provider) {
        // A second provider with the same id replaces the first but keeps its place in the order.
        providers.put(provider.getId(), provider);
    }

    public AuthProvider getProvider(String id) {
        // A null id never matches, not even a provider added under a null id.
        return id == null ? null : providers.get(id);
    }

    /** The first provider of the app. */
    public AuthProvider getDefaultProvider() {
        return providers.isEmpty() ? null : providers.values().iterator().next();
    }

    /** The provider of the handler on screen, else the default one. */
    public AuthProvider getCurrentProvider() {
        // Weak, so a handler gone from memory falls back to the default provider.
        ActionHandler handler = authHandler.get();
        AuthProvider provider = handler == null ? null : getProvider(handler.authProviderId);
        return provider != null ? provider : getDefaultProvider();
    }

    /** Whether a handler using this provider id may load: true without one, else the provider's state. */
    public boolean isAuthorized(String id) {
        // No id means no sign-in is needed; an id with no provider behind it is refused.
        if (id == null || id.isEmpty()) return true;
        AuthProvider provider = getProvider(id);
        return provider != null && provider.isAuthorized();
    }

    public void setAuthHandler(ActionHandler handler) {
        authHandler = new WeakReference<ActionHandler>(handler);
    }
}
