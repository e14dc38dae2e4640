/*
 * Turns system media broadcasts into MediaPlayback commands. An audio-becoming-noisy broadcast,
 * such as headphones being unplugged, pauses playback only if something is playing. Media button
 * broadcasts act only on key-down events and map the play, pause, toggle, stop, next and previous
 * keys. Play and pause both go through handleMediaKey, which also records a tracking event.
 */
package com.lanmetra.thechurchapp.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

public class MediaIntentReceiver extends BroadcastReceiver {

    private void handleMediaKey(int keyCode) {

        MediaPlayback playback = MediaPlayback.getInstance();

        if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            playback.trackEvent("pause");

            // A negative duration takes the stop path; any other value pauses and detaches.
            if (playback.getDurationMs() < 0) {
                playback.stop();
            } else {
                MediaPlayback.pauseAndDetach();
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            playback.trackEvent("play");
            playback.startOrLoad();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            if (MediaPlayback.getInstance().isPlaying()) {
                handleMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
            }
        }
        else if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {

            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            // Each press sends both a down and an up event, so acting only on down keeps a single
            // press from acting twice.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                // we're only interested in Down actions
                return;
            }

            MediaPlayback playback = MediaPlayback.getInstance();

            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    handleMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
                    break;

                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    handleMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
                    break;

                // The headset button and the play/pause key toggle, choosing pause or play from
                // the current isPlaying state.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    handleMediaKey(playback.isPlaying() ? KeyEvent.KEYCODE_MEDIA_PAUSE : KeyEvent.KEYCODE_MEDIA_PLAY);
                    break;

                case KeyEvent.KEYCODE_MEDIA_STOP:
                    // Stop hides the service notification and pauses if playing; it goes through
                    // the pause path rather than calling stop directly.
                    playback.hideServiceNotification();
                    if (playback.isPlaying()) {
                        handleMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
                    }
                    break;

                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    // Next and previous map to fastForward and rewind; any key not listed is
                    // ignored.
                    playback.fastForward();
                    break;

                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    playback.rewind();
                    break;
            }
        }
    }
}
