/*
 * Turns https links, notification intents and first-launch clipboard contents into queued
 * navigation handlers, and looks through the queued handlers for app switches. A universal link is
 * probed with uncached HEAD requests, and its redirect target is parsed into handlers. When
 * handlers are queued, the link itself is handed to UrlLauncher. Every function works on the
 * shared TheChurchApp.pendingHandlers list, either adding to it or scanning and pruning its
 * AppHandler entries. The clipboard check is guarded by a stored preference flag, so it takes
 * effect once per install at most.
 */
package com.lanmetra.thechurchapp.handlers.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.lanmetra.thechurchapp.TheChurchApp
import com.lanmetra.thechurchapp.api.AsyncDataUploader
import com.lanmetra.thechurchapp.dataObjects.MetricData
import com.lanmetra.thechurchapp.handlers.app.AppHandler
import com.lanmetra.util.Analytics
import com.lanmetra.util.ApplicationInstance
import com.lanmetra.util.NetworkUtil
import com.lanmetra.util.ServiceLocator
import com.lanmetra.util.StringUtils
import com.lanmetra.util.TimeFormatUtil
import com.lanmetra.util.http.HttpCallback
import com.lanmetra.util.http.HttpConnectionOptions
import com.lanmetra.util.http.NameValuePair
import com.lanmetra.util.http.UrlLauncher

abstract class UniversalLinkHelper {

