/*
 * Binds the "giving" handler name and Giving type to one GivingFragment, created on demand and
 * cached. The handler opens it in ReactFullscreenFragmentActivity by default.
 */
package com.lanmetra.thechurchapp.handlers.giving

import com.lanmetra.thechurchapp.ReactFullscreenFragmentActivity
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment
import com.lanmetra.thechurchapp.handlers.common.HandlerType
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandler

class GivingHandler : ReactNativeHandler() {

    companion object {
        const val JSON_VALUE = "giving"
    }

    private var fragment: HandlerFragment? = null

    init {
        type = HandlerType.Giving
        handlerName = JSON_VALUE
    }

    /**
     * Builds the fragment only when none is cached, so repeated calls share one instance. After
     * resetFragment sets it to null, a new one is built.
     */
    override fun getFragment(): HandlerFragment {
        if (fragment == null) {
            fragment = GivingFragment(this)
        }

        return fragment!!
    }

    override fun resetFragment() {
        fragment = null
    }

    override val defaultActivityClass: Class<*> get() {
        return ReactFullscreenFragmentActivity::class.java
    }
}
