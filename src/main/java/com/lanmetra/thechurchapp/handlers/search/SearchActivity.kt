package com.lanmetra.thechurchapp.handlers.search

import android.view.Menu
import com.lanmetra.thechurchapp.NonRestoringFragmentHostActivity

/**
 * Activity associated with the Search handler.
 */
class SearchActivity : NonRestoringFragmentHostActivity() {

    /**
     * Leaves the menu as it is and always lets it be displayed.
     *
     * @param menu The menu of this activity.
     * @return Always true.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Returning true keeps the options menu shown without changing it.
        return true
    }
}
