package com.lanmetra.util.http;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanmetra.thechurchapp.TheChurchApp;

/**
 * Opens the app after a link was resolved into handlers (queued in TheChurchApp.pendingHandlers),
 * so its main screen runs them once its content is ready.
 */
public final class UrlLauncher {
    private UrlLauncher() {
    }

    public static void launch(String url) {
        Context context = TheChurchApp.getAppContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A package without a launcher activity has no launch intent; then nothing is opened.
        if (intent == null) {
            return;
        }
        Log.d("UrlLauncher", "Launching for " + url);
        // The link itself is not passed on: it was resolved already, and opening it again would
        // resolve it once more.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK is needed because this starts an activity from the application context, not
        // from an activity.
        context.startActivity(intent);
    }
}
