/*
 * Headless JS task service that runs the "TrackMediaProgress" JavaScript task, passing the
 * intent's extras as the task's data.
 */
package com.lanmetra.thechurchapp.media;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

public class TrackMediaProgress extends HeadlessJsTaskService {
    @Override
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // 5000 ms timeout, and true allows the task to run while the app is in the foreground.
            return new HeadlessJsTaskConfig("TrackMediaProgress", Arguments.fromBundle(extras), 5000L, true);
        }
        // With no extras the config is null, and no task is started.
        return null;
    }
}
