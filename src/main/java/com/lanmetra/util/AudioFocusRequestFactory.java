package com.lanmetra.util;

import android.media.AudioFocusRequest;

/**
 * Builders of audio focus requests (API 26 and up).
 */
public final class AudioFocusRequestFactory {

    private AudioFocusRequestFactory() {
    }

    public static AudioFocusRequest.Builder createBuilder(int focusGain) {
        // AudioFocusRequest exists only from API 26, so this must not run on older devices.
        return new AudioFocusRequest.Builder(focusGain);
    }
}
