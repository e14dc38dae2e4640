/*
 * Hosts a single fragment in a window that draws under the system bars. onCreate opts out of
 * fitting system windows before super.onCreate runs. onStyleChanged anchors the fragment container
 * either to the parent's top or below the toolbar container, depending on the navigation handler's
 * styles. setSystemBarsVisible toggles the system bars, using the insets controller on S and later
 * and legacy window and visibility flags below that.
 */
package com.lanmetra.thechurchapp

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import com.lanmetra.thechurchapp.handlers.common.HeaderStyle
import com.lanmetra.thechurchapp.handlers.common.PresentationStyle

/**
 * An activity that houses just a single fragment and doesn't decorate it with the header
 */
open class FullscreenFragmentActivity : FragmentHostActivity() {

    override val layoutResId: Int
        get() {
            return R.layout.fullscreen_fragment_host_activity
        }

    /**
     * False when there is no support action bar.
     */
    val isActionBarShowing: Boolean
        get() {
            return supportActionBar?.isShowing ?: false
        }

    /**
     * true leaves fullscreen and false enters it. Each branch clears the opposite flag so that
     * both are never set at once.
     */
    private fun setFullscreenFlags(value: Boolean) {
        if (value) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)

        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    override fun onStyleChanged() {
        super.onStyleChanged()
        val fragmentContainer = findViewById<View>(R.id.fragment_container)
        val layoutParams = fragmentContainer?.getLayoutParams() as? ConstraintLayout.LayoutParams
        val style = currentNavigationHandler?.topBarStyle

        // Transparent or hidden headers, and KITMODAL presentation, pin the container to the
        // parent's top so content runs under the toolbar. With no handler, the style is null and
        // the else branch applies.
        if (style == HeaderStyle.TRANSPARENT ||
                style == HeaderStyle.TRANSPARENT_ON_DARK||
                style == HeaderStyle.TRANSPARENT_ON_LIGHT ||
                style == HeaderStyle.HIDDEN			||
                currentNavigationHandler?.presentationStyle == PresentationStyle.KITMODAL) {

            layoutParams?.also {
                it.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                it.topToBottom = ConstraintLayout.LayoutParams.UNSET
            }

        } else {
            layoutParams?.also {
                it.topToTop = ConstraintLayout.LayoutParams.UNSET
                // Otherwise the container starts below toolbar_container.
                it.topToBottom = R.id.toolbar_container
            }
        }

        // Assigning the params back makes the view lay out again, so the new constraints take
        // effect.
        layoutParams?.also {
            fragmentContainer.layoutParams = it
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val decorView = window.decorView
        // On S and later, the window is told not to fit system windows. Older versions get the
        // same edge-to-edge layout through the stable and fullscreen layout flags. Both are set
        // before super.onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            @Suppress("DEPRECATION")
            window.setDecorFitsSystemWindows(false)

        } else {
            @Suppress("DEPRECATION")
            decorView.systemUiVisibility = decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        super.onCreate(savedInstanceState)
    }

    fun setSystemBarsVisible(shown: Boolean) {
        val decorView = window.decorView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val systemBars = WindowInsets.Type.systemBars()
            // If the decor view has no insets controller yet, nothing changes.
            decorView.getWindowInsetsController()?.also {
                if (shown) {
                    it.show(systemBars)
                } else {
                    it.hide(systemBars)
                }
            }

        } else {
            setFullscreenFlags(shown)

            // Below S, showing clears only the hide-navigation bit and hiding sets it. All other
            // visibility bits are kept.
            val uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
            decorView.systemUiVisibility = if (shown) {
                decorView.systemUiVisibility and uiOptions.inv()
            } else {
                decorView.systemUiVisibility or uiOptions
            }
        }
    }
}
