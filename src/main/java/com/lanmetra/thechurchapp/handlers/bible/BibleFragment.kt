/*
 * Hosts the React Native component named "Bible" in a handler fragment and sets its theming. The
 * top-bar style comes from the handler's custom style, or from its default top-bar style when the
 * custom one is NONE. A transparent style clears the background and tint colors. A missing handler
 * theme is filled from the app palette.
 */
package com.lanmetra.thechurchapp.handlers.bible

import android.annotation.SuppressLint
import android.graphics.Color
import com.lanmetra.thechurchapp.handlers.common.HeaderStyle
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandlerFragment
import com.lanmetra.util.ApplicationInstance
import com.lanmetra.util.ColorUtil
import com.lanmetra.util.ThemeBuilder

class BibleFragment : ReactNativeHandlerFragment {

    constructor() : super()

    @SuppressLint("ValidFragment")
    constructor(handler: NavigationHandler) : super(handler)

    override fun getReactMainComponentName() : String {
        return "Bible"
    }

    override fun getThemeBuilderForTopBar() : ThemeBuilder.Builder {
        val builder = super.getThemeBuilderForTopBar()
        // Example: a custom style of NONE with a default of TRANSPARENT gives TRANSPARENT, and any
        // other custom style wins over the default.
        val style = if (handler?.customTopBarStyle == HeaderStyle.NONE) handler?.topBarStyle else handler?.customTopBarStyle
        if (style == HeaderStyle.TRANSPARENT) {
            // translucent
            return builder.setBackgroundColor(null).setTintColor(null).setThemeName("theme")
        }
        return builder
    }

    override fun initializeTheme() {
        // A theme already set on the handler is kept.
        if (handler?.theme == null) {
            // use themePalette colors for contrast determination
            val themeIsDark = ColorUtil.isContrasting(ApplicationInstance.themePalette.primaryColor, Color.WHITE)

            handler?.theme = if (themeIsDark) "dark" else "light"
        }
    }
}
