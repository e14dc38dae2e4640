package com.lanmetra.thechurchapp

import android.os.Bundle

/**
 * A host whose screen can't be rebuilt from saved state (a React screen): after a restart it
 * starts afresh from its intent.
 */
open class NonRestoringFragmentHostActivity : FragmentHostActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null makes the base class read the handler from the intent extras, never from
        // the saved bundle.
        super.onCreate(null)
    }
}
