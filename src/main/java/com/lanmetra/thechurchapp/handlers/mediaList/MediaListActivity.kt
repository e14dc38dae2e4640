package com.lanmetra.thechurchapp.handlers.mediaList

import android.view.Menu
import com.lanmetra.thechurchapp.FragmentHostActivity

/**
 * Activity for display a view-all list for media items of a specific section type.
 */
class MediaListActivity : FragmentHostActivity() {
    /**
     * Skips the superclass logic; returning true lets Android show the menu unchanged.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return true
    }
}
