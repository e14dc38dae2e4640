package com.lanmetra.thechurchapp.handlers.chat

import android.view.Menu

/**
 * Activity for displaying the chat React Native view.
 */
class ChatActivity : com.lanmetra.thechurchapp.NonRestoringFragmentHostActivity() {
    /**
     * Returns true without calling super, so the menu is still shown but the base class does not
     * prepare it.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return true
    }
}
