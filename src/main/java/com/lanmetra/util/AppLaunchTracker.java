package com.lanmetra.util;

/**
 * Records each launch of the app as an analytics event.
 */
public final class AppLaunchTracker {

    private AppLaunchTracker() {
    }

    public static void trackLaunch() {
        // Sent without params, so the log line is just the event name.
        Analytics.logEvent("app_launch", null);
    }
}
