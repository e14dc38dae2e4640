package com.lanmetra.util

import android.app.Activity
import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.lanmetra.thechurchapp.ApplicationStructure
import com.lanmetra.thechurchapp.TheChurchApp
import com.lanmetra.thechurchapp.api.ApiConfig
import com.lanmetra.thechurchapp.api.AppApi
import com.lanmetra.thechurchapp.api.AppLoadListener
import com.lanmetra.thechurchapp.api.FeedListener
import com.lanmetra.thechurchapp.auth.AppUser
import com.lanmetra.thechurchapp.auth.AuthProvider
import com.lanmetra.thechurchapp.dataObjects.AppLoadContext
import com.lanmetra.thechurchapp.dataObjects.ColorPalette
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions
import com.lanmetra.thechurchapp.handlers.app.AppHandler
import com.lanmetra.thechurchapp.handlers.common.BaseHandlerTypeAdapter
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler
import com.lanmetra.thechurchapp.handlers.common.NavigationItemStates
import java.io.IOException

/**
 * The loaded state of one app (one app key): its constants, display options, structure and
 * states. The root instance is the app this build launches; the current one is the app shown now.
 * As an AppHandler it is the app the push registration and the "app" commands work on.
 */
open class ApplicationInstance(appKey: String?) : AppHandler(appKey) {

    /** Server-given settings such as `push_token_url`, `callback_url`, `wrapper_url`, `settings_url`. */
    val constants = HashMap<String, String>()

    @JvmField
    var displayOptions = DisplayOptions()

    @JvmField
    val connectionBarData = ConnectionBarData()

    /** The app's tabs, once its structure has loaded. */
    var structure: ApplicationStructure? = null

    /** Whether the app opens as a sub-app (own activity, loading screen with a cancel button). */
    var isSubApp = false

    /** The token that identifies a user who has not logged in. */
    var guestToken: String? = null

    /** The signed-in user. */
    val appUser: AppUser
        get() = ServiceLocator.appComponent.userComponent.appUser

    fun getAppKey(): String? = appKey

    /** The session id sent as `sap-session-id` (one for the whole process, see TheChurchApp). */
    fun getSessionId(): String = TheChurchApp.getSessionId()

    /**
     * A null key gives null rather than looking up a null entry.
     */
    fun getConstant(key: String?): String? = if (key == null) null else constants[key]

    /** The colour icons are tinted with: the brand palette's accent, else the theme's (0 when none). */
    fun getTintColor(): Int {
        val palette = displayOptions.getPalette("brand") ?: displayOptions.getPalette("theme")
        return ColorUtil.parseColorOrDefault(palette?.primaryAccent)
    }

    override fun getDisplayOptions(): DisplayOptions = displayOptions

    /**
     * Loads the app's setup (constants, display options, states) and then its structure (the
     * navigation items) from the content server. The listener hears once that both loaded, or of
     * the phase that failed. A kept copy of a feed is used first; the fresh one replaces it.
     */
    open fun load(context: Context, listener: AppLoadListener) {
        // A null key loads nothing, and the listener then hears neither success nor failure.
        val key = appKey ?: return
        // The bar state is set once here from the connectivity at this moment; the load itself
        // does not change it.
        connectionBarData.update(if (ConnectivityUtil.isConnected()) ConnectionState.Online else ConnectionState.Offline)
        // Structure is fetched only after the setup has been read, so a setup failure reports the
        // Setup phase and no structure request is made.
        fetch(ApiConfig.getSetupUrl(key), "setup_$key", AppLoadContext.Setup, listener, ::readSetup) {
            fetch(ApiConfig.getStructureUrl(key), "structure_$key", AppLoadContext.Structure, listener, ::readStructure) {
                listener.onAppLoaded(this)
            }
        }
    }

