/*
 * Navigation handler for the downloads screen. It lazily creates and caches one
 * MediaDownloadsFragment bound to itself and targets MediaDownloadsActivity. It adds intent flags
 * so that an existing screen is brought forward instead of stacked again. resetFragment drops the
 * cache so the next getFragment builds a new fragment.
 */
package com.lanmetra.thechurchapp.media;

import android.content.Context;
import android.content.Intent;

import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

public class MediaDownloadsHandler extends NavigationHandler {

    protected HandlerFragment fragment = null;

    public MediaDownloadsHandler() {
        type = HandlerType.MediaDownloads;
    }

    @Override
    public boolean loadData() {
        // Nothing to fetch, so loading always reports success.
        return true;
    }

    @Override
    public HandlerFragment getFragment() {
        if (fragment == null) {
            fragment = new MediaDownloadsFragment(this);
        }

        return fragment;
    }

    @Override
    public Intent getIntent(Context context) {
        Intent intent = super.getIntent(context);

        if (intent != null) {
            // REORDER_TO_FRONT reuses an existing instance from the back stack, and SINGLE_TOP
            // avoids a second instance when it is already on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        return intent;
    }

    @Override
    public Class<?> getTargetActivityClass() {
        return MediaDownloadsActivity.class;
    }

    @Override
    public void resetFragment() {
        this.fragment = null;
    }
}
