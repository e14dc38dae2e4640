/*
 * Shows the React Native "Groups" component in a handler fragment. It gives the top bar fixed
 * white and black colors instead of a theme key, suppresses the main toolbar, and keeps the
 * creating handler as a GroupsHandler.
 */
package com.lanmetra.thechurchapp.handlers.groups

import android.annotation.SuppressLint
import android.graphics.Color
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandlerFragment
import com.lanmetra.util.ThemeBuilder

class GroupsFragment : ReactNativeHandlerFragment {

    private var groupsHandler: GroupsHandler? = null

    constructor() : super()

    @SuppressLint("ValidFragment")
    constructor(handler: NavigationHandler) : super(handler) {
        // Throws ClassCastException if any other handler type is passed. The field stays null when
        // the fragment is built through the no-argument constructor.
        groupsHandler = handler as GroupsHandler
    }

    /**
     * Sets themeKey to null so that no theme lookup overrides the explicit white background and
     * black foreground.
     */
    override fun getThemeBuilderForTopBar(): ThemeBuilder.Builder
        = super.getThemeBuilderForTopBar()
                .themeKey(null)
                .backgroundColor(Color.WHITE)
                .foregroundColor(Color.BLACK)

    override fun getReactMainComponentName(): String {
        return "Groups"
    }

    override fun suppressMainToolbar(): Boolean = true
}
