/*
 * Binds the "mediaList" handler name and MediaList type to one cached MediaListFragment opened in
 * MediaListActivity. It reports its content domain as authorized and does not return to the main
 * tabs before a deep link.
 */
package com.lanmetra.thechurchapp.handlers.mediaList

import com.lanmetra.thechurchapp.handlers.common.HandlerFragment
import com.lanmetra.thechurchapp.handlers.common.HandlerType
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandler

/**
 * Handler for custom view-all lists a specific section type.
 */
class MediaListHandler : ReactNativeHandler() {

    companion object {
        const val JSON_VALUE = "mediaList"
    }

    private var fragment: HandlerFragment? = null

    init {
        type = HandlerType.MediaList
        handlerName = JSON_VALUE
    }

    /**
     * Creates the fragment on first use and returns the same instance until resetFragment clears
     * it.
     */
    override fun getFragment(): HandlerFragment {
        if (fragment == null) {
            fragment = MediaListFragment(this)
        }

        return fragment!!
    }

    override fun resetFragment() {
        fragment = null
    }

    /**
     * Unlike the other handlers here, it overrides getTargetActivityClass rather than
     * defaultActivityClass and returns MediaListActivity.
     */
    override fun getTargetActivityClass(): Class<*> {
        return MediaListActivity::class.java
    }

    override fun isContentDomainAuthorized(): Boolean {
        return true
    }

    override fun shouldPopToMainTabsBeforeDeepLink(): Boolean {
        return false
    }
}
