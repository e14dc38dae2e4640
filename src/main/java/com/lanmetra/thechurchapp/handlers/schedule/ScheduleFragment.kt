/*
 * Fragment that shows the React component "Schedule" with the main toolbar suppressed, taking
 * everything else from ReactNativeHandlerFragment.
 */
package com.lanmetra.thechurchapp.handlers.schedule

import android.annotation.SuppressLint
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandlerFragment

class ScheduleFragment: ReactNativeHandlerFragment {

    // region Constructors

    constructor() : super()

    /**
     * Used when a handler creates its own fragment, while the no-arg constructor serves recreation
     * by Android.
     */
    @SuppressLint("ValidFragment")
    constructor(handler: NavigationHandler) : super(handler)

    // endregion

    // region Overridden Methods

    override fun getReactMainComponentName(): String {
        return "Schedule"
    }

    override fun suppressMainToolbar(): Boolean {
        return true
    }

    // endregion

}
