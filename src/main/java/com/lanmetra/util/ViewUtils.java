/*
 * Static helpers the screens call on their views: inflate layouts, show or hide views with
 * optional fades, set texts, HTML, sizes and colours, and size margins from the screen width. They
 * keep no state beyond the running fade on each view; dp conversion reads the app context's
 * display density, so it works without a view or activity.
 */
package com.lanmetra.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.databinding.ViewDataBinding;

import com.lanmetra.thechurchapp.TheChurchApp;

/**
 * Null-safe view helpers: inflating, visibility, texts, colours and sizes.
 */
public final class ViewUtils {

    /**
     * Length of each fade in setVisibility.
     */
    private static final long FADE_MILLIS = 200;

    private ViewUtils() {
    }

    // region inflating

    /** Inflates the layout; with a parent it is attached to it and the parent is returned. */
    public static View inflate(int layoutId, ViewGroup parent, Context context) {
        // With a parent, attachToRoot is true and LayoutInflater returns the parent, not the
        // inflated layout; with null, the new view comes back detached.
        return LayoutInflater.from(context).inflate(layoutId, parent, parent != null);
    }

    // endregion

    // region visibility

    public static void setVisible(View view, boolean visible) {
        // Hidden means GONE, so the view gives up its space.
        setVisibility(view, visible ? View.VISIBLE : View.GONE);
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /** Visible, or the given hidden visibility; animated changes fade. */
    public static void setVisibility(View view, boolean visible, int hiddenVisibility, boolean animate) {
        if (view == null) {
            return;
        }
        int visibility = visible ? View.VISIBLE : hiddenVisibility;
        // Without animation, or when the view already has that visibility, any running fade is
        // cancelled, which also drops a pending end action that would hide the view later, and
        // alpha is reset. Example: showing a view midway through its fade-out finds it still
        // VISIBLE, lands here, and stays shown at full alpha.
        if (!animate || view.getVisibility() == visibility) {
            view.animate().cancel();
            view.setAlpha(1f);
            view.setVisibility(visibility);
        } else if (visible) {
            // Starting from alpha 0 makes a hidden view fade in rather than pop in.
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(FADE_MILLIS);
        } else {
            // The visibility changes only after the fade, and alpha goes back to 1 so a later
            // plain show is not invisible.
            view.animate().alpha(0f).setDuration(FADE_MILLIS).withEndAction(() -> {
                view.setVisibility(visibility);
                view.setAlpha(1f);
            });
        }
    }

    public static void animateVisibility(View view, boolean visible, Context context) {
        setVisibility(view, visible, View.GONE, true);
    }

    public static void setAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    /** The empty-state view shows when there is nothing to list; the menu follows. */
    public static void showEmptyState(View emptyView, boolean empty, Activity activity) {
        setVisible(emptyView, empty);
        if (activity != null) {
            // Asks the activity to rebuild its options menu, so menu items can follow the list's
            // new state.
            activity.invalidateOptionsMenu();
        }
    }

    // endregion

    // region sizes

    public static int dpToPx(double dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.625 is 26.25, which gives 26.
        return (int) Math.round(dp * TheChurchApp.getAppContext().getResources().getDisplayMetrics().density);
    }

    public static float getDimension(Context context, int dimenId) {
        return context.getResources().getDimension(dimenId);
    }

    /** Start and end margins of the binding's root: the unitless fraction dimen times the screen width. */
    public static void applyMargin(ViewDataBinding binding, int fractionDimenId) {
        View root = binding.getRoot();
        TypedValue value = new TypedValue();
        root.getResources().getValue(fractionDimenId, value, true);
        // The dimen must hold a float value; at 0.05 on a screen 1080 pixels wide each margin is
        // 54 pixels.
        int margin = Math.round(value.getFloat() * root.getResources().getDisplayMetrics().widthPixels);
        ViewGroup.LayoutParams params = root.getLayoutParams();
        // Without margin layout params, including when the root has none yet, the same amount goes
        // in as start and end padding instead.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMarginStart(margin);
            ((ViewGroup.MarginLayoutParams) params).setMarginEnd(margin);
            root.setLayoutParams(params);
        } else {
            root.setPaddingRelative(margin, root.getPaddingTop(), margin, root.getPaddingBottom());
        }
    }

    // endregion

    // region text

