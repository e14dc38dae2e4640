/*
 * Rounds the view's corners by clipping it to a rounded-rectangle outline, with the radius given
 * in dp.
 */
package com.lanmetra.widgets;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that clips its picture to rounded corners.
 */
public class BetterImageView extends AppCompatImageView {
    private float cornerRadius = 0;

    public BetterImageView(Context context) {
        super(context);
    }

    public BetterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param radius corner radius in dp
     */
    public void setCornerRadius(double radius) {
        // Converted to pixels: 8 dp at density 2.0 is 16 px.
        cornerRadius = (float) (radius * getResources().getDisplayMetrics().density);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Reads the view's size each time the outline is asked for, so the outline follows
                // later resizes.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        // A zero radius turns clipping off.
        setClipToOutline(cornerRadius > 0);
        invalidateOutline();
    }
}
