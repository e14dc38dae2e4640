package com.lanmetra.util.cast;

/**
 * What a player hears from the cast session, through a CastListener.
 */
public interface CastCallback {

    /** The remote player's state (MediaStatus.PLAYER_STATE_*); isIdleStatus when it is idle. */
    void onCastStatusChanged(int status, boolean isIdleStatus);

    /**
     * A session failed to start or to resume.
     */
    void onCastError();

    /**
     * True when a session starts or resumes, false when it ends or is suspended.
     */
    void onCastConnectionChanged(boolean isConnected);

    void onCastPlayRequested();

    /** True when the player's current item can be cast, so remote status concerns it. */
    boolean isCastAvailable();

    /** True when the player plays locally. */
    boolean isReady();
}
