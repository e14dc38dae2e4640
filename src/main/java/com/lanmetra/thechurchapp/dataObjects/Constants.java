package com.lanmetra.thechurchapp.dataObjects;

import com.lanmetra.thechurchapp.R;

public final class Constants {

    /** The title view inside the toolbar. */
    public static final int ACTIONBAR_TITLE_ID = R.id.actionbar_title;

    /**
     * Holds constants only; the private constructor keeps it from being instantiated.
     */
    private Constants() {
    }
}
