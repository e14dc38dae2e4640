package com.lanmetra.thechurchapp.api;

import com.lanmetra.thechurchapp.dataObjects.MediaSet;

/**
 * Lets the player steer which encoding of a MediaSet is chosen.
 */
public abstract class MediaPreferenceDelegate {

    /** Whether HLS ranks above MP4 for the set's video. */
    public boolean prefersHls(MediaSet mediaSet) {
        return true;
    }

    /** Whether a downloaded copy is played instead of the stream. */
    public abstract boolean prefersLocalMedia(MediaSet mediaSet);
}
