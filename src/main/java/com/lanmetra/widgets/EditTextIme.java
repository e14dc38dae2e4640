/*
 * Input field that passes every key event reaching onKeyPreIme, before the input method acts on
 * it, to an optional listener.
 */
package com.lanmetra.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.google.android.material.textfield.TextInputEditText;

public class EditTextIme extends TextInputEditText {

    private OnImeListener onImeListener;

    public interface OnImeListener{
        void onImeKey(int keyCode, KeyEvent event);
    }

    public EditTextIme(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        if (onImeListener != null) {
            onImeListener.onImeKey(keyCode, event);
        }
        // The listener only observes the event. The return value always comes from the superclass.
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnImeListener(final OnImeListener listener) {
        this.onImeListener = listener;
    }
}