    /** Sets the text; an empty text hides the view when hideIfEmpty, else shows it. */
    public static void setText(TextView textView, CharSequence text, boolean hideIfEmpty) {
        if (textView == null) {
            return;
        }
        // A null text shows as empty.
        textView.setText(text);
        if (hideIfEmpty) {
            // Empty or null hides the view as GONE; a non-empty text shows it again.
            setVisible(textView, text != null && text.length() > 0);
        }
    }

    public static void setText(View root, int id, String text, boolean hideIfEmpty) {
        // The view with that id must be a TextView, or the cast throws.
        setText(root == null ? null : (TextView) root.findViewById(id), text, hideIfEmpty);
    }

    /** HTML text with working links. */
    public static void setHtmlText(View root, int id, String html, boolean hideIfEmpty) {
        TextView textView = root == null ? null : root.findViewById(id);
        if (textView == null) {
            return;
        }
        // FROM_HTML_MODE_LEGACY puts two line breaks between block elements.
        setText(textView, html == null ? null : Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY), hideIfEmpty);
        // Set even when the view is hidden, so link spans react to taps once it shows.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void setTextSize(View root, int id, float px) {
        TextView textView = root == null ? null : root.findViewById(id);
        if (textView != null) {
            // Pixels are used as given, not scaled by the user's font size, which suits values
            // from getDimension.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        }
    }

    /** An unparsable colour leaves the text colour as it is. */
    public static void setTextColor(TextView textView, String hexColor) {
        int color = ColorUtil.parseColorOrDefault(hexColor);
        // A parse result of 0 counts as unparsable and changes nothing.
        if (textView != null && color != 0) {
            textView.setTextColor(color);
        }
    }

    public static void setTextColor(View root, int id, String hexColor) {
        setTextColor(root == null ? null : (TextView) root.findViewById(id), hexColor);
    }

    public static void applyStyle(TextView textView, int styleId) {
        if (textView != null) {
            TextViewCompat.setTextAppearance(textView, styleId);
        }
    }

    /** A title without a subtitle may wrap and is centred in its row. */
    public static void adjustTextView(View root, int id) {
        TextView textView = root == null ? null : root.findViewById(id);
        if (textView != null) {
            textView.setSingleLine(false);
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        }
    }

    // endregion

    // region colours

    /** Images get an image tint, progress bars their bar tint, other views a background tint. */
    public static void tint(View view, int color) {
        ColorStateList list = ColorStateList.valueOf(color);
        // ImageView is checked first; a SeekBar is a ProgressBar and so gets both bar tints,
        // covering the determinate and indeterminate drawables.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageTintList(list);
        } else if (view instanceof ProgressBar) {
            ((ProgressBar) view).setIndeterminateTintList(list);
            ((ProgressBar) view).setProgressTintList(list);
        } else if (view != null) {
            ViewCompat.setBackgroundTintList(view, list);
        }
    }

    public static void applyTint(View view, String hexColor) {
        int color = ColorUtil.parseColorOrDefault(hexColor);
        if (color != 0) {
            // A colour of 0 skips tinting; otherwise the kind of view decides which tint applies,
            // as in tint.
            tint(view, color);
        }
    }

    public static void tintBackground(View view, String hexColor) {
        int color = ColorUtil.parseColorOrDefault(hexColor);
        if (view != null && color != 0) {
            // Unlike applyTint, this always tints the background, even of an image.
            ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
        }
    }

    public static void setProgressTint(SeekBar seekBar, int color) {
        if (seekBar != null) {
            seekBar.setProgressTintList(ColorStateList.valueOf(color));
        }
    }

    public static void setThumbTint(SeekBar seekBar, int color) {
        if (seekBar != null) {
            seekBar.setThumbTintList(ColorStateList.valueOf(color));
        }
    }

    /** A clickable button shows the theme's touch feedback; otherwise it has no background. */
    public static void applyClickableStyle(Button button, boolean clickable) {
        TypedValue value = new TypedValue();
        // resolveAttribute fails when the theme lacks the attribute, and then the button has no
        // background, as if not clickable.
        if (clickable && button.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
            button.setBackgroundResource(value.resourceId);
        } else {
            button.setBackground(null);
        }
        // Focus follows clickability while whether it takes clicks is left as it was; the button
        // must not be null.
        button.setFocusable(clickable);
    }

    public static void applyForegroundColor(Button button, int color) {
        button.setTextColor(color);
    }

    // endregion
}
