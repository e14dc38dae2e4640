package com.lanmetra.thechurchapp.media

import android.content.res.Configuration
import android.view.WindowManager
import com.lanmetra.thechurchapp.FullscreenFragmentActivity

/**
 * Hosts the now-playing screen (the MediaFragment of a PlaylistHandler) full screen; it can go
 * picture-in-picture while video plays.
 */
class MediaActivity : FullscreenFragmentActivity() {

    /** Keeps the screen on while video shows. */
    fun setVideoVisible(visible: Boolean) {
        // FLAG_KEEP_SCREEN_ON holds only while this window is visible.
        if (visible) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // Tells the shared playback state whether the activity is in picture-in-picture.
        MediaPlayback.getInstance().setInPictureInPicture(isInPictureInPictureMode)
    }
}
