package com.lanmetra.thechurchapp.api;

import com.lanmetra.thechurchapp.dataObjects.MediaSet;

/**
 * Tells a MediaSet which encoding the player in charge prefers.
 */
public interface MediaPreferenceDelegate {

    /** True while the media plays on this device rather than on a cast device. */
    boolean prefersLocalMedia(MediaSet set);

    /** True to rank HLS above MP4 when the set picks its video item: this device's player prefers HLS, a cast device MP4. */
    default boolean prefersHls(MediaSet set) {
        // By default HLS is preferred exactly when the media plays on this device.
        return prefersLocalMedia(set);
    }
}
