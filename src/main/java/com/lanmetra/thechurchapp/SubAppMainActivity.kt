package com.lanmetra.thechurchapp

import android.os.Bundle

/**
 * The main screen of a sub-app: while its app loads, it shows the sub-app loading screen, whose
 * cancel button returns to the saved app stack.
 */
class SubAppMainActivity : MainActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLoadingScreen()
    }
}
