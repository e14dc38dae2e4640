package com.lanmetra.widgets

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.lanmetra.util.ViewUtils
import com.lanmetra.thechurchapp.R

/**
 * Frame-based button whose text, font, height and tinted rounded background come from the Kit
 * styleable attributes.
 */
class KitButton : FrameLayout {
    private lateinit var buttonLayout: View
    private lateinit var buttonFrame: FrameLayout
    private lateinit var buttonText: TextView
    private var buttonType = ButtonType.HEIGHT_54

    constructor(context: Context) : super(context) {
        commonInit(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        commonInit(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, style: Int) : super(context, attrs, style) {
        commonInit(context, attrs)
    }

    /**
     * Initialize the widget and set its attributes from XML
     *
     * @param context Context
     * @param attrs AttributeSet
     */
    private fun commonInit(context: Context, attrs: AttributeSet?) {
        // Inflate
        val layoutId = R.layout.kit_button
        // Inflating with this as root attaches the layout, so buttonLayout is this view itself.
        buttonLayout = LayoutInflater.from(context).inflate(layoutId, this)
        buttonFrame = buttonLayout.findViewById<FrameLayout>(R.id.kit_button_frame)!!
        buttonText = buttonLayout.findViewById<TextView>(R.id.kit_button_text)!!
        // Without XML attributes nothing below runs: the button keeps the layout's defaults and
        // setBackgroundColor is never called here.
        val typedArray: TypedArray? = attrs?.let {
            context.obtainStyledAttributes(it, R.styleable.Kit)
        }

        // Apply properties from the typedArray that was retrieved from the XML
        typedArray?.let { attrsArray ->
            // Text color, text, and size
            buttonText.setTextColor(
                attrsArray.getColor(R.styleable.Kit_textColor, Color.BLACK)
            )
            buttonText.text = attrsArray.getString(R.styleable.Kit_text)
            val textSize = attrsArray.getDimensionPixelSize(
                R.styleable.Kit_textSize,
                context.resources.getDimensionPixelSize(R.dimen.kit_button_default_text_size)
            )
            // The size is read in pixels, so it is set in px to avoid scaling it a second time.
            buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())

            // Font family
            attrsArray.getString(R.styleable.Kit_fontFamily)?.let {
                buttonText.setTypeface(Typeface.create(it, Typeface.NORMAL))
            }

            // Button type is used to determine button height and which background to apply
            val btnType = attrsArray.getInteger(R.styleable.Kit_buttonType, 0)
            val types = ButtonType.values()

            // An out-of-range buttonType keeps the default HEIGHT_54 instead of throwing.
            if (btnType in types.indices) {
                buttonType = ButtonType.values()[btnType]
            }

            // Get the button height and background
            var height = 0
            // Height and drawable are chosen together so the rounded corners fit the height, e.g.
            // HEIGHT_44 gives 44dp with button_rounded_44.
            val background = when (buttonType) {
                ButtonType.HEIGHT_54 -> {
                    height = ViewUtils.dpToPx(54.0)
                    R.drawable.button_rounded_54
                }
                ButtonType.HEIGHT_44 -> {
                    height = ViewUtils.dpToPx(44.0)
                    R.drawable.button_rounded_44
                }
            }

            // Apply the layout params
            var layoutParams = buttonFrame.layoutParams
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
            layoutParams.height = height
            buttonFrame.layoutParams = layoutParams

            // Apply the background
            if (background != -1) {
                buttonFrame.background = ContextCompat.getDrawable(context, background)
            }

            // Apply the background color
            setBackgroundColor(attrsArray.getColor(R.styleable.Kit_backgroundColor, Color.WHITE))
            attrsArray.recycle()
        }
    }

    /**
     * Set the 'backgroundTint' of the button frame, which tints the drawable
     * found at @drawable/button_rounded_xx
     *
     * @param color Int
     */
    override fun setBackgroundColor(color: Int) {
        // wrap plus mutate lets tinting work on older APIs without changing the shared drawable
        // for other buttons.
        val wrappedDrawable = DrawableCompat.wrap(buttonFrame.background).mutate()
        DrawableCompat.setTint(wrappedDrawable, color)
        buttonFrame.background = wrappedDrawable
    }

    /**
     * Set an image dynamically, instead of from XML
     *
     * @param id Int
     */
    fun setImage(id: Int) {
        buttonText.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0)
    }

    /**
     * Set the text of the button from code
     *
     * @param text String
     */
    fun setText(text: String) {
        buttonText.text = text
    }

    enum class ButtonType {
        HEIGHT_54, HEIGHT_44
    }
}
