package com.lanmetra.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that can fade the text that overflows it instead of cutting it off.
 */
public class TypefaceTextView extends AppCompatTextView {

    public enum FadingEdge {
        NONE, HORIZONTAL, VERTICAL
    }

    public TypefaceTextView(Context context) {
        super(context);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFadingEdge(FadingEdge edge) {
        // Both calls run, so NONE turns both edges off and switching direction turns the other one
        // off.
        setHorizontalFadingEdgeEnabled(edge == FadingEdge.HORIZONTAL);
        setVerticalFadingEdgeEnabled(edge == FadingEdge.VERTICAL);
        // The vertical fade keeps the ellipsis.
        if (edge == FadingEdge.HORIZONTAL) {
            // an ellipsis would end the line before the fade could show
            setEllipsize(null);
        }
    }
}
