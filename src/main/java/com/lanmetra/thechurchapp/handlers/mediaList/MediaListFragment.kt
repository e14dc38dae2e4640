/*
 * Shows the React Native "List" component as a view-all list of media items. Both the top and
 * bottom bars clear their fixed colors and use the light theme palette from DisplayOptions, and
 * the main toolbar is suppressed. When a handler is passed in, it is kept as a MediaListHandler.
 */
package com.lanmetra.thechurchapp.handlers.mediaList

import android.annotation.SuppressLint
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandlerFragment
import com.lanmetra.util.ThemeBuilder

/**
 * Fragment for display a view-all list for media items of a specific section type.
 */
class MediaListFragment : ReactNativeHandlerFragment {

    /**
     * Null when the fragment is built through the no-argument constructor.
     */
    private var viewAllHandler: MediaListHandler? = null

    constructor() : super()

    @SuppressLint("ValidFragment")
    constructor(handler: NavigationHandler) : super(handler) {
        // Throws ClassCastException if the handler is not a MediaListHandler.
        viewAllHandler = handler as MediaListHandler
    }

    /**
     * Reads the palette on each call, so the bar takes whatever light palette DisplayOptions
     * returns when it is themed.
     */
    override fun getThemeBuilderForBottomBar(): ThemeBuilder.Builder {
            val palette = DisplayOptions.getLightThemePalette()

            return super.getThemeBuilderForBottomBar()
                    .backgroundColor(null)
                    .foregroundColor(null)
                    .palette(palette)
        }

    /**
     * Styles the top bar the same way as the bottom bar, so both use one light palette and no
     * fixed colors.
     */
    override fun getThemeBuilderForTopBar(): ThemeBuilder.Builder {
            val palette = DisplayOptions.getLightThemePalette()

            return super.getThemeBuilderForTopBar()
                    .backgroundColor(null)
                    .foregroundColor(null)
                    .palette(palette)
        }

    override fun getReactMainComponentName(): String {
        return "List"
    }

    override fun suppressMainToolbar(): Boolean = true
}
