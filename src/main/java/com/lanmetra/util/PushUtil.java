package com.lanmetra.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.handlers.app.AppHandler;
import com.lanmetra.util.http.HttpCallback;
import com.lanmetra.util.http.HttpConnectionOptions;
import com.lanmetra.util.http.HttpFetcher;
import com.lanmetra.util.http.NameValuePair;

import java.util.Arrays;
import java.util.Map;

/**
 * Push notifications: whether they are on, the permission, and each app's registration of this
 * device's messaging token with its push_token_url. Registration steps are told through the
 * local "pushRegEvent" broadcast.
 */
public final class PushUtil {

    public static final String EXTRA_EVENT = "pushRegEventType";
    private static final String ACTION_EVENT = "pushRegEvent";
    /** BaseActivity registers the device when this request's permission is granted. */
    public static final int PERMISSION_REQUEST_CODE = 3;
    private static final String KEY_ENABLED = "pushEnabled";
    /**
     * There is one key per app, for example "pushToken_ABC" for app key ABC.
     */
    private static final String KEY_TOKEN = "pushToken_%s";
    private static final String TAG = "PushUtil";

    public enum EventType {
        PERMISSION_CHANGE, REGISTERED, UNREGISTERED
    }

    private PushUtil() {
    }

    private static SharedPreferences preferences() {
        return TheChurchApp.getDefaultPreferences();
    }

    private static void sendEvent(EventType type) {
        Intent intent = new Intent(ACTION_EVENT).putExtra(EXTRA_EVENT, type);
        LocalBroadcastManager.getInstance(TheChurchApp.getAppContext()).sendBroadcast(intent);
    }

    public static boolean isEnabled() {
        return preferences().getBoolean(KEY_ENABLED, false);
    }

    public static void enable() {
        preferences().edit().putBoolean(KEY_ENABLED, true).apply();
    }

    /** Whether the app's push service has this device's token. */
    public static boolean isRegistered(AppHandler app) {
        // Only the key's presence is checked, not the stored token's value.
        return preferences().contains(String.format(KEY_TOKEN, app.appKey));
    }

    public static boolean isPushEnabled(AppHandler app) {
        return isEnabled() && isRegistered(app);
    }

    public static void register(AppHandler app) {
        registerForPushNotifications(app);
    }

    /** Asks for the notification permission where it is needed, else registers at once. */
    public static void registerForPushNotifications(AppHandler app) {
        Activity activity = TheChurchApp.getCurrentActivity();
        // Below API 33, or with no activity to ask from, registration goes ahead without a prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity != null
                && !TheChurchApp.isPermissionGranted(Manifest.permission.POST_NOTIFICATIONS)) {
            // Nothing is registered here; the permission result decides what happens next.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE);
        } else {
            registerDevice(app);
        }
    }

    /**
     * Turns push on and sends the device's messaging token to the app's push_token_url. Without
     * Firebase (no Play services or settings) push is unavailable and nothing is sent.
     */
    public static void registerDevice(AppHandler app) {
        // Push is switched on before the checks, so it stays on even when nothing can be sent.
        enable();
        if (app.getPushTokenUrl() == null || FirebaseApp.getApps(TheChurchApp.getAppContext()).isEmpty()) {
            Log.w(TAG, "push unavailable for " + app.appKey);
            return;
        }
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                sendToken(app, task.getResult());
            } else {
                Log.w(TAG, "push unavailable: no messaging token", task.getException());
            }
        });
    }

    /** Posts the token; the app counts as registered once its push service accepts it. */
    static void sendToken(AppHandler app, String token) {
        HttpConnectionOptions options = new HttpConnectionOptions();
        options.method = "POST";
        options.useCache = false;
        options.params = Arrays.asList(new NameValuePair("appkey", app.appKey), new NameValuePair("token", token),
                new NameValuePair("platform", "android"));
        new HttpFetcher(new HttpCallback() {
            @Override
            public void onResponse(byte[] data, int status, Map<String, String> headers, boolean fromCache, boolean isExpired) {
                // Any non-error status counts as accepted. On an error, nothing is stored and no
                // event is sent.
                if (!NetworkUtil.isHttpError(status)) {
                    preferences().edit().putString(String.format(KEY_TOKEN, app.appKey), token).apply();
                    sendEvent(EventType.REGISTERED);
                }
            }
        }).fetch(app.getPushTokenUrl(), null, options);
    }

    /** Forgets the app's registration; its notifications stop. */
    public static void unregisterPushNotifications(AppHandler app) {
        // Only the stored token is removed here; no request goes to the push service.
        preferences().edit().remove(String.format(KEY_TOKEN, app.appKey)).apply();
        sendEvent(EventType.UNREGISTERED);
    }
}
