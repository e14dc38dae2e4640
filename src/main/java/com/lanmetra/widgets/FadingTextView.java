/*
 * Holds a Button and a TextView, inflated together, that always get the same text and size. It
 * reads text, textColor and textSize from XML. In dispatchDraw it fades the text's right edge to
 * transparent whenever the text is wider than this view. Clicks and the clickable state go to the
 * button, while getText and the text color go through the text view.
 */
package com.lanmetra.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.util.ColorUtil;
import com.lanmetra.util.ViewUtils;

import java.util.Arrays;

public class FadingTextView extends RelativeLayout {
    private boolean clickable = false;
    private Button button = null;
    private TextView textView = null;

    public FadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflated without a parent, so layout parameters on the layout file's root are ignored.
        // The view is attached by addView at the end of init.
        View v = View.inflate(getContext(), R.layout.fadingtextview_widget, null);
        button = v.findViewById(R.id.button);

        textView = v.findViewById(R.id.text);

        if (attrs != null) {
            int[] attrsArray = {android.R.attr.text, android.R.attr.textColor, android.R.attr.textSize};
            // obtainStyledAttributes needs the attribute ids in ascending order. getIndex returns
            // an index into this sorted array, hence the attrsArray[attr] lookup.
            Arrays.sort(attrsArray);

            TypedArray ta = getContext().obtainStyledAttributes(attrs, attrsArray, 0, defStyleAttr);
            // getIndexCount counts only the attributes actually set, so absent ones are skipped.
            for (int i = 0; i < ta.getIndexCount(); i++) {
                int attr = ta.getIndex(i);
                switch (attrsArray[attr]) {
                    case android.R.attr.text:
                        setText(ta.getString(attr));
                        break;

                    case android.R.attr.textSize:
                        // The pixel size read from XML is applied unchanged to both child views by
                        // using the pixel unit.
                        setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(attr, 0));
                        break;

                    case android.R.attr.textColor:
                        textView.setTextColor(ta.getColor(attr, 0));
                        break;

                    default:
                        break;
                }
            }

            ta.recycle();

            // clickable is still false here, so views built from XML start with a non-clickable
            // button.
            setClickable(clickable);
        }

        addView(v);
    }

    public void setTextSizeWithUnit(int unit, float value) {
        button.setTextSize(unit, value);
        textView.setTextSize(unit, value);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Fade out the end of the text when it is wider than the view
        if (textView != null) {
            String text = textView.getText().toString();
            int width = getMeasuredWidth();
            float textWidth = textView.getPaint().measureText(text);

            // Example: width 300 and fadingEdge 30 give stops 0, 0.9 and 1. The text keeps its
            // full color up to 270 px and then fades to alpha 0 at 300 px.
            if (textWidth > width) {
                int fadingEdge = getResources().getDimensionPixelSize(R.dimen.action_bar_title_fadingedge_width);
                int color = textView.getCurrentTextColor();
                float alpha = 0.0f;

                int[] colors = new int[3];
                colors[0] = colors[1] = color;
                colors[2] = ColorUtil.withAlpha(color, alpha);

                float[] stops = new float[3];
                stops[0] = 0;
                stops[1] = (width - fadingEdge) / (float) width;
                stops[2] = 1.0f;

                LinearGradient oShader = new LinearGradient(0.0f, 0.0f, width, 0.0f, colors, stops, Shader.TileMode.CLAMP);

                textView.getPaint().setShader(oShader);
            } else {
                // Clearing the shader stops a fade left over from earlier, longer text from
                // applying to shorter text.
                textView.getPaint().setShader(null);
            }
        }

        super.dispatchDraw(canvas);
    }

    @Override
    public boolean isClickable() {
        // Reports the stored flag that setClickable passes to the button, not this layout's own
        // clickable state.
        return clickable;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
        ViewUtils.applyClickableStyle(button, clickable);
        button.setClickable(clickable);
    }

    public void setForegroundColor(int color) {
        textView.setTextColor(color);

        ViewUtils.applyForegroundColor(button, color);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The listener goes on the button, so clicks on this layout outside the button are not
        // reported.
        button.setOnClickListener(listener);
    }

    public void setText(String s) {
        button.setText(s);
        textView.setText(s);
    }

    public String getText() {
        return textView.getText().toString();
    }

    public void setTextSize(float size) {
        // The one-argument TextView.setTextSize interprets the size in scaled pixels (sp).
        button.setTextSize(size);
        textView.setTextSize(size);
    }
}
