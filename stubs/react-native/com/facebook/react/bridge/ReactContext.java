/*
 * Stand-in for React Native (not the real library): its native runtime cannot run here and the
 * app's JavaScript bundle is not part of this code. Only the members the app calls.
 */
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

public class ReactContext extends ContextWrapper {
    public ReactContext(Context base) {
        super(base);
    }
}
