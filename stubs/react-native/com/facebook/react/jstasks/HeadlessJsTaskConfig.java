/*
 * Stand-in for React Native (not the real library): its native runtime cannot run here and the
 * app's JavaScript bundle is not part of this code. Only the members the app calls.
 */
package com.facebook.react.jstasks;

import com.facebook.react.bridge.WritableMap;

/** The task a headless service would run; nothing runs it here. */
public class HeadlessJsTaskConfig {
    /**
     * The arguments are dropped; React Native keeps them for the task to read.
     */
    public HeadlessJsTaskConfig(String taskKey, WritableMap data, long timeout, boolean allowedInForeground) {
    }
}
