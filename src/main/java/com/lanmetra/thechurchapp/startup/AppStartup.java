package com.lanmetra.thechurchapp.startup;

import com.lanmetra.thechurchapp.api.AsyncDataUploader;

/**
 * Work that waits until the main screen shows its content.
 */
public final class AppStartup {

    private AppStartup() {
    }

    /** Sends the metrics queued while the app was starting. */
    public static void onContentReady() {
        // Items queued before this call are held until now.
        AsyncDataUploader.transmitQueuedItems();
    }
}
