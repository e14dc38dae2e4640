/*
 * Mirrors a Player into a MediaSessionCompat and routes the session's transport commands back to
 * it. Every change (a player event, a new metadata provider, more custom-action providers or a
 * swapped player) goes through refreshState, which rebuilds the whole playback state and metadata
 * instead of patching them. Session callbacks run on the looper that was current at construction
 * (or the main one) and reach the player only through the control dispatcher. Custom actions are
 * matched by asking each provider to build its action again and comparing action strings.
 */
package com.lanmetra.thechurchapp.media;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.ControlDispatcher;
import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.Util;

/**
 * Connects a player to a MediaSessionCompat, as ExoPlayer's media-session connector does: the
 * player's state, position, speed and the provider's metadata go to the session, and the session's
 * transport controls go to the player through the control dispatcher.
 */
public class MediaSessionHelper {

    /**
     * Asked for metadata on every refresh; no provider, or a provider returning null, leaves the
     * session without metadata.
     */
    public interface MetadataProvider {
        MediaMetadataCompat getMetadata(Player player);
    }

    /**
     * createCustomAction is called on every refresh and every incoming custom action; returning
     * null leaves that action out of the state and makes it unmatched.
     */
    public interface CustomActionProvider {
        PlaybackStateCompat.CustomAction createCustomAction(Player player);

        void onCustomAction(Player player, ControlDispatcher controlDispatcher, String action, Bundle extras);
    }

    /**
     * Advertised whenever a player is set; seeking is added per refresh, only when the current
     * window is seekable.
     */
    private static final long BASE_ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP;

    public final MediaSessionCompat mediaSessionCompat;

    /**
     * onEvents fires once per batch of player events, so a batch costs one full refresh.
     */
    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onEvents(Player player, Player.Events events) {
            refreshState();
        }
    };

    private Player player;
    private MetadataProvider metadataProvider;
    private ControlDispatcher controlDispatcher = new DefaultControlDispatcher();
    /**
     * Grows by copying in addCustomActions; order of addition is both the order in the playback
     * state and the order of matching in onCustomAction.
     */
    private CustomActionProvider[] customActionProviders = new CustomActionProvider[0];

    public MediaSessionHelper(MediaSessionCompat mediaSessionCompat) {
        this.mediaSessionCompat = mediaSessionCompat;
        // Util.getCurrentOrMainLooper takes the calling thread's looper, or the main looper when
        // that thread has none.
        mediaSessionCompat.setCallback(new SessionCallback(), new Handler(Util.getCurrentOrMainLooper()));
    }

    public void setMetadataProvider(MetadataProvider metadataProvider) {
        this.metadataProvider = metadataProvider;
        refreshState();
    }

    public void setCallback(ControlDispatcher controlDispatcher) {
        // A null dispatcher falls back to a default one, so the session callbacks never see null.
        this.controlDispatcher = controlDispatcher != null ? controlDispatcher : new DefaultControlDispatcher();
    }

    public void addCustomActions(CustomActionProvider... providers) {
        // The new array holds the old providers first, then the new ones: 2 existing plus 1 added
        // give 3, with the added one last.
        CustomActionProvider[] all = new CustomActionProvider[customActionProviders.length + providers.length];
        System.arraycopy(customActionProviders, 0, all, 0, customActionProviders.length);
        System.arraycopy(providers, 0, all, customActionProviders.length, providers.length);
        customActionProviders = all;
        refreshState();
    }

    public void setPlayer(Player player) {
        // Unhooks the old player so its events no longer refresh this session.
        if (this.player != null) {
            this.player.removeListener(playerListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(playerListener);
        }
        refreshState();
    }

    /** Pushes the player's current state and the provider's metadata to the session. */
    public void refreshState() {
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
        if (player == null) {
            // Without a player the session reports no actions, STATE_NONE at position 0 and speed
            // 0, and clears its metadata.
            mediaSessionCompat.setPlaybackState(builder.setActions(0).setState(PlaybackStateCompat.STATE_NONE, 0, 0).build());
            mediaSessionCompat.setMetadata(null);
            return;
        }
        long actions = BASE_ACTIONS;
        if (player.isCurrentWindowSeekable()) {
            actions |= PlaybackStateCompat.ACTION_SEEK_TO;
        }
        for (CustomActionProvider provider : customActionProviders) {
            PlaybackStateCompat.CustomAction action = provider.createCustomAction(player);
            if (action != null) {
                builder.addCustomAction(action);
            }
        }
        // The speed is reported only while playing; a paused state reports 0, so session clients
        // do not advance the position on their own.
        float speed = player.getPlaybackParameters().speed;
        builder.setActions(actions)
                .setBufferedPosition(player.getBufferedPosition())
                .setState(getSessionState(), player.getCurrentPosition(), player.isPlaying() ? speed : 0);
        mediaSessionCompat.setPlaybackState(builder.build());
        mediaSessionCompat.setMetadata(metadataProvider != null ? metadataProvider.getMetadata(player) : null);
    }

    private int getSessionState() {
        // A player error takes precedence over the playback state.
        if (player.getPlayerError() != null) {
            return PlaybackStateCompat.STATE_ERROR;
        }
        switch (player.getPlaybackState()) {
            case Player.STATE_BUFFERING:
                // Buffering with playWhenReady off means the user paused, so it is reported as
                // paused rather than buffering.
                return player.getPlayWhenReady() ? PlaybackStateCompat.STATE_BUFFERING : PlaybackStateCompat.STATE_PAUSED;
            case Player.STATE_READY:
                return player.getPlayWhenReady() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
            case Player.STATE_ENDED:
                return PlaybackStateCompat.STATE_STOPPED;
            default:
                return PlaybackStateCompat.STATE_NONE;
        }
    }

    private class SessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            if (player != null) {
                controlDispatcher.dispatchSetPlayWhenReady(player, true);
            }
        }

        @Override
        public void onPause() {
            if (player != null) {
                controlDispatcher.dispatchSetPlayWhenReady(player, false);
            }
        }

        @Override
        public void onSeekTo(long positionMs) {
            if (player != null) {
                // Seeks within the current window only; positionMs is relative to it.
                controlDispatcher.dispatchSeekTo(player, player.getCurrentWindowIndex(), positionMs);
            }
        }

        @Override
        public void onStop() {
            if (player != null) {
                // false stops without resetting the player.
                controlDispatcher.dispatchStop(player, false);
            }
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            if (player == null) {
                return;
            }
            for (CustomActionProvider provider : customActionProviders) {
                // Each provider rebuilds its action to find the one whose action string matches;
                // the first match handles it, and the state is refreshed so the action's new look
                // reaches the session.
                PlaybackStateCompat.CustomAction customAction = provider.createCustomAction(player);
                if (customAction != null && customAction.getAction().equals(action)) {
                    provider.onCustomAction(player, controlDispatcher, action, extras);
                    refreshState();
                    return;
                }
            }
        }
    }
}
