/*
 * Navigation handler for the chat screen: it caches one ChatFragment until resetFragment clears
 * it, feeds React Native the chat provider's URL in place of the feed URL, and treats its content
 * domain as always authorized so tokens are always sent. When navigation targets an existing
 * ChatActivity, the pending module command goes to the running React Native view rather than
 * opening another screen.
 */
package com.lanmetra.thechurchapp.handlers.chat

import android.content.Context
import android.os.Bundle
import com.lanmetra.thechurchapp.ReactPlatformBridge
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment
import com.lanmetra.thechurchapp.handlers.common.HandlerType
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandler
import com.lanmetra.util.ApplicationInstance

/**
 * Handler for the chat React Native view.
 */
class ChatHandler : ReactNativeHandler() {
    private var fragment: HandlerFragment? = null

    override fun getFragment(): HandlerFragment? {
        if (fragment == null) {
            fragment = ChatFragment(this)
        }
        return fragment
    }

    override fun resetFragment() {
        fragment = null
    }

    override fun shouldPopToMainTabsBeforeDeepLink(): Boolean {
        return false
    }

    override val props: Bundle
        get() {
            val props = super.props

            // Same key as the base feedUri entry, so this value replaces it.
            props.putString("url", ApplicationInstance.getChatProviderInstance().getChatUrl())

            return props
        }

    override val defaultActivityClass: Class<*>
        get() = ChatActivity::class.java

    override fun navigate(context: Context?, errorMessageId: Int, flags: Int) {
        // Fall back to a fixed auth provider when none is set.
        // On the chat screen itself, pass the module command to React Native instead of navigating again.
        if (authProviderId == null) authProviderId = "00000000-0000-0000-0000-000000000000"
        if (context is ChatActivity) {
            ReactPlatformBridge.runModuleCommand(moduleCommand)
        } else {
            super.navigate(context, errorMessageId, flags)
        }
    }

    companion object {
        const val JSON_VALUE = "chat"
    }

    init {
        handlerName = JSON_VALUE
        type = HandlerType.Chat
    }

    /**
     * Forces the base props getter to include accessToken and sapToken.
     */
    override fun isContentDomainAuthorized(): Boolean = true
}
