package com.lanmetra.thechurchapp

import android.os.Bundle

/**
 * The full-screen host of a React screen (drawn under a transparent top bar). Like
 * [NonRestoringFragmentHostActivity], its screen can't be rebuilt from saved state: after a
 * restart it starts afresh from its intent.
 */
open class ReactFullscreenFragmentActivity : FullscreenFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Null makes the base class start from the intent, as if no state had been saved.
        super.onCreate(null)
    }
}
