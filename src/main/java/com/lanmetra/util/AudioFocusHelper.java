/*
 * Requests and releases media audio focus through the system AudioManager, and turns focus changes
 * into pause, stop, start or volume requests on a registered PlaybackCallback. The callback and
 * the PlaybackControl are held through weak references, and onAudioFocusChange acts only while
 * both are still reachable and the control reports it is ready. focusRequested keeps requestFocus
 * and abandonFocus from repeating a request or a release. resumeOnFocus carries the "was playing"
 * state from a loss to the next gain. setFocusListener and setPlaybackControl must both be called
 * before any focus change arrives, because the handler reads both references without a null check.
 */
package com.lanmetra.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.lanmetra.thechurchapp.TheChurchApp;

import java.lang.ref.WeakReference;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Weak, so holding the callback here does not keep its owner alive; get() returns null once it
     * has been collected.
     */
    public WeakReference focusListener = null;
    public WeakReference playbackControl = null;
    /**
     * True only between a granted request and the next abandonFocus.
     */
    public boolean focusRequested = false;
    public boolean duckingEnabled = false;
    public boolean lostFocus = false;
    /**
     * Set when focus is lost while playing, and cleared once the next gain has asked playback to
     * start again.
     */
    public boolean resumeOnFocus = false;
    /**
     * Starts true and is also passed to the Android O request, so a duckable loss pauses playback
     * instead of lowering it to 0.1 volume.
     */
    private boolean pauseWhenDucked = true;

    public interface PlaybackCallback {
        void onPlaybackStateRequested(PlaybackState playbackState);

        void setVolume(float volume);
    }

    public interface PlaybackControl {
        boolean isPlaying();

        boolean isReady();
    }

    public void abandonFocus() {
        // Without a granted request there is nothing to release, so AudioManager is not called.
        if (!this.focusRequested) {
            return;
        }
        this.focusRequested = false;
        ((AudioManager) TheChurchApp.getAppContext().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
    }

    /**
     * The flag is set only when the request is granted, so a refused request is retried by the
     * next call.
     */
    public void requestFocus() {
        if (!this.focusRequested) {
            AudioManager audioManager = (AudioManager) TheChurchApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
            // On Android O and later the request is built through AudioFocusRequestFactory with
            // media usage and speech content. Older versions use the stream-based overload on
            // STREAM_MUSIC.
            int requestAudioFocus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? audioManager.requestAudioFocus(AudioFocusRequestFactory.createBuilder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build()).setWillPauseWhenDucked(this.pauseWhenDucked).setOnAudioFocusChangeListener(this).build()) : audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (requestAudioFocus != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Log.d("AudioManager", "Could not get audio focus");
            } else {
                this.focusRequested = true;
            }
        }
    }

    public void setFocusListener(PlaybackCallback playbackCallback) {
        this.focusListener = new WeakReference(playbackCallback);
    }

    public void setPlaybackControl(PlaybackControl control) {
        this.playbackControl = new WeakReference(control);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        PlaybackCallback playbackCallback = (PlaybackCallback) this.focusListener.get();
        PlaybackControl control = (PlaybackControl) this.playbackControl.get();
        // Events that arrive while the player is not ready, or after either weak reference is
        // cleared, are dropped and change no flags.
        if (playbackCallback != null && control != null && control.isReady()) {
            // lostFocus is set even when nothing is playing. resumeOnFocus is set only when
            // playback is actually paused.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                this.lostFocus = true;
                if (control.isPlaying()) {
                    if (this.pauseWhenDucked) {
                        this.resumeOnFocus = true;
                        playbackCallback.onPlaybackStateRequested(PlaybackState.Paused);
                        return;
                    }
                    // Reached only when pauseWhenDucked is false: playback keeps going at 10%
                    // volume until focus is regained.
                    playbackCallback.setVolume(0.1f);
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                this.lostFocus = true;
                if (control.isPlaying()) {
                    this.resumeOnFocus = true;
                }
                playbackCallback.onPlaybackStateRequested(PlaybackState.Paused);
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                this.lostFocus = true;
                if (control.isPlaying()) {
                    this.resumeOnFocus = true;
                }
                playbackCallback.onPlaybackStateRequested(PlaybackState.Stopped);
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                // On a gain, a paused session is restarted first. Full volume is then restored if
                // playback is running, which undoes a duck to 0.1.
                this.lostFocus = false;
                if (this.resumeOnFocus) {
                    playbackCallback.onPlaybackStateRequested(PlaybackState.Started);
                    this.resumeOnFocus = false;
                }
                if (control.isPlaying()) {
                    playbackCallback.setVolume(1.0f);
                }
            }
        }
    }

}
