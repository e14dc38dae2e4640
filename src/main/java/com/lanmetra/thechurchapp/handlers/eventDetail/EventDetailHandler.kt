/*
 * Binds the "eventDetail" handler name and EventDetail type to one EventDetailFragment, built on
 * demand and shown in ReactFullscreenFragmentActivity by default.
 */
package com.lanmetra.thechurchapp.handlers.eventDetail

import com.lanmetra.thechurchapp.ReactFullscreenFragmentActivity
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment
import com.lanmetra.thechurchapp.handlers.common.HandlerType
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandler

class EventDetailHandler : ReactNativeHandler() {

    companion object {
        const val JSON_VALUE = "eventDetail"
    }

    /**
     * Holds one fragment per handler; it is null until getFragment first runs and again after
     * resetFragment.
     */
    private var fragment: HandlerFragment? = null

    init {
        type = HandlerType.EventDetail
        handlerName = JSON_VALUE
    }

    /**
     * Creates the fragment on the first call and returns that same instance until resetFragment
     * clears it. The next call then builds a fresh one bound to this handler.
     */
    override fun getFragment(): HandlerFragment {
        if (fragment == null) {
            fragment = EventDetailFragment(this)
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
