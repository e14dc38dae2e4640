/*
 * Colours one bar at a time: a Builder gathers colours, a palette or its key, a target and bar
 * extras, and apply works them out in one pass. apply takes the palette first, then picks each
 * colour from the first set source (explicit colour, primary or secondary colour, palette, then
 * white or black). It then finds the bar, paints its background, height and elevation, then its
 * toolbar icons and title or its tab colours, and last the action mode bar and the matching system
 * bar. The builder keeps its settings, so apply may run again.
 */
package com.lanmetra.util;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions;
import com.lanmetra.widgets.FadingTextView;

/**
 * Colours the app's bars: the top bar (toolbar and status bar), the bottom tab bar (and the
 * navigation bar) or a given view, from a palette, a palette key of the app's display options,
 * or explicit colours.
 */
public final class ThemeBuilder {

    /**
     * Length of the background colour change when animated.
     */
    private static final long ANIMATION_MILLIS = 250;
    /**
     * Opacity factor passed to ColorUtil.withAlpha for tabs that are not selected.
     */
    private static final float UNSELECTED_ALPHA = 0.6f;

    private ThemeBuilder() {
    }

    public static class Builder {
        private final Context context;
        private String group;
        private int gravity = Gravity.TOP;
        private ActionMode actionMode;
        private boolean animated;
        private View view;
        private int heightDp;
        private String themeKey;
        private ColorPalette palette;
        /**
         * Null means unset for each of these colours, and apply falls through to the next source.
         */
        private Integer backgroundColor;
        private Integer foregroundColor;
        private Integer tintColor;
        private Integer textColor;
        private Integer primaryColor;
        private Integer secondaryColor;
        private Drawable backgroundDrawable;
        /**
         * These flags tell an explicit null apart from no call, so setBackgroundDrawable(null),
         * setTitle(null) or setIcon(null) clear the bar's value rather than leave it.
         */
        private boolean backgroundDrawableSet;
        private CharSequence title;
        private boolean titleSet;
        private Drawable icon;
        private boolean iconSet;
        private Integer elevation;
        /**
         * A text appearance resource id; 0 means none.
         */
        private int style;

        public Builder(Context context) {
            this.context = context;
        }

        /** The bar group ("topBar", "bottomBar"), also the palette key when none is given. */
        public Builder setGroup(String group) {
            this.group = group;
            return this;
        }

        /** TOP themes the top bar, BOTTOM the bottom tab bar, unless a view is given. */
        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setActionMode(ActionMode actionMode) {
            this.actionMode = actionMode;
            return this;
        }

        public Builder setAnimated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder anchor(View view) {
            return setView(view);
        }

        /** The bar's height in dp; 0 keeps the height it has. */
        public Builder height(int heightDp) {
            this.heightDp = heightDp;
            return this;
        }

        public Builder themeKey(String themeKey) {
            this.themeKey = themeKey;
            return this;
        }

        public Builder setThemeName(String themeName) {
            return themeKey(themeName);
        }

        public Builder palette(ColorPalette palette) {
            this.palette = palette;
            return this;
        }

        public Builder setPalette(ColorPalette palette) {
            return palette(palette);
        }

        /**
         * Same as setBackgroundColor; endColor likewise sets the foreground.
         */
        public Builder startColor(int color) {
            return setBackgroundColor(color);
        }

        public Builder endColor(int color) {
            return setForegroundColor(color);
        }

        public Builder backgroundColor(Integer color) {
            return setBackgroundColor(color);
        }

        public Builder foregroundColor(Integer color) {
            return setForegroundColor(color);
        }

