package com.lanmetra.widgets;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Base of the app's bottom sheets: a Material bottom-sheet dialog that the subclasses fill with
 * setContentView.
 */
public class BaseBottomSheet extends BottomSheetDialog {

    /**
     * With no theme id given, the dialog uses the bottom-sheet theme from the context's theme.
     */
    public BaseBottomSheet(Context context) {
        super(context);
    }
}
