package com.lanmetra.util;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class ViewLayoutUtil {
    public static void setViewVisibility(View view, int i) {
        ViewUtils.setVisibility(view, i);
    }

    public static void setViewAlpha(View view, int i) {
        ViewUtils.setAlpha(view, i);
    }

    /**
     * A fraction between 0 and 1 in a ConstraintLayout becomes a percent height. Anything else is
     * cast straight to pixels, so 0.5 outside a ConstraintLayout gives height 0.
     */
    public static void setRelativeHeight(View view, float f) {
        if ((view.getLayoutParams() instanceof ConstraintLayout.LayoutParams) && f > 0.0f && f < 1.0f) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            layoutParams.height = 0;
            layoutParams.matchConstraintPercentHeight = f;
            layoutParams.matchConstraintDefaultHeight = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_PERCENT;
            view.setLayoutParams(layoutParams);
            return;
        }
        ViewGroup.LayoutParams plainLayoutParams = view.getLayoutParams();
        plainLayoutParams.height = (int) f;
        view.setLayoutParams(plainLayoutParams);
    }

    /**
     * A positive first argument sets all four margins to it. Otherwise only the positive per-side
     * values are applied, so zero or negative keeps the current margin.
     */
    public static void setMargins(View view, int i, int topMargin, int bottomMargin, int leftMargin, int rightMargin) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            if (i > 0) {
                marginLayoutParams.setMargins(i, i, i, i);
            } else {
                if (topMargin > 0) {
                    marginLayoutParams.topMargin = topMargin;
                }
                if (bottomMargin > 0) {
                    marginLayoutParams.bottomMargin = bottomMargin;
                }
                if (leftMargin > 0) {
                    marginLayoutParams.leftMargin = leftMargin;
                }
                if (rightMargin > 0) {
                    marginLayoutParams.rightMargin = rightMargin;
                }
            }
            view.setLayoutParams(marginLayoutParams);
        }
    }
}
