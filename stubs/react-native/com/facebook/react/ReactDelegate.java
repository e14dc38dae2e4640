/*
 * Stand-in for React Native (not the real library): its native runtime cannot run here and the
 * app's JavaScript bundle is not part of this code. Only the members the app calls.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.Arrays;
import java.util.TreeSet;

/**
 * Hosts one React component. Without a JavaScript runtime the root view shows the component's
 * name and the initial props it was given, so a run shows what the native side computed.
 */
public class ReactDelegate {
    private final Activity activity;
    private final String mainComponentName;
    private final Bundle launchOptions;
    private TextView reactRootView;

    /**
     * The host is ignored; React Native builds its root view through the host's instance manager.
     */
    public ReactDelegate(Activity activity, ReactNativeHost reactNativeHost, String appKey, Bundle launchOptions) {
        this.activity = activity;
        this.mainComponentName = appKey;
        this.launchOptions = launchOptions;
    }

    public TextView getReactRootView() {
        return reactRootView;
    }

    public void loadApp() {
        StringBuilder text = new StringBuilder(mainComponentName);
        if (launchOptions != null) {
            for (String key : new TreeSet<>(launchOptions.keySet())) {
                Object value = launchOptions.get(key);
                text.append('\n').append(key).append(": ").append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
            }
        }
        reactRootView = new TextView(activity);
        reactRootView.setText(text);
    }

    public void onHostResume() {
    }

    public void onHostPause() {
    }

    public void onHostDestroy() {
        reactRootView = null;
    }

    /** Nothing on the JavaScript side handles back, so the app's default handling runs. */
    public boolean onBackPressed() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, boolean shouldForwardToReactInstance) {
    }

    /** There is no developer menu without a JavaScript runtime. */
    public boolean shouldShowDevMenuOrReload(int keyCode, KeyEvent event) {
        return false;
    }
}
