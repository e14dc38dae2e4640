/*
 * Relays cast session events and remote player status to one CastCallback. attach switches which
 * RemoteMediaClient this object is registered on, so status updates come only from the current
 * session's player. Session start and resume attach the session and report connected; end and
 * suspend detach and report disconnected; a failed start or resume reports an error. CastManager
 * attaches the current session on registration and detaches on unregistration.
 */
package com.lanmetra.util.cast;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * Turns the cast framework's session and remote-player callbacks into CastCallback calls.
 */
public class CastListener extends RemoteMediaClient.Callback implements SessionManagerListener<CastSession> {

    private final CastCallback callback;
    /**
     * The remote player this listener is registered on, or null; only attach changes it.
     */
    private RemoteMediaClient client;

    public CastListener(CastCallback callback) {
        this.callback = callback;
    }

    /** Follows the remote player of the session, or none. */
    void attach(CastSession session) {
        RemoteMediaClient newClient = session != null ? session.getRemoteMediaClient() : null;
        // The same client, or null again, returns early, so the callback is never registered twice
        // on one client.
        if (newClient == client) {
            return;
        }
        // The old client is unregistered before switching, so a player of an ended session stops
        // driving the callback.
        if (client != null) {
            client.unregisterCallback(this);
        }
        client = newClient;
        if (client != null) {
            client.registerCallback(this);
        }
    }

    @Override
    public void onStatusUpdated() {
        // Status is passed on only while the callback's item can be cast; isIdleStatus is true
        // exactly when the state is PLAYER_STATE_IDLE.
        if (client != null && callback.isCastAvailable()) {
            int state = client.getPlayerState();
            callback.onCastStatusChanged(state, state == MediaStatus.PLAYER_STATE_IDLE);
        }
    }

    @Override
    public void onSessionStarted(CastSession session, String sessionId) {
        attach(session);
        callback.onCastConnectionChanged(true);
    }

    @Override
    public void onSessionResumed(CastSession session, boolean wasSuspended) {
        attach(session);
        callback.onCastConnectionChanged(true);
    }

    @Override
    public void onSessionEnded(CastSession session, int error) {
        attach(null);
        callback.onCastConnectionChanged(false);
    }

    @Override
    public void onSessionSuspended(CastSession session, int reason) {
        attach(null);
        callback.onCastConnectionChanged(false);
    }

    @Override
    public void onSessionStartFailed(CastSession session, int error) {
        callback.onCastError();
    }

    @Override
    public void onSessionResumeFailed(CastSession session, int error) {
        callback.onCastError();
    }

    @Override
    public void onSessionStarting(CastSession session) {
    }

    @Override
    public void onSessionEnding(CastSession session) {
    }

    @Override
    public void onSessionResuming(CastSession session, String sessionId) {
    }
}
