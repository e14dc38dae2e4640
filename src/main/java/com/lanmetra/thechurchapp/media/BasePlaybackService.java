package com.lanmetra.thechurchapp.media;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that clients bind to for playback; the binder comes from the subclass.
 */
public abstract class BasePlaybackService extends Service {

    public abstract IBinder getServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the subclass's binder, whatever the intent holds.
        return getServiceBinder();
    }
}