    companion object {

        /**
         * Returns true as soon as an https link is accepted, before any response arrives, so true
         * means the probe was started, not that navigation happened. Any other scheme, or a null
         * uri, returns false and sends nothing.
         */
        fun openUniversalLink(uri: Uri?, source: String): Boolean {
            if (uri != null && uri.scheme == "https") {
                // Only the sources "default" and "clipboard" are logged, but every source still
                // goes to the server as the sap-source parameter.
                if (source == "default") {
                    Analytics.logEvent("universal_link_default", mapOf("url" to uri.toString()))
                } else if (source == "clipboard") {
                    Analytics.logEvent("universal_link_from_clipboard", mapOf("url" to uri.toString()))
                }

                // The same options object is reused for the second request to the short URL, so it
                // is also an uncached HEAD request with the same sap-source parameter.
                val options = HttpConnectionOptions()
                options.useCache = false
                options.method = "HEAD"
                options.params = listOf(NameValuePair("sap-source", source))

                ServiceLocator.httpClient.createRequest(object : HttpCallback() {
                    // A response without redirect is only useful if it carries an X-Sap-Short-Url
                    // header. That URL is then fetched, and its redirect decides navigation
                    // exactly as below, except that the short URL is the one launched.
                    override fun onResponse(bytes: ByteArray, statusCode: Int, headers: Map<String, String>?, fromCache: Boolean, isExpired: Boolean) {
                        val shortUrl = StringUtils.parseUri("NavigationUtil", TimeFormatUtil.getIgnoreCase("X-Sap-Short-Url", headers))
                        if (!NetworkUtil.isHttpError(statusCode) && shortUrl != null) {
                            ServiceLocator.httpClient.createRequest(object : HttpCallback() {
                                override fun onRedirect(url: String) {
                                    val newUrl = StringUtils.parseUri("NavigationUtil", url)
                                    if (queueSapHandlersFromUri(newUrl)) {
                                        UrlLauncher.launch(shortUrl.toString())
                                    }
                                }
                            }).fetch(shortUrl.toString(), null, options)
                        }
                    }

                    // A redirect from the original link is parsed into handlers. The original uri
                    // is launched only if at least one handler was queued.
                    override fun onRedirect(url: String) {
                        val newUrl = StringUtils.parseUri("NavigationUtil", url)
                        if (queueSapHandlersFromUri(newUrl)) {
                            UrlLauncher.launch(uri.toString())
                        }
                    }
                }).fetch(uri.toString(), null, options)

                return true
            } else {
                return false
            }
        }

        /**
         * Returns true only when the uri produced a non-empty handler list, which callers use as
         * the signal to launch the link.
         */
        fun queueSapHandlersFromUri(uri: Uri?): Boolean {
            val sapHandlers = NavigationHandler.getSapHandlersFromUri(uri)
            if (StringUtils.isNotEmpty(sapHandlers)) {
                NavigationHandler.queueSapHandlers(sapHandlers)
                return true
            }

            return false
        }

        fun handleNotificationIntent(intent: Intent) {
            val id = intent.getStringExtra("id")
            // The metric is sent only for notifications carrying an id. The handler lookup below
            // runs either way, so a notification without an id can still navigate.
            if (StringUtils.isNotEmpty(id)) {
                val data = MetricData()
                data.type = ("notification_event")
                data.subtype = (intent.getStringExtra("subtype"))
                data.action = ("opened")
                data.id = (id)

                val url = intent.getStringExtra("metrics_url")
                AsyncDataUploader.getInstance().uploadMetric(data, url)
            }

            val actionHandler = NavigationHandler.getSapHandlerFromIntent(intent)
            if (actionHandler != null) {
                NavigationHandler.queueSapHandler(actionHandler)
            }
        }

        fun checkClipboardOnFirstLaunch(): Boolean {
            val prefs = TheChurchApp.getDefaultPreferences()
            // Once the flag is true, every later call returns false without touching the
            // clipboard.
            if (prefs.getBoolean("is_clipboard_check_completed_for_first_app_launch", false)) {
                return false
            } else if (TheChurchApp.pendingHandlers.size > 0) {
                //not first app launch
                return false
            } else {
                // The flag is committed before the clipboard is read, so the check is not retried
                // even if the clipboard holds nothing usable.
                val editor = prefs.edit()
                editor.putBoolean("is_clipboard_check_completed_for_first_app_launch", true)
                editor.commit()

                var uri: Uri? = null
                val clipboard = TheChurchApp.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                if (clipboard.hasPrimaryClip()) {
                    // Only the first clip item is used. Its uri is preferred, and its text is
                    // parsed as a fallback.
                    val item = clipboard.primaryClip?.getItemAt(0)
                    uri = item?.uri
                    if (uri == null) {
                        uri = StringUtils.parseUri("NavigationUtil", item?.text.toString())
                    }
                }

                if (uri != null
                        && "https" == uri.scheme
                        && (uri.host?.contains("short.example") ?: false
                        || uri.host?.contains("platform.example") ?: false
                        || uri.host?.contains("platform-net.example") ?: false)) {
                    return openUniversalLink(uri, "clipboard")
                } else {
                    return false
                }
            }
        }

        /** The app key a queued link switches to, when it is not the current app's. */
        fun getPendingAppKey(): String? {
            val appKey = getCurrentAppKey()
            // The comparison ignores case. For example, a queued key "abc" with a current key
            // "ABC" gives null, because no switch is needed.
            return if (appKey != null && !appKey.equals(ApplicationInstance.getCurrentInstance().appKey, true)) appKey else null
        }

        /** Drops the queued app switches, once the app they name is being loaded. */
        fun clearPendingAppKey() {
            removeAppHandlers()
        }

        /** Opens a link copied before the first launch, once the content is ready. */
        fun processPendingLink() {
            // The result is dropped. After the first call sets the preference flag, this does
            // nothing.
            checkClipboardOnFirstLaunch()
        }

        /**
         * 1. Gets the most recent AppHandler in the journey
         * 2. Get the app key from the AppHandler
         * 3. Returns the appKey
         */
        fun getCurrentAppKey(): String? {
            val pendingHandlers = TheChurchApp.pendingHandlers
            if (pendingHandlers != null) {
                // Scans from the newest handler back, so the most recent AppHandler with a
                // non-empty key wins.
                for (i in pendingHandlers.indices.reversed()) {
                    val sapHandler = pendingHandlers[i]
                    if (sapHandler is AppHandler) {
                        if (StringUtils.isNotEmpty(sapHandler.appKey)) {
                            return sapHandler.appKey
                        }
                    }
                }
            }

            return null
        }

        /**
         * 1. Removes all AppHandlers that have an app key from the journey.
         */
        fun removeAppHandlers() {
            val pendingHandlers = TheChurchApp.pendingHandlers
            if (pendingHandlers != null) {
                // Walking the indices backwards keeps removeAt from shifting entries that have not
                // been visited yet.
                for (i in pendingHandlers.indices.reversed()) {
                    val sapHandler = pendingHandlers[i]
                    if (sapHandler is AppHandler) {
                        if (StringUtils.isNotEmpty(sapHandler.appKey)) {
                            TheChurchApp.pendingHandlers.removeAt(i)
                        }
                    }
                }
            }
        }
    }
}
