package com.lanmetra.util

import android.util.Log

/**
 * The app's analytics events. No analytics service is part of this build: events go to the log.
 */
object Analytics {
    @JvmField
    val instance = this

    @JvmStatic
    fun logEvent(name: String, params: Map<String, Any?>?) {
        // Null or empty params log the bare name, so a launch logs just "app_launch".
        Log.i("Analytics", if (params.isNullOrEmpty()) name else "$name $params")
    }
}
