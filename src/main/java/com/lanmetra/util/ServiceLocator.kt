package com.lanmetra.util

import com.lanmetra.thechurchapp.api.ApiConfig
import com.lanmetra.thechurchapp.auth.UserComponent
import com.lanmetra.util.http.HttpFetcher
import com.lanmetra.util.http.HttpCallback

/**
 * Where the app's shared services are found: the HTTP fetcher, each app's configuration (its auth
 * manager), the services of the app shown now, the user, analytics settings and the guest token.
 */
object ServiceLocator {

    /** The object, as Java callers reach it. */
    @JvmField
    val instance = this

    /** The configurations of every app loaded so far. */
    class AppConfigs {
        /**
         * Keyed by app key, and a null key is a valid key of its own, so an app without a key
         * still gets one shared AppConfig.
         */
        private val configs = HashMap<String?, AppConfig>()

        /**
         * getOrPut is not atomic, so the lock makes two threads asking for the same key share one
         * AppConfig.
         */
        @Synchronized
        fun getConfig(appKey: String?): AppConfig = configs.getOrPut(appKey) { AppConfig(appKey) }

        /** The configuration of the app shown now. */
        fun getCurrentConfig(): AppConfig = getConfig(ApplicationInstance.getCurrentInstance().appKey)

        /** The configuration of the root app. */
        fun getDefaultConfig(): AppConfig = getConfig(ApplicationInstance.getRootInstance().appKey)
    }

    /**
     * The services as the screens reach them. The core and app components are this one object;
     * `services`, `session` and `sessionComponent` are the configuration of the app shown now.
     */
    class AppComponent {
        val userComponent = UserComponent()
        /**
         * Read on every access, so switching the shown app changes what services returns without
         * rebuilding this object.
         */
        val services: AppConfig get() = appConfigs.getCurrentConfig()
        val session: AppConfig get() = services
        val sessionComponent: AppConfig get() = services
    }

    /** Where analytics events go. */
    class AnalyticsProvider {
        /** The analytics URL, with {app_key} for the app's key. */
        fun getAnalyticsTemplate(): String? = ApiConfig.getAnalyticsTemplate()
    }

    /** Makes HTTP requests: `createRequest(callback).fetch(url, null, options)`. */
    class HttpClient {
        fun createRequest(callback: HttpCallback): HttpFetcher = HttpFetcher(callback)
    }

    private val appConfigs = AppConfigs()

    val appComponent = AppComponent()

    /**
     * The same object as appComponent, not a copy.
     */
    val coreComponent: AppComponent get() = appComponent

    val httpClient = HttpClient()

    @JvmField
    val analyticsProvider = AnalyticsProvider()

    @JvmStatic
    fun getAppConfigs(): AppConfigs = appConfigs

    /** A fetcher reporting to the callback: `createHttpFetcher(callback).fetch(url, null, options)`. */
    @JvmStatic
    fun createHttpFetcher(callback: HttpCallback): HttpFetcher = httpClient.createRequest(callback)

    /** The token of a user who has not logged in, kept by the app shown now. */
    @JvmStatic
    fun setGuestToken(token: String?) {
        ApplicationInstance.getCurrentInstance().guestToken = token
    }
}
