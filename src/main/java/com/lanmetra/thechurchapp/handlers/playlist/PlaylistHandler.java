package com.lanmetra.thechurchapp.handlers.playlist;

import android.content.Context;
import android.content.Intent;

import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.media.MediaActivity;
import com.lanmetra.thechurchapp.media.MediaFragment;

/**
 * Navigation handler for the "now playing" screen of the playlist loaded in MediaPlayback; it
 * needs no data to load.
 */
public class PlaylistHandler extends NavigationHandler {

    protected HandlerFragment fragment = null;

    public PlaylistHandler() {
        type = HandlerType.PlayAudio;
    }

    /** A handler that opens the now-playing screen of the loaded playlist. */
    public static PlaylistHandler createHandlerForLoadedPlaylist() {
        PlaylistHandler handler = new PlaylistHandler();
        // The name is set by hand because this handler isn't made through the registry.
        // "playAudio" is its registered name.
        handler.setHandlerName("playAudio");
        return handler;
    }

    @Override
    public boolean loadData() {
        // Reports success at once: the playlist is already loaded in MediaPlayback.
        return true;
    }

    @Override
    public HandlerFragment getFragment() {
        if (fragment == null) {
            // One MediaFragment per handler until resetFragment drops it.
            fragment = new MediaFragment(this);
        }
        return fragment;
    }

    @Override
    public Intent getIntent(Context context) {
        Intent intent = super.getIntent(context);
        if (intent != null) {
            // Brings an open now-playing screen to the front instead of stacking another.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }

    @Override
    public Class<?> getTargetActivityClass() {
        // Opens in MediaActivity, not FragmentHostActivity.
        return MediaActivity.class;
    }

    @Override
    public void resetFragment() {
        fragment = null;
    }
}
