/*
 * Renders the "DynamicMedia" React Native component, with a dark theme and a top bar styled from
 * its DynamicMediaHandler. The custom top bar style is used first, and the handler's own
 * topBarStyle only when the custom one is NONE.
 */
package com.lanmetra.thechurchapp.handlers.dynamicMedia

import android.annotation.SuppressLint
import android.graphics.Color
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions
import com.lanmetra.thechurchapp.handlers.common.HeaderStyle
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandlerFragment
import com.lanmetra.util.ThemeBuilder

class DynamicMediaFragment : ReactNativeHandlerFragment {
    private var dynamicMediaHandler: DynamicMediaHandler? = null

    /**
     * With no handler, dynamicMediaHandler stays null, and the top bar keeps the builder from the
     * superclass.
     */
    constructor()

    @SuppressLint("ValidFragment")
    constructor(handler: NavigationHandler) : super(handler) {
        // The handler must be a DynamicMediaHandler, or this cast throws.
        this.dynamicMediaHandler = this.handler as DynamicMediaHandler
    }

    override fun getReactMainComponentName(): String {
        return "DynamicMedia"
    }

    override fun initializeTheme() {
        if (handler != null) {
            handler!!.theme = "dark"
        }
    }

    override fun getThemeBuilderForTopBar(): ThemeBuilder.Builder {
        val builder = super.getThemeBuilderForTopBar()

        var topBarStyle: HeaderStyle? = null
        if (dynamicMediaHandler != null) {
            topBarStyle = dynamicMediaHandler!!.customTopBarStyle
        }
        // A null custom style does not fall back; only NONE does.
        if (topBarStyle === HeaderStyle.NONE && dynamicMediaHandler != null) {
            topBarStyle = dynamicMediaHandler!!.topBarStyle
        }

        if (topBarStyle === HeaderStyle.HIDDEN || topBarStyle === HeaderStyle.TRANSPARENT) {
            // Hidden and transparent bars get a clear background tinted with the dark palette's
            // accent, and the palette and text colour are cleared.
            return builder.setBackgroundColor(Color.TRANSPARENT).setTintColor(DisplayOptions.getDarkThemePalette().getPrimaryAccentColor()).setPalette(null).setTextColor(null)
        } else if (topBarStyle === HeaderStyle.DARK) {
            return builder.setBackgroundColor(null).setTintColor(null).setPalette(DisplayOptions.getDarkThemePalette())
        } else if (topBarStyle === HeaderStyle.LIGHT) {
            return builder.setBackgroundColor(null).setTintColor(null).setPalette(DisplayOptions.getLightThemePalette())
        }

        // Any other style, including null, leaves the superclass builder unchanged.
        return builder
    }
}
