package com.lanmetra.thechurchapp.services;

import android.app.Activity;

import com.google.firebase.FirebaseApp;

/**
 * Starts the outside SDKs the app uses when its main screen opens.
 */
public final class SdkInitializer {

    private SdkInitializer() {
    }

    /**
     * Firebase (push messaging) starts from the app's Firebase settings; without them it stays
     * off and push reports itself unavailable.
     */
    public static void initialize(Activity activity) {
        // Only when no Firebase app exists yet, so opening the main screen again initializes it
        // once.
        if (FirebaseApp.getApps(activity).isEmpty()) {
            FirebaseApp.initializeApp(activity);
        }
    }
}
