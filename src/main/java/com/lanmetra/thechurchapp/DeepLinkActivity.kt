/*
 * Forwards each incoming intent, both at creation and through onNewIntent, to SplashActivity by
 * retargeting the same intent so its data and extras carry over, then finishes. A null intent
 * leaves this activity open.
 */
package com.lanmetra.thechurchapp

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Wrapper activity to handle deep linking
 */
class DeepLinkActivity : AppCompatActivity() {

    private fun openSplash(intent: Intent?) {
        if (intent != null) {
            intent.setClass(this, SplashActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openSplash(getIntent())
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        openSplash(intent)
    }
}
