/*
 * Builds a row of four CheckableFrameLayout buttons for bold, italic, numbered list and bulleted
 * list. Each background is a selector tinted through a ColorStateList: the resolved icon tint when
 * checked, black when unchecked. Every button sends its clicks to this view, which passes the
 * clicked view's id to the delegate. Callers push check states back by id through setItemChecked.
 */
package com.lanmetra.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.graphics.drawable.DrawableCompat;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ColorUtil;

public class RichTextToolbar extends LinearLayout implements View.OnClickListener {

    public interface OnButtonClickListener {
        void onButtonClick(int viewId);
    }

    private int iconTint = Color.WHITE;
    private OnButtonClickListener delegate = null;

    public RichTextToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        // getDimension returns a float, and the cast truncates it to whole pixels.
        int itemSize = (int) getResources().getDimension(R.dimen.toolbar_item_size);
        int itemMargin = (int) getResources().getDimension(R.dimen.toolbar_item_margin);

        // One LayoutParams instance is shared by all four buttons. With itemMargin on both sides,
        // adjacent buttons are 2 × itemMargin apart.
        LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
        buttonLayoutParams.gravity = Gravity.CENTER;
        buttonLayoutParams.rightMargin = itemMargin;
        buttonLayoutParams.leftMargin = itemMargin;

        CheckableFrameLayout buttonBold = new CheckableFrameLayout(getContext());
        buttonBold.setBackgroundResource(0);
        buttonBold.setId(R.id.button_bold);
        buttonBold.setOnClickListener(this);
        setButtonBackground(buttonBold, R.drawable.button_bold_selector);
        addView(buttonBold, buttonLayoutParams);

        CheckableFrameLayout buttonItalic = new CheckableFrameLayout(getContext());
        buttonItalic.setLayoutParams(buttonLayoutParams);
        buttonItalic.setBackgroundResource(0);
        buttonItalic.setId(R.id.button_italic);
        buttonItalic.setOnClickListener(this);
        setButtonBackground(buttonItalic, R.drawable.button_italic_selector);
        addView(buttonItalic, buttonLayoutParams);

        CheckableFrameLayout buttonNumberedList = new CheckableFrameLayout(getContext());
        buttonNumberedList.setLayoutParams(buttonLayoutParams);
        buttonNumberedList.setBackgroundResource(0);
        buttonNumberedList.setId(R.id.button_numberedlist);
        buttonNumberedList.setOnClickListener(this);
        setButtonBackground(buttonNumberedList, R.drawable.button_numberedlist_selector);
        addView(buttonNumberedList, buttonLayoutParams);
        
        CheckableFrameLayout buttonBulletedList = new CheckableFrameLayout(getContext());
        buttonBulletedList.setLayoutParams(buttonLayoutParams);
        buttonBulletedList.setBackgroundResource(0);
        buttonBulletedList.setId(R.id.button_bulletedlist);
        buttonBulletedList.setOnClickListener(this);
        setButtonBackground(buttonBulletedList, R.drawable.button_bulletedlist_selector);
        addView(buttonBulletedList, buttonLayoutParams);

    }

    private void setButtonBackground(CheckableFrameLayout button, int drawable) {
        button.setBackgroundResource(drawable);

        // Color.WHITE is the int -1, so the first call always resolves the tint from the
        // application's tint color. A zero tint, or one that ColorUtil.isContrasting reports as
        // not contrasting with white, becomes black. Later calls reuse the resolved value unless
        // it is still -1.
        if (iconTint == -1) {
            iconTint = ApplicationInstance.getRootInstance().getTintColor();
            if (iconTint == 0 || !ColorUtil.isContrasting(iconTint, Color.WHITE)) {
                iconTint = Color.BLACK;
            }
        }

        // Create a new state list who's content we can set our own color to
        int[][] states = new int[2][];
        // ColorStateList picks the first state set that matches. Checked buttons get iconTint, and
        // the negated entry matches every unchecked button.
        states[0] = new int[]{android.R.attr.state_checked};
        states[1] = new int[]{-android.R.attr.state_checked};

        int[] colors = new int[2];
        colors[0] = iconTint;
        colors[1] = Color.BLACK;

        ColorStateList myList = new ColorStateList(states, colors);

        // The background is wrapped so the tint list also applies through DrawableCompat on older
        // platforms. The wrapper is set back because wrap may return a different object.
        Drawable tempDrawable = DrawableCompat.wrap(button.getBackground());
        DrawableCompat.setTintList(tempDrawable, myList);
        button.setBackground(tempDrawable);
    }

    private void setViewChecked(View v, boolean checked) {
        // A null view or any non-checkable view is ignored, so an id that setItemChecked cannot
        // find changes nothing.
        if (!(v instanceof CheckableFrameLayout)) {
            return;
        }
        CheckableFrameLayout button = (CheckableFrameLayout) v;
        button.setChecked(checked);
    }

    public void setItemChecked(int viewId, boolean checked) {
        View v = findViewById(viewId);
        setViewChecked(v, checked);
    }

    @Override
    public void onClick(View v) {
        // Only the id is reported here, and nothing happens without a delegate.
        if (delegate != null) {
            delegate.onButtonClick(v.getId());
        }
    }

    /* public properties */
    public void setDelegate(OnButtonClickListener delegate) {
        // The delegate receives the ids of the four buttons assigned in init.
        this.delegate = delegate;
    }
}
