/*
 * Stand-in for React Native (not the real library): its native runtime cannot run here and the
 * app's JavaScript bundle is not part of this code. Only the members the app calls.
 */
package com.facebook.react;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.facebook.react.jstasks.HeadlessJsTaskConfig;

/** Takes each start's task config and runs nothing: there is no JavaScript runtime. */
public abstract class HeadlessJsTaskService extends Service {

    protected abstract HeadlessJsTaskConfig getTaskConfig(Intent intent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        getTaskConfig(intent);
        // The config is dropped and the service stops at once; React Native instead starts the
        // task and returns START_REDELIVER_INTENT.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
