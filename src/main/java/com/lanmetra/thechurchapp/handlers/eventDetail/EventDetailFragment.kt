/*
 * Shows the React Native component registered as "Events" in a handler fragment. The top bar keeps
 * the base theme builder but clears its fixed background and foreground colors and reads its look
 * from the "theme" key.
 */
package com.lanmetra.thechurchapp.handlers.eventDetail

import android.annotation.SuppressLint
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandlerFragment
import com.lanmetra.util.ThemeBuilder

/**
 * Fragment for the event detail screen.
 */
class EventDetailFragment : ReactNativeHandlerFragment {

    constructor() : super()

    /**
     * Keeps the handler that builds the fragment; the no-argument constructor remains so the
     * system can recreate the fragment without one.
     */
    @SuppressLint("ValidFragment")
    constructor(handler: NavigationHandler) : super(handler)

    override fun getThemeBuilderForTopBar(): ThemeBuilder.Builder
        = super.getThemeBuilderForTopBar()
                .backgroundColor(null)
                .foregroundColor(null)
                .themeKey("theme")

    override fun getReactMainComponentName(): String {
        return "Events"
    }
}
