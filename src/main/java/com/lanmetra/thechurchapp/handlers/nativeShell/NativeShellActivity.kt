package com.lanmetra.thechurchapp.handlers.nativeShell

import android.view.Menu
import com.lanmetra.thechurchapp.ReactFullscreenFragmentActivity

/**
 * Full-screen host for the NativeShell React component; the handler opens it through its default
 * activity class.
 */
class NativeShellActivity : ReactFullscreenFragmentActivity() {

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
