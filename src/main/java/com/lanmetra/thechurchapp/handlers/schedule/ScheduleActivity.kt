package com.lanmetra.thechurchapp.handlers.schedule

import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import com.lanmetra.thechurchapp.NonRestoringFragmentHostActivity
import com.lanmetra.util.ApplicationInstance
import com.lanmetra.util.ColorUtil
import com.lanmetra.thechurchapp.R

/**
 * Host for the Schedule handler that can switch to the dark React theme.
 */
class ScheduleActivity : NonRestoringFragmentHostActivity() {

    /** @suppress
     */
    override fun restoreHandler(bundle: Bundle?): Boolean {
        // The theme is applied only when a handler was restored; otherwise the result is passed on
        // unchanged.
        val hasHandler = super.restoreHandler(bundle)

        if (hasHandler) {
            val themePalette = ApplicationInstance.getCurrentInstance()?.displayOptions?.getPalette("theme")

            // Dark theme when the handler asks for it or the app palette contrasts with white.
            if (navigationHandler?.theme == "dark" || (themePalette != null && ColorUtil.isContrasting(themePalette.primaryColor, Color.WHITE))) {
                setTheme(R.style.ReactNativeActivityTheme_Dark)
            }
        }

        return hasHandler
    }

    /**
     * Leaves the menu as it is and always lets it be displayed.
     *
     * @param menu The menu of this activity.
     * @return Always true.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return true
    }
}
