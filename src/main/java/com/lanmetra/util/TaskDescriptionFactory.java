/*
 * Builds an ActivityManager.TaskDescription by passing the label, icon resource and primary colour
 * straight to its constructor.
 */
package com.lanmetra.util;

import android.app.ActivityManager;

public abstract class TaskDescriptionFactory {
    public static ActivityManager.TaskDescription createTaskDescription(String label, int iconRes, int primaryColor) {
        return new ActivityManager.TaskDescription(label, iconRes, primaryColor);
    }
}
