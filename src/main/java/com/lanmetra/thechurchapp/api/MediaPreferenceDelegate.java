package com.lanmetra.thechurchapp.api;

import com.lanmetra.thechurchapp.dataObjects.MediaSet;

/**
 * Tells a MediaSet which video encoding the player in charge prefers.
 */
public interface MediaPreferenceDelegate {

    /** True to rank HLS above MP4 when the set picks its video item. */
    boolean prefersHls(MediaSet set);
}
