/*
 * Connects a WebView's pause and resume to the lifecycle of the activity hosting it. The view
 * registers itself as an observer while attached to a window and unregisters on detach. The
 * observer callbacks then forward to WebView.onPause and onResume.
 */
package com.lanmetra.widgets

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleWebView : WebView, DefaultLifecycleObserver {
    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (context as? AppCompatActivity)?.let {
            it.lifecycle.addObserver(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (context as? AppCompatActivity)?.let {
            it.lifecycle.removeObserver(this)
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        // The call takes no arguments, so it resolves to WebView.onPause and not back to this
        // observer method.
        this.onPause()
    }

    override fun onResume(owner: LifecycleOwner) {
        this.onResume()
    }
}
