/*
 * Fragment that shows the React component "Search" with the main toolbar suppressed and the light
 * theme palette on both bars. Each bar builder starts from the base builder, clears its explicit
 * background and foreground colors and then sets the light palette, so the app's own theme does
 * not reach these bars.
 */
package com.lanmetra.thechurchapp.handlers.search

import android.annotation.SuppressLint
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandlerFragment
import com.lanmetra.util.ThemeBuilder

/**
 * Main search screen.
 */
class SearchFragment: ReactNativeHandlerFragment {

    private var searchHandler: SearchHandler? = null

    // region Constructors

    constructor() : super()

    @SuppressLint("ValidFragment")
    constructor(handler: NavigationHandler) : super(handler) {
        // The cast throws for any handler that is not a SearchHandler. After the no-arg
        // constructor this field stays null.
        this.searchHandler = this.handler as SearchHandler
    }

    // endregion

    // region Overridden Methods

    public override fun getThemeBuilderForBottomBar(): ThemeBuilder.Builder {
        // Both bars are built the same way, so a change here usually belongs in the top bar as
        // well.
        return super.getThemeBuilderForBottomBar()
            .setBackgroundColor(null)
            .setForegroundColor(null)
            .setPalette(DisplayOptions.getLightThemePalette())
    }

    public override fun getThemeBuilderForTopBar(): ThemeBuilder.Builder {
        return super.getThemeBuilderForTopBar()
            .setBackgroundColor(null)
            .setForegroundColor(null)
            .setPalette(DisplayOptions.getLightThemePalette())
    }

    override fun getReactMainComponentName(): String {
        return "Search"
    }

    override fun suppressMainToolbar(): Boolean {
        return true
    }

    // endregion

}
