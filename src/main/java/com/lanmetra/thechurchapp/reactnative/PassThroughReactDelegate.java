package com.lanmetra.thechurchapp.reactnative;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.ReactDelegate;
import com.facebook.react.ReactNativeHost;

/**
 * A React screen laid over native views: with pass-through on, its root view takes no touches,
 * so they reach the views beneath it.
 */
public class PassThroughReactDelegate extends ReactDelegate {

    private boolean passThroughTouches;

    public PassThroughReactDelegate(Activity activity, ReactNativeHost reactNativeHost, String appKey, Bundle launchOptions) {
        super(activity, reactNativeHost, appKey, launchOptions);
    }

    /**
     * Read only in loadApp, so set it before the app loads. Later changes do not reach a loaded
     * root view.
     */
    public void setPassThroughTouches(boolean passThroughTouches) {
        this.passThroughTouches = passThroughTouches;
    }

    @Override
    public void loadApp() {
        super.loadApp();
        // An unclickable, unfocusable root does not consume touches itself. Child views that
        // handle touches still take them.
        getReactRootView().setClickable(!passThroughTouches);
        getReactRootView().setFocusable(!passThroughTouches);
    }
}
