/*
 * Fragment that shows the React component "NativeShell" with the main toolbar suppressed and a top
 * bar given fixed colors. When its handler has no theme, it derives one from the app's theme
 * palette before the base class uses it. The handler constructor keeps the handler cast to
 * NativeShellHandler, while the no-arg constructor lets Android recreate the fragment and leaves
 * that field null.
 */
package com.lanmetra.thechurchapp.handlers.nativeShell

import android.annotation.SuppressLint
import android.graphics.Color
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandlerFragment
import com.lanmetra.util.ApplicationInstance
import com.lanmetra.util.ColorUtil
import com.lanmetra.util.ThemeBuilder

class NativeShellFragment : ReactNativeHandlerFragment {

    private var nativeShellHandler: NativeShellHandler? = null

    constructor() : super()

    @SuppressLint("ValidFragment")
    constructor(handler: NavigationHandler) : super(handler) {
        // The cast throws if a handler of another type is passed.
        this.nativeShellHandler = this.handler as NativeShellHandler
    }

    // region Overridden Methods

    public override fun getThemeBuilderForTopBar(): ThemeBuilder.Builder {
        // Builds on the base top-bar builder, so only these four settings differ from it.
        return super.getThemeBuilderForTopBar()
            .setBackgroundColor(0)
            .setForegroundColor(ColorUtil.parseColorOrDefault("#FFFFFF"))
            .setPalette(null)
            .setTitleColor(null)
    }

    override fun initializeTheme() {
        // Without a theme of its own, the handler takes the one matching the app's theme palette.
        if (this.handler.theme == null) {

            // Defaults to the light palette when the app has no theme palette.
            val homePalette = ApplicationInstance.getCurrentInstance().displayOptions.getPalette("theme") ?: DisplayOptions.getLightThemePalette()
            // For example, a near-black primary color contrasts with white and yields "dark",
            // while a pale primary yields "light".
            val homeThemeNightMode = ColorUtil.isContrasting(homePalette.primaryColor, Color.WHITE)

            // Only set when missing, so a theme the handler already has is kept.
            this.handler.theme = if (homeThemeNightMode) "dark" else "light"
        }
    }

    override fun getReactMainComponentName(): String {
        return "NativeShell"
    }

    override fun suppressMainToolbar(): Boolean {
        return true
    }

    // endregion

}
