/*
 * Hosts the React Native "PlayerOverlay" component over the media player, wrapping the React root
 * view in a MediaLayout. A callback is registered on the MediaPlayback singleton in onCreate and
 * removed in onDestroy. While it is registered, every property change except one is sent to React
 * as a "MediaPlaybackStateChanged" event built by MediaPlaybackStateSerializer. Pause and resume
 * flip MediaPlayback's loading flag and refresh the layout. Resume closes the activity when there
 * is neither an active session nor a saved playlist.
 */
package com.lanmetra.thechurchapp.media

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.Observable
import com.facebook.react.ReactDelegate
import com.facebook.react.ReactNativeHost
import com.facebook.react.bridge.ReactContext
import com.lanmetra.thechurchapp.ReactPlatformBridge
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandler
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandlerFragment
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistHandler
import com.lanmetra.util.ThemeBuilder

class MediaFragment : ReactNativeHandlerFragment {

    private var layout: MediaLayout? = null

    constructor() {}

    @SuppressLint("ValidFragment")
    constructor(handler: PlaylistHandler) : super(handler) {}

    override fun reactNativePassThroughTouchesEnabled(): Boolean {
        // Touches that the React overlay does not handle reach the views below it.
        return true
    }

    override fun getReactMainComponentName(): String {
        return "PlayerOverlay"
    }

    override fun createReactDelegate(activity: Activity?, reactNativeHost: ReactNativeHost?, mainComponentName: String, props: Bundle?): ReactDelegate? {
        // The props passed in are replaced by those of a new ReactNativeHandler, so the caller's
        // props never reach the component.
        return super.createReactDelegate(activity, reactNativeHost, mainComponentName, ReactNativeHandler().props)
    }

    /**
     * The safe area insets of the layout, or null when there is no layout.
     */
    val safeAreaInsets: Rect?
        get() = layout?.systemInsets

    override fun getSupportedOrientations(): Int {
        // The user's orientation from Android P onward, the sensor's on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return ActivityInfo.SCREEN_ORIENTATION_USER
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    override fun getThemeBuilderForBottomBar(): ThemeBuilder.Builder {
        return super.getThemeBuilderForBottomBar().setStyle(0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The player screen adds nothing to the options menu.
        setHasOptionsMenu(false)

        // Tied to the fragment's lifetime, not its view's, so events keep flowing while the view
        // is recreated.
        MediaPlayback.getInstance().addOnPropertyChangedCallback(mediaPlaybackChangeCallback)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Each view gets a new layout around super's new React root view, in the current activity;
        // the layout of a previous view is unbound.
        layout?.unbind()
        layout = MediaLayout(activity, view)

        // The MediaLayout, not super's view, becomes the fragment's root view.
        return layout
    }

    override fun onDestroy() {

        super.onDestroy()

        // Without this removal the singleton would keep the callback and the fragment alive after
        // destruction.
        MediaPlayback.getInstance().removeOnPropertyChangedCallback(mediaPlaybackChangeCallback)

        layout?.unbind()
        layout = null
    }

    override fun onPause() {
        super.onPause()

        // Playback is marked loading while the screen is paused.
        MediaPlayback.getInstance().isLoading = true

        layout?.updateViews()
    }

    override fun onResume() {
        super.onResume()

        // Finishes only when both checks fail; a saved playlist keeps the screen open without an
        // active session.
        if (!MediaPlayback.getInstance().isActiveSession()) {

            if (!MediaPlayback.getInstance().hasSavedPlaylist()) {
                activity?.finish()
                return
            }
        }

        MediaPlayback.getInstance().isLoading = false

        layout?.updateViews()
    }

    override fun supportsConnectionBar(): Boolean {
        return false
    }

    private val mediaPlaybackChangeCallback: Observable.OnPropertyChangedCallback = object : Observable.OnPropertyChangedCallback() {

        override fun onPropertyChanged(observable: Observable, propertyId: Int) {

            // property 11 (inPictureInPicture) is not forwarded to React; Kotlin compiles before
            // data binding generates BR
            if (propertyId == 11) {
                return
            }

            // Before React has a context, or with no host, the change is dropped rather than
            // queued.
            val reactInstanceManager = reactNativeHost?.reactInstanceManager
            val context: ReactContext? = reactInstanceManager?.currentReactContext

            if (context != null) {
                // The state map is built fresh from the current playback state for each change,
                // whatever property changed.
                val params = MediaPlaybackStateSerializer.createStateMap()
                ReactPlatformBridge.sendEvent(context, "MediaPlaybackStateChanged", params)
            }

        }
    }

}
