/*
 * Hosts the Groups screen; onPrepareOptionsMenu returns true without changing the menu, so the
 * menu is still shown.
 */
package com.lanmetra.thechurchapp.handlers.groups

import android.view.Menu
import com.lanmetra.thechurchapp.NonRestoringFragmentHostActivity

class GroupsActivity : NonRestoringFragmentHostActivity() {
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return true
    }
}
