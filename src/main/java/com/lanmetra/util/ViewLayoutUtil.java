/*
 * Adjusts a view's layout parameters and writes them back with setLayoutParams so the change takes
 * effect. Height is set either as a fraction of a ConstraintLayout's constrained height or as
 * plain pixels. Margins are set either uniformly or per side. Visibility and alpha calls are
 * handed on to ViewUtils.
 */
package com.lanmetra.util;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class ViewLayoutUtil {
    public static void setViewVisibility(View view, int visibility) {
        ViewUtils.setVisibility(view, visibility);
    }

    public static void setViewAlpha(View view, int alpha) {
        ViewUtils.setAlpha(view, alpha);
    }

    public static void setRelativeHeight(View view, float height) {
        // The percent path needs ConstraintLayout params and a value strictly between 0 and 1.
        // Height 0 means match-constraint, so 0.25 makes the view a quarter of its constrained
        // height.
        if ((view.getLayoutParams() instanceof ConstraintLayout.LayoutParams) && height > 0.0f && height < 1.0f) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            layoutParams.height = 0;
            layoutParams.matchConstraintPercentHeight = height;
            layoutParams.matchConstraintDefaultHeight = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_PERCENT;
            view.setLayoutParams(layoutParams);
            return;
        }
        ViewGroup.LayoutParams plainLayoutParams = view.getLayoutParams();
        // Anywhere else the value is truncated to pixels, so 1.0 means one pixel, and 0.5 on
        // non-constraint params means zero.
        plainLayoutParams.height = (int) height;
        view.setLayoutParams(plainLayoutParams);
    }

    public static void setMargins(View view, int margin, int topMargin, int bottomMargin, int leftMargin, int rightMargin) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Views whose params carry no margins are left unchanged.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            // A positive uniform margin sets all four sides and ignores the per-side values.
            // Otherwise only positive per-side values apply, so 0 or a negative value keeps the
            // existing margin.
            if (margin > 0) {
                marginLayoutParams.setMargins(margin, margin, margin, margin);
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
