package com.lanmetra.util

import android.graphics.Color
import java.util.UUID

/**
 * The loaded state of one app (one app key): its constants, display options, structure and
 * states. The root instance is the app the user launched; the current one is the app shown now.
 */
open class ApplicationInstance(appKey: String?) {

    @JvmField
    var appKey: String? = appKey

    fun getAppKey(): String? = appKey

    fun getSessionId(): String = sessionId

    /** The colour used to tint icons (0 when the app has none). */
    open fun getTintColor(): Int = Color.TRANSPARENT

    companion object {
        private val instances = HashMap<String, ApplicationInstance>()
        private var currentInstance: ApplicationInstance? = null
        private var sessionId: String = UUID.randomUUID().toString()

        /** The key of the app the user launched. */
        const val ROOT_APP_KEY = "2B67BG"

        @JvmStatic
        @Synchronized
        fun getInstance(appKey: String): ApplicationInstance =
            instances.getOrPut(appKey.uppercase()) { ApplicationInstance(appKey.uppercase()) }

        @JvmStatic
        @Synchronized
        fun hasInstanceForKey(appKey: String?): Boolean = appKey != null && instances.containsKey(appKey.uppercase())

        @JvmStatic
        fun getRootInstance(): ApplicationInstance = getInstance(ROOT_APP_KEY)

        /** The app shown now; the root app until another one is switched to. */
        @JvmStatic
        fun getCurrentInstance(): ApplicationInstance = currentInstance ?: getRootInstance()

        @JvmStatic
        fun setCurrentInstance(instance: ApplicationInstance?) {
            currentInstance = instance
        }

        /** Starts a new session: the id sent with every request as `sap-session-id`. */
        @JvmStatic
        fun resetSessionId() {
            sessionId = UUID.randomUUID().toString()
        }
    }
}