        public Builder setBackgroundColor(Integer color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder setForegroundColor(Integer color) {
            this.foregroundColor = color;
            return this;
        }

        public Builder setTintColor(Integer color) {
            this.tintColor = color;
            return this;
        }

        public Builder setTextColor(Integer color) {
            this.textColor = color;
            return this;
        }

        public Builder setTitleColor(Integer color) {
            return setTextColor(color);
        }

        public Builder setPrimaryColor(int color) {
            this.primaryColor = color;
            return this;
        }

        public Builder setSecondaryColor(int color) {
            this.secondaryColor = color;
            return this;
        }

        /** A null drawable leaves the bar without a background. */
        public Builder setBackgroundDrawable(Drawable drawable) {
            this.backgroundDrawable = drawable;
            this.backgroundDrawableSet = true;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            this.titleSet = true;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            this.iconSet = true;
            return this;
        }

        public Builder setElevation(int elevationDp) {
            this.elevation = elevationDp;
            return this;
        }

        /** The toolbar title's text appearance; 0 keeps the one it has. */
        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public void show() {
            apply();
        }

        public void applyTheme() {
            apply();
        }

        /** Colours the target bar, and the window's system bar beside it. */
        public void apply() {
            ColorPalette colors = resolvePalette();
            // Background takes the first set of: explicit background, primary colour, palette
            // primary (a 0 is skipped), white. Example: no colours set and a palette whose primary
            // is 0 gives white; with setPrimaryColor(red) it gives red even if the palette has a
            // colour.
            int background = firstOf(backgroundColor, primaryColor, colors == null ? null : nonZero(colors.getPrimaryColor()), Color.WHITE);
            int foreground = firstOf(foregroundColor, secondaryColor, colors == null ? null : nonZero(colors.getPrimaryAccentColor()), Color.BLACK);
            // Tint and text fall back to the foreground, so a black foreground makes icons and
            // title black unless they are set apart.
            int tint = firstOf(tintColor, foreground);
            int text = firstOf(textColor, foreground);

            View target = resolveTarget();
            if (target != null) {
                applyBackground(target, background);
                // Height and elevation are in dp and turned into pixels; a height of 0 or below
                // leaves the height alone. Layout params are null on a view not yet given any, and
                // then the height is skipped.
                if (heightDp > 0) {
                    ViewGroup.LayoutParams params = target.getLayoutParams();
                    if (params != null) {
                        params.height = ViewUtils.dpToPx(heightDp);
                        target.setLayoutParams(params);
                    }
                }
                if (elevation != null) {
                    ViewCompat.setElevation(target, ViewUtils.dpToPx(elevation));
                }
                // Any other kind of view gets only background, height and elevation.
                if (target instanceof Toolbar) {
                    applyToolbar((Toolbar) target, tint, text);
                } else if (target instanceof BottomNavigationView) {
                    applyTabs((BottomNavigationView) target, tint, foreground);
                }
            }
            if (actionMode != null && context instanceof Activity) {
                // The action mode bar is looked up by AppCompat's id; if the window has none,
                // applyBackground gets null and returns.
                applyBackground(((Activity) context).findViewById(androidx.appcompat.R.id.action_mode_bar), background);
            }
            // The window's bar is coloured only when the bar was found through the activity (no
            // explicit view) and the colour is not transparent; BOTTOM picks the navigation bar
            // and every other gravity the status bar.
            if (context instanceof Activity && view == null && background != Color.TRANSPARENT) {
                if (gravity == Gravity.BOTTOM) {
                    ((Activity) context).getWindow().setNavigationBarColor(background);
                } else {
                    ((Activity) context).getWindow().setStatusBarColor(background);
                }
            }
        }

        private ColorPalette resolvePalette() {
            if (palette != null) {
                return palette;
            }
            // themeKey wins over group; with neither, or with no current instance or display
            // options, there is no palette and apply falls back to black on white.
            String key = themeKey != null ? themeKey : group;
            ApplicationInstance instance = ApplicationInstance.getCurrentInstance();
            DisplayOptions options = instance != null ? instance.displayOptions : null;
            return key != null && options != null ? options.getPalette(key) : null;
        }

        private View resolveTarget() {
            if (view != null) {
                return view;
            } else if (!(context instanceof Activity)) {
                return null;
            }
            // A layout without the view for this gravity gives null, and then only the action mode
            // bar and system bar are touched.
            return ((Activity) context).findViewById(gravity == Gravity.BOTTOM ? R.id.bottom_tabbar : R.id.main_toolbar);
        }

        private void applyBackground(View target, int color) {
            if (target == null) {
                return;
            }
            // A set drawable replaces the colour, even when it is null, and is never animated.
            if (backgroundDrawableSet) {
                target.setBackground(backgroundDrawable);
            } else if (animated && target.getBackground() instanceof ColorDrawable) {
                ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), ((ColorDrawable) target.getBackground()).getColor(), color);
                animator.setDuration(ANIMATION_MILLIS);
                animator.addUpdateListener(a -> target.setBackgroundColor((Integer) a.getAnimatedValue()));
                animator.start();
            } else {
                target.setBackgroundColor(color);
            }
        }

        private void applyToolbar(Toolbar toolbar, int tint, int text) {
            toolbar.setTitleTextColor(text);
            if (style != 0) {
                toolbar.setTitleTextAppearance(context, style);
            }
            if (titleSet) {
                toolbar.setTitle(title);
            }
            if (iconSet) {
                toolbar.setNavigationIcon(icon);
            }
            // Tinting runs after the icon is set, so a new icon is tinted too; mutate gives this
            // toolbar its own drawable state so the tint does not spread to other users of the
            // same drawable.
            if (toolbar.getNavigationIcon() != null) {
                toolbar.getNavigationIcon().mutate().setTint(tint);
            }
            if (toolbar.getOverflowIcon() != null) {
                toolbar.getOverflowIcon().mutate().setTint(tint);
            }
            // A custom title view, when the layout has one, gets the text colour too, since
            // setTitleTextColor reaches only the toolbar's own title.
            View titleView = toolbar.findViewById(R.id.actionbar_title);
            if (titleView instanceof FadingTextView) {
                ((FadingTextView) titleView).setForegroundColor(text);
            }
        }

        /** The selected tab takes the tint; the others the foreground, dimmed. */
        private void applyTabs(BottomNavigationView tabs, int tint, int foreground) {
            int unselected = ColorUtil.withAlpha(foreground, UNSELECTED_ALPHA);
            // The checked state is listed first because a ColorStateList takes the first matching
            // entry and the empty set matches every state; reversed, every tab would get the
            // dimmed colour.
            ColorStateList colors = new ColorStateList(
                    new int[][]{{android.R.attr.state_checked}, {}}, new int[]{tint, unselected});
            tabs.setItemIconTintList(colors);
            tabs.setItemTextColor(colors);
        }

        /** A palette colour that failed to parse (0) counts as unset. */
        private static Integer nonZero(int color) {
            return color != 0 ? color : null;
        }

        /**
         * Returns the first non-null argument, or black when all are null or none are given.
         */
        private static int firstOf(Integer... colors) {
            for (Integer color : colors) {
                if (color != null) {
                    return color;
                }
            }
            return Color.BLACK;
        }
    }
}
