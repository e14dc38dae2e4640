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

    private var viewAllHandler: MediaListHandler? = null

    constructor() : super()

    @SuppressLint("ValidFragment")
    constructor(handler: NavigationHandler) : super(handler) {
        viewAllHandler = handler as MediaListHandler
    }

    override val themeBuilderForBottomBar: ThemeBuilder.Builder
        get() {
            val palette = DisplayOptions.getLightThemePalette()

            return super.themeBuilderForBottomBar
                    .backgroundColor(null)
                    .foregroundColor(null)
                    .palette(palette)
        }

    override val themeBuilderForTopBar: ThemeBuilder.Builder
        get() {
            val palette = DisplayOptions.getLightThemePalette()

            return super.themeBuilderForTopBar
                    .backgroundColor(null)
                    .foregroundColor(null)
                    .palette(palette)
        }

    override fun getReactMainComponentName(): String? {
        return "List"
    }

    override fun suppressMainToolbar(): Boolean = true
}