    /** Reads each answer of the feed; the first one that reads goes on to the next step. */
    private fun fetch(url: String, cacheKey: String, phase: AppLoadContext, listener: AppLoadListener, read: (String) -> Unit, next: () -> Unit) {
        // The feed may answer twice, first with a kept copy and then fresh. Both answers are read,
        // so the fresh one replaces the state, but the next step starts only once.
        var done = false
        AppApi.getInstance().fetchFeed(url, cacheKey, object : FeedListener {
            override fun FeedLoaded(data: String?, status: Int, headers: MutableMap<String, String>?, isExpired: Boolean) {
                try {
                    // An HTTP error status fails this phase, just like missing content or
                    // unreadable data.
                    if (NetworkUtil.isHttpError(status)) throw IOException("HTTP $status for $url")
                    read(data ?: throw IOException("no content for $url"))
                } catch (e: Exception) {
                    FeedLoadError(e)
                    return
                }
                if (!done) {
                    done = true
                    next()
                }
            }

            override fun FeedNotModified(data: String?, headers: MutableMap<String, String>?) {
                // A not-modified answer is read as a 200 with the data it carries.
                FeedLoaded(data, 200, headers, false)
            }

            override fun FeedLoadError(ex: Exception?) {
                listener.onAppLoadFailed(this@ApplicationInstance, phase, ex)
            }
        })
    }

    /**
     * `{"title": .., "constants": {..}, "displayOptions": {..}, "states": {"loading": item}, "isSubApp": bool,
     * "authProviders": [{"id": .., "tokenUrl": .., "domains": [host, ..]}]}`
     */
    private fun readSetup(data: String) {
        val json = JsonParser.parseString(data).asJsonObject
        val gson = gson()
        // These three sections are parsed before any field changes, so a malformed one throws and
        // leaves the previous constants, options and states in place.
        val newConstants: Map<String, String>? = gson.fromJson(json.get("constants"), object : TypeToken<Map<String, String>>() {}.type)
        val newOptions = gson.fromJson(json.get("displayOptions"), DisplayOptions::class.java)
        val newStates = gson.fromJson(json.get("states"), NavigationItemStates::class.java)
        constants.clear()
        if (newConstants != null) constants.putAll(newConstants)
        displayOptions = newOptions ?: DisplayOptions()
        states = newStates ?: NavigationItemStates()
        title = StringUtils.getString(json, "title")
        pushTokenUrl = constants["push_token_url"]
        // A missing or non-primitive isSubApp counts as false.
        isSubApp = json.get("isSubApp")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
        val authManager = ServiceLocator.getAppConfigs().getConfig(appKey).authManager
        json.getAsJsonArray("authProviders")?.forEach {
            val provider = it.asJsonObject
            val domains = provider.getAsJsonArray("domains")?.map { domain -> domain.asString }
            authManager.addProvider(AuthProvider(StringUtils.getString(provider, "id"), StringUtils.getString(provider, "tokenUrl"), domains))
        }
    }

    /** `{"navigationItems": [{"title": .., "actions": [{"handler": .., "url": ..}]}]}` */
    private fun readStructure(data: String) {
        // Gson gives null for an empty body, so an empty structure is kept instead of null.
        structure = gson().fromJson(data, ApplicationStructure::class.java) ?: ApplicationStructure()
    }

    private fun gson(): Gson =
        NavigationHandler().createBaseGsonBuilder().registerTypeAdapterFactory(BaseHandlerTypeAdapter.FACTORY).create()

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
            // Upper-casing makes "abc" and "ABC" the same instance. Instances are never removed
            // from the map.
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
            // A sub-app without a theme palette of its own takes the root app's theme.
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
            // Only one app is remembered, and a second save replaces the first.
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
            // The saved app is cleared before the switch, so a second restore does nothing.
            savedInstance = null
            setCurrentInstance(saved)
            // Whatever activity is in front at this moment is finished. With none, only the
            // current app changes.
            val activity: Activity? = TheChurchApp.getCurrentActivity()
            activity?.finish()
        }
    }
}
