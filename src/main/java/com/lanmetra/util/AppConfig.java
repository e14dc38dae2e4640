package com.lanmetra.util;

import com.lanmetra.thechurchapp.auth.AuthManager;

/**
 * The services of one app (by key): its auth manager.
 */
public class AppConfig {

    private final String appKey;
    /**
     * Each config owns its own auth manager, so the providers read from one app's setup stay with
     * that app key.
     */
    private final AuthManager authManager = new AuthManager();

    public AppConfig(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public AuthManager getAuthManager() {
        return authManager;
    }
}
