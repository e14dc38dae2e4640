/*
 * Runs JavaScript in a WebView and hands each result, tagged with the bridge name it was run for,
 * to a JsBridgeListener. The constructor caches the listener's bridge names, but only when both
 * the WebView and the listener are non-null. evaluate wraps scripts run for a cached bridge name
 * in JSON.parse. release removes the JavaScript interfaces registered under those names and drops
 * both references, so later evaluate calls do nothing and late results are discarded.
 */
package com.lanmetra.thechurchapp.api;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.lanmetra.util.TimeFormatUtil;

public class JsBridge {
    public interface JsBridgeListener {
        void onJsResult(String result, String bridgeName);
        String[] getBridgeNames();
    }

    private WebView webView;
    private JsBridgeListener listener;
    private String[] bridgeNames = null;

    public JsBridge(WebView theWebView, JsBridgeListener theListener) {
        webView = theWebView;
        listener = theListener;
        if (webView != null && listener != null) {
            bridgeNames = listener.getBridgeNames();
        }
    }

    /**
     * A linear scan using equalsNullable, so a null name matches a null entry; returns -1 when no
     * names were cached or none match.
     */
    private int indexOfBridgeName(String name) {
        if (bridgeNames == null) {
            return -1;
        }
        for (int i = 0; i < bridgeNames.length; i++) {
            if (TimeFormatUtil.equalsNullable(bridgeNames[i], name)) {
                return i;
            }
        }
        return -1;
    }

    public void release() {
        if (listener != null && webView != null) {
            for (int i = 0; i < bridgeNames.length; i++) {
                webView.removeJavascriptInterface(bridgeNames[i]);
            }
        }
        listener = null;
        webView = null;
    }

    public void evaluate(final String javascript, final String bridgeName) {
        if (webView != null && javascript != null) {
            String ev = javascript;
            // Results for known bridges are parsed as JSON
            if (indexOfBridgeName(bridgeName) != -1) {
                // For example, for a known bridge the script "s" becomes "JSON.parse(s)", so the
                // string that s yields is parsed as JSON.
                ev = String.format("JSON.parse(%s)", ev);
            }
            webView.evaluateJavascript(ev, new ValueCallback<String>() {
                void handleResult(String result) {
                    // This check matters because release can clear the listener before the WebView
                    // delivers the result.
                    if (listener != null) {
                        listener.onJsResult(result, bridgeName);
                    }
                }

                @Override
                public void onReceiveValue(String value) {
                    handleResult(value);
                }
            });
        }
    }
}
