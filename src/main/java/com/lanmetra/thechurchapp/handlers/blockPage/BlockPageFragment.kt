/*
 * Hosts the React Native component named "BlockPage". When the handler has no theme, it sets one
 * to dark or light, depending on whether the app palette's primary color contrasts with white.
 */
package com.lanmetra.thechurchapp.handlers.blockPage

import android.annotation.SuppressLint
import android.graphics.Color
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandlerFragment
import com.lanmetra.util.ApplicationInstance
import com.lanmetra.util.ColorUtil

class BlockPageFragment : ReactNativeHandlerFragment {

    private lateinit var blockPageHandler: BlockPageHandler

    constructor() : super()

    @SuppressLint("ValidFragment")
    constructor(handler: NavigationHandler) : super(handler) {

        // The "as" cast throws ClassCastException if the handler is not a BlockPageHandler.
        blockPageHandler = this.handler as BlockPageHandler
    }

    override fun getReactMainComponentName() : String {
        return "BlockPage"
    }

    override fun initializeTheme() {
        if (handler?.theme == null) {
            // use themePalette colors for contrast determination
            val themeIsDark = ColorUtil.isContrasting(ApplicationInstance.themePalette.primaryColor, Color.WHITE)
            handler?.theme = if (themeIsDark) "dark" else "light"
        }
    }
}
