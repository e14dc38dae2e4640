package com.lanmetra.thechurchapp.media;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The media-progress tracking settings that the React Native side passes to the
 * TrackMediaProgress task; empty until it sets them.
 */
public final class TrackingParams {

    /**
     * Starts as an empty map, not null, so readers need no null check. The settings are replaced
     * whole through the atomic reference.
     */
    public static final AtomicReference<ReadableMap> holder = new AtomicReference<ReadableMap>(Arguments.fromBundle(new Bundle()));

    private TrackingParams() {
    }
}
