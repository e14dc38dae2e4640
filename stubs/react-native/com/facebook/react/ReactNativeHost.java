/*
 * Stand-in for React Native (not the real library): its native runtime cannot run here and the
 * app's JavaScript bundle is not part of this code. Only the members the app calls.
 */
package com.facebook.react;

import android.app.Application;

/** Holds the instance manager of the application's (absent) JavaScript runtime. */
public class ReactNativeHost {
    private final Application application;
    private final ReactInstanceManager reactInstanceManager = new ReactInstanceManager();

    public ReactNativeHost(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }
}
