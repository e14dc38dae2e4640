package com.lanmetra.thechurchapp.handlers.nativeShell

import com.lanmetra.thechurchapp.handlers.common.HandlerFragment
import com.lanmetra.thechurchapp.handlers.common.HandlerType
import com.lanmetra.thechurchapp.handlers.common.HeaderStyle
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandler

/**
 * Handler for the NativeShell screen; keeps one fragment until it is reset.
 */
class NativeShellHandler : ReactNativeHandler() {

    private var fragment: HandlerFragment? = null

    init {
        this.type = HandlerType.NativeShell
        this.handlerName = JSON_VALUE
    }

    override fun getDefaultTopBarStyle(): HeaderStyle?
        = HeaderStyle.TRANSPARENT

    override fun isContentDomainAuthorized(): Boolean
        = true

    override fun shouldPopToMainTabsBeforeDeepLink(): Boolean {
        return false
    }

    /**
     * Creates a new Fragment if necessary, otherwise returns the existent fragment.
     * @return A [HandlerFragment] for this handler.
     */
    override fun getFragment(): HandlerFragment {
        // Reuses the cached fragment so repeated calls return the same instance.
        if (null == fragment) {
            fragment = NativeShellFragment(this)
        }

        // Safe to force: the branch above has just set the field when it was null.
        return fragment!!
    }

    /**
     * Clears the cached fragment, so that a new fragment is created.
     */
    override fun resetFragment() {
        this.fragment = null
    }

    companion object {
        /**
         * Name this handler is known by in JSON, also set as the handler name.
         */
        const val JSON_VALUE = "nativeShell"
    }

    override val defaultActivityClass: Class<*>
        get() = NativeShellActivity::class.java
}
