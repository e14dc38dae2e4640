/*
 * Swaps the cast button's remote-route icon for a copy tinted with foregroundColor. The tint is
 * applied at three points: when the button is created, each time it is fetched, and when the color
 * changes. Each time, applyColor reads the external-route drawable from the MediaRouter theme's
 * button style, mutates it and installs it on the button.
 */
package com.lanmetra.util.cast

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.view.ContextThemeWrapper
import androidx.core.graphics.drawable.DrawableCompat
import androidx.mediarouter.app.MediaRouteActionProvider
import androidx.mediarouter.app.MediaRouteButton

class TintableMediaRouteActionProvider(context: Context) : MediaRouteActionProvider(context) {
    var foregroundColor = Color.WHITE
        set(color) {
            field = color
            // Before the button exists the super getter returns null, so an early color is only
            // stored and gets applied later by onCreateMediaRouteButton.
            applyColor(super.getMediaRouteButton())
        }

    fun applyColor(button: MediaRouteButton?) {
        if (button == null) return
        val context =
            ContextThemeWrapper(getContext(), androidx.mediarouter.R.style.Theme_MediaRouter)
        val a: TypedArray = context.obtainStyledAttributes(
            null, androidx.mediarouter.R.styleable.MediaRouteButton,
            androidx.mediarouter.R.attr.mediaRouteButtonStyle, 0
        )
        val buttonDrawable =
            a.getDrawable(androidx.mediarouter.R.styleable.MediaRouteButton_externalRouteEnabledDrawable)
        // The TypedArray is recycled right after the single read; the drawable it returned stays
        // usable.
        a.recycle()
        if (buttonDrawable != null) {
            // mutate gives this drawable its own state, so the tint does not spread to other users
            // of the same resource.
            val tintDrawable = buttonDrawable.mutate()
            DrawableCompat.setTint(tintDrawable, foregroundColor)
            button.setRemoteIndicatorDrawable(tintDrawable)
        }
    }

    override fun getMediaRouteButton(): MediaRouteButton? {
        val button = super.getMediaRouteButton()
        applyColor(button)
        return button
    }

    override fun onCreateMediaRouteButton(): MediaRouteButton {
        val button = super.onCreateMediaRouteButton()
        applyColor(button)
        return button
    }
}
