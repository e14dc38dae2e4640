/*
 * Shows a live indicator made of a dot and a label, inflated from live_badge. Tapping its button
 * starts MediaPlayback and then calls skipToEnd. setActive switches the dot tint and text color
 * between a red/white active pair and a default pair of white at 0.8 alpha.
 */
package com.lanmetra.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lanmetra.thechurchapp.media.MediaPlayback
import com.lanmetra.util.ColorUtil
import com.lanmetra.util.ViewUtils
import com.lanmetra.thechurchapp.R

class LiveBadge : ConstraintLayout {
    private var textView: TextView? = null
    private var button: Button? = null
    private var dot: View? = null
    /**
     * The default dot and text use the same white with alpha 0.8, so inactive parts look dimmed
     * next to the full-white active text.
     */
    private val defaultDotColor = ColorUtil.withAlpha(Color.WHITE, 0.8f)
    private val defaultTextColor = ColorUtil.withAlpha(Color.WHITE, 0.8f)
    private val activeDotColor = ColorUtil.parseColorOrDefault("#FF424F")
    private val activeTextColor = Color.WHITE
    /**
     * play is called before skipToEnd on the shared MediaPlayback instance.
     */
    private val clickListener = View.OnClickListener {
        MediaPlayback.getInstance().play()
        MediaPlayback.getInstance().skipToEnd()
    }

    constructor(context: Context): super(context) {
        commonInit()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        commonInit()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        commonInit()
    }

    private fun commonInit() {
        val view = ViewUtils.inflate(R.layout.live_badge, this, context)
        button = view.findViewById(R.id.button)
        dot = view.findViewById(R.id.dot)
        textView = view.findViewById(R.id.textView)

        // The listener is set here and again on every attach, since detach clears it.
        button?.setOnClickListener(clickListener)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        button?.setOnClickListener(clickListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Drops only the listener on detach; a re-attached badge gets it back.
        button?.setOnClickListener(null)
    }

    /**
     * The views are nullable, so when they are missing, tinting and coloring are just skipped.
     */
    fun setActive(isActive: Boolean) {
        if (isActive) {
            ViewUtils.tint(dot, activeDotColor)
            textView?.setTextColor(activeTextColor)
        } else {
            ViewUtils.tint(dot, defaultDotColor)
            textView?.setTextColor(defaultTextColor)
        }
    }
}
