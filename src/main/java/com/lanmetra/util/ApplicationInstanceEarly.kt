package com.lanmetra.util

import android.app.Activity
import com.lanmetra.thechurchapp.TheChurchApp
import com.lanmetra.thechurchapp.api.ApiConfig
import com.lanmetra.thechurchapp.dataObjects.ColorPalette
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions

// Build stand-in: ApplicationInstance.kt less the members that need handlers/common (load,
// structure, states, supportsPushNotifications), compiled while ApplicationInstance.kt waits in
// build-excludes.txt. When handlers/common compiles, delete this file and that line.

/**
 * The loaded state of one app (one app key): its constants, display options, structure and
 * states. The root instance is the app this build launches; the current one is the app shown now.
 */
open class ApplicationInstance(appKey: String?) {

    @JvmField
    var appKey: String? = appKey

    /** Server-given settings such as `push_token_url`, `callback_url`, `wrapper_url`, `settings_url`. */
    val constants = HashMap<String, String>()

    @JvmField
    var displayOptions = DisplayOptions()

    @JvmField
    val connectionBarData = ConnectionBarData()

    /** Whether the app opens as a sub-app (own activity, loading screen with a cancel button). */
    var isSubApp = false

    /** The token that identifies a user who has not logged in. */
    var guestToken: String? = null

    fun getAppKey(): String? = appKey

    /** The session id sent as `sap-session-id` (one for the whole process, see TheChurchApp). */
    fun getSessionId(): String = TheChurchApp.getSessionId()

    fun getConstant(key: String?): String? = if (key == null) null else constants[key]

    /** The colour icons are tinted with: the brand palette's accent, else the theme's (0 when none). */
    fun getTintColor(): Int {
        val palette = displayOptions.getPalette("brand") ?: displayOptions.getPalette("theme")
        return ColorUtil.parseColorOrDefault(palette?.primaryAccent)
    }

    /** The URL of the chat service of this app. */
    fun getChatUrl(): String? = getConstant("chat_url")

    companion object {
        private val instances = HashMap<String, ApplicationInstance>()
        private var currentInstance: ApplicationInstance? = null
        private var savedInstance: ApplicationInstance? = null

        /** The instance for the key, created on first use (keys are case-insensitive). */
        @JvmStatic
        @Synchronized
        fun getInstance(appKey: String): ApplicationInstance {
            val key = appKey.uppercase()
            return instances.getOrPut(key) { ApplicationInstance(key) }
        }

        @JvmStatic
        @Synchronized
        fun hasInstanceForKey(appKey: String?): Boolean = appKey != null && instances.containsKey(appKey.uppercase())

        @JvmStatic
        fun getRootInstance(): ApplicationInstance = getInstance(ApiConfig.ROOT_APP_KEY)

        /** The app shown now; the root app until another one is switched to. */
        @JvmStatic
        fun getCurrentInstance(): ApplicationInstance = currentInstance ?: getRootInstance()

        @JvmStatic
        fun setCurrentInstance(instance: ApplicationInstance?) {
            currentInstance = instance
        }

        /** The instance whose theme applies: the current one once it has a theme, else the root. */
        @JvmStatic
        fun getInstanceForTheming(): ApplicationInstance {
            val current = getCurrentInstance()
            return if (current.displayOptions.getPalette("theme") != null) current else getRootInstance()
        }

        /** The theme palette in use, the light one when the app defines none. */
        @JvmStatic
        val themePalette: ColorPalette
            get() = getInstanceForTheming().displayOptions.getPalette("theme") ?: DisplayOptions.getLightThemePalette()

        /** The instance whose constants name the chat service: the root app. */
        @JvmStatic
        fun getChatProviderInstance(): ApplicationInstance = getRootInstance()

        /** Remembers the app being left, so that cancelling the next app's loading can go back to it. */
        @JvmStatic
        fun saveStack() {
            savedInstance = getCurrentInstance()
        }

        @JvmStatic
        fun removeSavedAppStack() {
            savedInstance = null
        }

        /** Goes back to the saved app: it becomes current again and the screen loading the other one closes. */
        @JvmStatic
        fun restoreSavedAppStack() {
            val saved = savedInstance ?: return
            savedInstance = null
            setCurrentInstance(saved)
            val activity: Activity? = TheChurchApp.getCurrentActivity()
            activity?.finish()
        }
    }
}
