package com.lanmetra.thechurchapp.handlers.schedule

import com.lanmetra.thechurchapp.handlers.common.HandlerFragment
import com.lanmetra.thechurchapp.handlers.common.HandlerType
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandler

/**
 * Handler for the schedule experience.
 */
class ScheduleHandler : ReactNativeHandler() {

    private var fragment: HandlerFragment? = null

    init {
        // Type and name identify this handler; the name matches the JSON value below.
        this.type = HandlerType.Schedule
        this.handlerName = JSON_VALUE
    }

    // region Overridden Methods

    /**
     * @suppress
     */
    override val defaultActivityClass: Class<*>
        get() = ScheduleActivity::class.java

    override fun isContentDomainAuthorized(): Boolean
        = true

    /**
     * @suppress
     */
    override fun shouldPopToMainTabsBeforeDeepLink(): Boolean {
        return false
    }

    /**
     * Creates a new Fragment if necessary, otherwise returns the existent fragment.
     * @return A [HandlerFragment] for this handler.
     */
    override fun getFragment(): HandlerFragment {
        // Creates the fragment lazily and then returns the cached one until it is reset.
        if (fragment == null) {
            fragment = ScheduleFragment(this)
        }

        // Non-null here because the branch above fills a null field.
        return fragment!!
    }

    /**
     * Clears the cached fragment, so that a new fragment is created.
     */
    override fun resetFragment() {
        // The next call to getFragment builds a new ScheduleFragment.
        fragment = null
    }

    // endregion

    companion object {

        /**
         * The JSON value for this handler.
         */
        const val JSON_VALUE = "schedule"
    }
}
