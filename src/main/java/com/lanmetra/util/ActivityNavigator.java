package com.lanmetra.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.view.MarginLayoutParamsCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.UUID;

/**
 * Knows the app's screens: it follows the activities' lifecycle to know the one in front, and
 * the main screen that "up" returns to. Also small helpers the screens share.
 */
public final class ActivityNavigator implements Application.ActivityLifecycleCallbacks {

    /**
     * Preferences key of the installation id.
     */
    private static final String KEY_SUIID = "suiid";
    private static ActivityNavigator instance;
    /**
     * Weak, so a finished main screen can be collected; get() may return null.
     */
    private static WeakReference<Activity> mainActivity = new WeakReference<>(null);

    private ActivityNavigator() {
    }

    /** The navigator, following the activities from its first use on. */
    public static synchronized ActivityNavigator getInstance() {
        // Synchronized so the callbacks are registered only once.
        if (instance == null) {
            instance = new ActivityNavigator();
            ((Application) TheChurchApp.getAppContext()).registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static void ensureInitialized() {
        getInstance();
    }

    /** The main screen, which "up" returns to. */
    public static void setCurrentActivity(Activity activity) {
        ensureInitialized();
        // Replaces any main screen set before.
        mainActivity = new WeakReference<>(activity);
    }

    /** A screen opened on its own (from a notification or link) goes up to a new main screen. */
    public static void navigateUp(Activity activity) {
        Activity main = mainActivity.get();
        // Only a screen at its task's root that is not the main screen goes anywhere. Otherwise
        // nothing happens here.
        if (activity.isTaskRoot() && main != activity) {
            Class<?> mainClass = main != null ? main.getClass() : null;
            // Once the main screen is gone, the app's launch intent is used instead.
            Intent intent = mainClass != null ? new Intent(activity, mainClass)
                    : activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
            if (intent != null) {
                // CLEAR_TOP closes the screens above the main screen when it is already in the
                // task.
                activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }
    }

    /** Opens the chat screen (the registry's "chat" handler). */
    public static void openChat() {
        Activity activity = TheChurchApp.getCurrentActivity();
        // Falls back to the application context when no activity is in front.
        NavigationHandler.navigate("chat", null, activity != null ? activity : TheChurchApp.getAppContext());
    }

    public static void dial(Context context, String number) {
        // ACTION_DIAL only fills in the dialer and places no call.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }

    public static void showMessage(String message) {
        showMessage(TheChurchApp.getAppContext(), message);
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showToast(String message) {
        Toast.makeText(TheChurchApp.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    /** A unitless float dimen. */
    public static float getFloatResource(int dimenId) {
        TypedValue value = new TypedValue();
        TheChurchApp.getAppContext().getResources().getValue(dimenId, value, true);
        // resolveRefs follows references to the float value. getFloat reads the value as a float,
        // so the dimen must be unitless.
        return value.getFloat();
    }

    /** Whether Google Play services, which push messaging needs, are on this device. */
    public static boolean isSupported(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static void setMarginStart(ViewGroup.MarginLayoutParams params, int margin) {
        MarginLayoutParamsCompat.setMarginStart(params, margin);
    }

    public static void setMarginEnd(ViewGroup.MarginLayoutParams params, int margin) {
        MarginLayoutParamsCompat.setMarginEnd(params, margin);
    }

    public static Date now() {
        return new Date();
    }

    /** The signed-in user's id; no sign-in service is part of this build, so there is none. */
    public static String getUserId() {
        return null;
    }

    /** This installation's id, made once and kept. */
    public static String getSuiid() {
        // Made on the first call and saved, then the same value is returned from then on.
        String suiid = TheChurchApp.getDefaultPreferences().getString(KEY_SUIID, null);
        if (suiid == null) {
            suiid = UUID.randomUUID().toString();
            TheChurchApp.getDefaultPreferences().edit().putString(KEY_SUIID, suiid).apply();
        }
        return suiid;
    }

    // region ActivityLifecycleCallbacks: the activity in front is the current one

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume is the only event used: the resumed activity is the one in front.
        TheChurchApp.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    // endregion
}
