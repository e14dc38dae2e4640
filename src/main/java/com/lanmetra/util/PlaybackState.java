package com.lanmetra.util;

/**
 * States of the media player as MediaPlayback and its listeners see them.
 */
public enum PlaybackState {
    Idle,
    Preparing,
    Prepared,
    Started,
    Paused,
    Stopped,
    Seeking,
    PlaybackCompleted,
    Error,
    End,
    PlaybackLocationChanged
}
