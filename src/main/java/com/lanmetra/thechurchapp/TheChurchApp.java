package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Pair;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.util.ServiceLocator;
import com.lanmetra.util.http.NameValuePair;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The application: process-wide context, preferences, the current activity and the session that
 * the request headers and analytics report.
 */
public class TheChurchApp extends Application implements ReactApplication {

    /** A session ends after this long in the background. */
    private static final long SESSION_TIMEOUT_MILLIS = 30 * 60 * 1000;
    /**
     * Preference key of the launch counter in the default preferences.
     */
    private static final String KEY_LAUNCH_COUNT = "launchCount";
    /**
     * Request code for the permission request in checkPermission.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    public static Context appContext;
    /** Handlers waiting for the main screen, which opens them in order once its tabs are ready. */
    public static final List<ActionHandler> pendingHandlers = new ArrayList<>();

    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private static String sessionId = UUID.randomUUID().toString();
    /**
     * Set when the class loads; clearAnalyticsSessionData moves it whenever a new session starts.
     */
    private static long sessionStart = System.currentTimeMillis();
    /**
     * 0 means no screen has stopped since the last resume; any other value is when one did.
     */
    private static long stoppedAt;
    private static boolean sessionActive;

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this);

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static SharedPreferences getDefaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public static SharedPreferences getPlaylistPreferences() {
        return appContext.getSharedPreferences("playlist", Context.MODE_PRIVATE);
    }

    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    // region session

    public static String getSessionId() {
        return sessionId;
    }

    public static void resetSessionId() {
        sessionId = UUID.randomUUID().toString();
    }

    /** The activity becomes current; coming back after the session timeout starts a new session. */
    public static void updateSession(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        // With the 30-minute timeout (1,800,000 ms), a stop at t and a return at t + 1,800,001 ms
        // starts a new session.
        if (stoppedAt > 0 && System.currentTimeMillis() - stoppedAt > SESSION_TIMEOUT_MILLIS) {
            resetSessionId();
            clearAnalyticsSessionData();
            sessionActive = false;
        }
        // Cleared on every call, so the next check times only the next background stay.
        stoppedAt = 0;
    }

    public static void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        // Clears the stop time without the timeout check done in updateSession.
        stoppedAt = 0;
    }

    public static void onActivityStopped() {
        stoppedAt = System.currentTimeMillis();
    }

    /** A finishing screen is no longer current; the next one to resume takes its place. */
    public static void onLaunch() {
        Activity activity = currentActivity.get();
        // A screen that is not finishing stays current.
        if (activity != null && activity.isFinishing()) {
            currentActivity = new WeakReference<>(null);
        }
    }

    public static boolean isSessionActive() {
        return sessionActive;
    }

    public static void markSessionActive() {
        sessionActive = true;
    }

    public static void markSessionInactive() {
        sessionActive = false;
    }

    public static int getLaunchCount() {
        // Before onCreate sets appContext, the count reads as 0 and no preferences are touched.
        return appContext == null ? 0 : getDefaultPreferences().getInt(KEY_LAUNCH_COUNT, 0);
    }

    public static void incrementLaunchCount() {
        // The new value is written asynchronously with apply().
        getDefaultPreferences().edit().putInt(KEY_LAUNCH_COUNT, getLaunchCount() + 1).apply();
    }

    // endregion

    // region analytics

    public static void clearAnalyticsSessionData() {
        // The new session is timed from now.
        sessionStart = System.currentTimeMillis();
    }

    public static void addAnalyticsPairs(List<Pair<String, String>> pairs) {
        // Appends to the caller's list, after whatever it already holds.
        pairs.add(Pair.create("session_id", sessionId));
        pairs.add(Pair.create("session_start", String.valueOf(sessionStart)));
        pairs.add(Pair.create("launch_count", String.valueOf(getLaunchCount())));
    }

    // endregion

    /** The headers with the signed-in user's token as the Authorization header, when there is one. */
    public static List<NameValuePair> addAuthorizationHeader(List<NameValuePair> headers) {
        // Works on a copy, so the caller's list never gains the header; null input gives a list
        // with at most that header.
        List<NameValuePair> result = headers != null ? new ArrayList<>(headers) : new ArrayList<>();
        String token = ServiceLocator.instance.getCoreComponent().getUserComponent().getAppUser().getSapToken();
        // With no token the copy goes back without an Authorization header.
        if (token != null) {
            result.add(new NameValuePair("Authorization", "Bearer " + token));
        }
        return result;
    }

    // region permissions

    public static boolean isPermissionGranted(String permission) {
        // Uses the application context, so it works without a current screen.
        return ContextCompat.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks the current screen for the permission when it isn't granted yet. */
    public static void checkPermission(String permission) {
        Activity activity = getCurrentActivity();
        // Without a current screen nothing is asked, and a granted permission is never asked
        // again.
        if (activity != null && !isPermissionGranted(permission)) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_REQUEST_CODE);
        }
    }

    // endregion
}
