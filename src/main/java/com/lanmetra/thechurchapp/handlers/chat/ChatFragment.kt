/*
 * Hosts the React Native "Chat" component for a ChatHandler, hiding the main toolbar.
 */
package com.lanmetra.thechurchapp.handlers.chat

import android.annotation.SuppressLint
import android.graphics.Color
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandlerFragment
import com.lanmetra.util.ThemeBuilder

class ChatFragment : ReactNativeHandlerFragment {
    private lateinit var chatHandler: ChatHandler

    constructor() : super() {}

    @SuppressLint("ValidFragment")
    constructor(handler: NavigationHandler) : super(handler) {
        // Reads the handler set by the base constructor; any other handler type throws
        // ClassCastException.
        chatHandler = this.handler as ChatHandler
    }

    override fun getReactMainComponentName(): String {
        return "Chat"
    }

    // chat never shows the main toolbar
    override fun suppressMainToolbar(): Boolean {
        return true
    }

    override fun getThemeBuilderForTopBar(): ThemeBuilder.Builder {
        // These setters run after the base theme, so they override any transparent-header styling
        // it chose.
        return super.getThemeBuilderForTopBar()
                .setIcon(null)
                .setBackgroundColor(Color.WHITE)
                .setTextColor(Color.BLACK)
    }
}
