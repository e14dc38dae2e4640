package com.lanmetra.thechurchapp

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.PixelFormat
import android.os.Bundle
import android.util.DisplayMetrics
import com.lanmetra.thechurchapp.api.ApiConfig
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler
import com.lanmetra.thechurchapp.handlers.common.UniversalLinkHelper
import com.lanmetra.util.DeviceUtil
import com.lanmetra.util.Logger
import com.lanmetra.util.StringUtils

/**
 * A splash screen that sets up the session and dispatches the launch intent
 */
class SplashActivity : Activity() {

    /**
     * Initialize the activity window.
     */
    private fun initWindow() {
        logDisplayInfo()

        window.setFormat(PixelFormat.RGBA_8888)

        // Analytics data and the session id are reset on every pass through this screen, including
        // deep-link launches.
        TheChurchApp.clearAnalyticsSessionData()
        TheChurchApp.resetSessionId()
    }

    /**
     * Launch AppUtilityActivity
     */
    private fun launchAppUtility() {
        if (!isFinishing) {
            val intent = Intent(this, AppUtilityActivity::class.java)
            // CLEAR_TOP removes any activities above an existing AppUtilityActivity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Launch the app from the splash screen
     */
    private fun launchMain() {
        if (!isFinishing) {
            TheChurchApp.updateSession(this)

            // Launch MainActivity or handle deep link
            handleDeepLink()
            finish()
        }
    }

    /**
     * dispatch deep link information
     */
    private fun handleDeepLink() {
        if (TheChurchApp.isSessionActive()) {
            // An active session reopens MainActivity over the stack instead of going home first.
            MainActivity.start(ApiConfig.ROOT_APP_KEY, this, Intent.FLAG_ACTIVITY_CLEAR_TOP)

        } else {
            // otherwise push home
            if (shouldNavigateHome()) {
                NavigationHandler.navigate("home", null, TheChurchApp.getAppContext())
            }
        }

        // queue general URIs; if none were queued, try the other link types
        val uri = intent.data
        // A true result means general URIs were queued, so universal-link and notification
        // handling are skipped.
        val shouldTerminateSplash = UniversalLinkHelper.queueSapHandlersFromUri(uri)

        if (!shouldTerminateSplash) {
            UniversalLinkHelper.openUniversalLink(uri, "default")
        }

        if (!shouldTerminateSplash) {
            // then try a push intent
            UniversalLinkHelper.handleNotificationIntent(intent)
        }
    }

    /**
     * Log the display device information.
     */
    private fun logDisplayInfo() {
        Logger.debug(TAG, packageName)
        val metrics = DisplayMetrics()
        val defaultDisplay = windowManager.defaultDisplay
        defaultDisplay.getMetrics(metrics)
        Logger.debug(TAG, "" + metrics.widthPixels + "x" + metrics.heightPixels)
        Logger.debug(TAG, metrics.toString())
    }

    private fun shouldNavigateHome(): Boolean {
        var sapHandlers = NavigationHandler.getSapHandlersFromUri(intent.data)
        // Falls back to a single handler from the intent extras only when the URI produced none.
        if (!StringUtils.isNotEmpty(sapHandlers)) {
            val sapHandler = NavigationHandler.getSapHandlerFromIntent(intent)
            if (sapHandler != null) {
                sapHandlers = listOf(sapHandler)
            }
        }

        if (StringUtils.isNotEmpty(sapHandlers)) {
            for (sapHandler in sapHandlers!!) {
                // One handler that does not need the main tabs first is enough to skip going home.
                if (!sapHandler.shouldPopToMainTabsBeforeDeepLink()) {
                    // Navigate to the resource directly when any handler doesn't need the tabs first
                    return false
                }
            }
            return true

        } else {
            // If the target segments cannot be determined, just navigate to home first
            return true
        }
    }

    // region override functions
    /** Called when the activity is first created. */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initWindow()

        // lock phones to portrait
        if (!DeviceUtil.isTablet()) {
            // Tablets keep whatever orientation the manifest or system gives them.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }

        if (ApiConfig.isAppUtility()) {
            launchAppUtility()
        } else {
            launchMain()
        }
    }

    override fun onStop() {
        super.onStop()
        // Balances the session tracking started in launchMain, as BaseActivity does in onPause.
        TheChurchApp.onActivityStopped()
    }

    // endregion

    companion object {
        private val TAG = "SplashActivity"
    }

}
