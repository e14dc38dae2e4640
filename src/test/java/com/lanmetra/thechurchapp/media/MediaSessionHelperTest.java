/*
 * Tests MediaSessionHelper, which links a player to a MediaSessionCompat. It publishes metadata
 * and playback state on the session and routes session callbacks to a control dispatcher or to
 * custom action providers. RecordingSession replaces the session's setters, so the test can read
 * what was published and call the installed callback directly. The metadata provider, dispatcher
 * and custom action are all set before setPlayer, and the assertions read what the session holds
 * after that call.
 */
package com.lanmetra.thechurchapp.media;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.ControlDispatcher;
import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaSessionHelperTest {

    /** Keeps what the helper gives the session. */
    static class RecordingSession extends MediaSessionCompat {
        MediaMetadataCompat metadata;
        PlaybackStateCompat state;
        Callback callback;

        RecordingSession(Context context) {
            super(context, "media_player");
        }

        @Override
        public void setMetadata(MediaMetadataCompat metadata) {
            this.metadata = metadata;
        }

        @Override
        public void setPlaybackState(PlaybackStateCompat state) {
            this.state = state;
        }

        @Override
        public void setCallback(Callback callback, Handler handler) {
            this.callback = callback;
        }
    }

    @Test
    public void sessionShowsPlayerAndRoutesControls() {
        Context context = RuntimeEnvironment.getApplication();
        RecordingSession session = new RecordingSession(context);
        MediaSessionHelper helper = new MediaSessionHelper(session);
        final List<String> calls = new ArrayList<>();
        // The metadata provider ignores the player and always returns the title "Sermon".
        helper.setMetadataProvider(player -> new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "Sermon").build());
        // These overrides record play/pause and seek instead of acting on the player, so the list
        // shows exactly which calls the helper routed.
        helper.setCallback(new DefaultControlDispatcher() {
            @Override
            public boolean dispatchSetPlayWhenReady(Player player, boolean playWhenReady) {
                calls.add("play " + playWhenReady);
                return true;
            }

            @Override
            public boolean dispatchSeekTo(Player player, int windowIndex, long positionMs) {
                calls.add("seek " + positionMs);
                return true;
            }
        });
        helper.addCustomActions(new MediaSessionHelper.CustomActionProvider() {
            @Override
            public PlaybackStateCompat.CustomAction createCustomAction(Player player) {
                // Builds the action "custom_action_rewind" with the label "Rewind" and icon
                // resource id 1.
                return new PlaybackStateCompat.CustomAction.Builder("custom_action_rewind", "Rewind", 1).build();
            }

            @Override
            public void onCustomAction(Player player, ControlDispatcher controlDispatcher, String action, Bundle extras) {
                calls.add(action);
            }
        });
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(context).build();
        helper.setPlayer(player);

        assertEquals("Sermon", session.metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        // A new player with nothing loaded maps to STATE_NONE, and the provider's custom action is
        // listed in the state.
        assertEquals(PlaybackStateCompat.STATE_NONE, session.state.getState());
        assertEquals("custom_action_rewind", session.state.getCustomActions().get(0).getAction());

        session.callback.onPlay();
        // The 5000 ms seek position is passed through unchanged to dispatchSeekTo.
        session.callback.onSeekTo(5000);
        session.callback.onCustomAction("custom_action_rewind", null);
        // An action that no provider created is dropped, so the expected list has no entry for
        // "unknown".
        session.callback.onCustomAction("unknown", null);
        // onPause becomes dispatchSetPlayWhenReady with false, which is recorded as "play false".
        session.callback.onPause();
        assertEquals(Arrays.asList("play true", "seek 5000", "custom_action_rewind", "play false"), calls);

        // Detaching the player still publishes a state, and that state is STATE_NONE.
        helper.setPlayer(null);
        assertEquals(PlaybackStateCompat.STATE_NONE, session.state.getState());
        // The test built this player, so the test releases it.
        player.release();
    }
}
