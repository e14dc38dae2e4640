/*
 * Thin wrappers over android.util.Log: debug writes at debug level and log writes at info level.
 */
package com.lanmetra.util;

import android.util.Log;

/**
 * The app's log lines.
 */
public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
