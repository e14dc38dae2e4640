package com.lanmetra.util;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.lanmetra.thechurchapp.TheChurchApp;

import java.lang.ref.WeakReference;

/**
 * Turns audio focus changes into playback commands and remembers whether to resume once focus
 * comes back.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Weak references, so this helper does not keep the player alive. They must be set before
     * focus events arrive, since they are read without a null check.
     */
    public WeakReference focusListener = null;
    public WeakReference playbackControl = null;
    public boolean focusRequested = false;
    public boolean duckingEnabled = false;
    public boolean lostFocus = false;
    public boolean resumeOnFocus = false;
    private boolean pauseWhenDucked = true;

    public interface PlaybackCallback {
        void onPlaybackStateRequested(PlaybackState playbackState);

        void setVolume(float f);
    }

    public interface PlaybackControl {
        boolean isPlaying();

        boolean isReady();
    }

    /**
     * Only abandons focus after a request, so repeated calls do nothing.
     */
    public void abandonFocus() {
        if (!this.focusRequested) {
            return;
        }
        this.focusRequested = false;
        ((AudioManager) TheChurchApp.getAppContext().getSystemService("audio")).abandonAudioFocus(this);
    }

    /**
     * The flag is set only when the request is granted, so a refused request is retried by the
     * next call.
     */
    public void requestFocus() {
        if (!this.focusRequested) {
            AudioManager audioManager = (AudioManager) TheChurchApp.getAppContext().getSystemService("audio");
            // API 26 and up use a focus request object; older versions use the stream-based call.
            int requestAudioFocus = Build.VERSION.SDK_INT >= 26 ? audioManager.requestAudioFocus(AudioFocusRequestFactory.createBuilder(1).setAudioAttributes(new AudioAttributes.Builder().setUsage(1).setContentType(1).build()).setWillPauseWhenDucked(this.pauseWhenDucked).setOnAudioFocusChangeListener(this).build()) : audioManager.requestAudioFocus(this, 3, 1);
            if (requestAudioFocus != 1) {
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
    public void onAudioFocusChange(int i) {
        PlaybackCallback playbackCallback = (PlaybackCallback) this.focusListener.get();
        PlaybackControl control = (PlaybackControl) this.playbackControl.get();
        // Events are dropped when either target has been collected or the player is not ready.
        if (playbackCallback != null && control != null && control.isReady()) {
            // A transient loss where ducking is allowed. Playback either pauses for a later resume
            // or drops to 10% volume.
            if (i == -3) {
                this.lostFocus = true;
                if (control.isPlaying()) {
                    if (this.pauseWhenDucked) {
                        this.resumeOnFocus = true;
                        playbackCallback.onPlaybackStateRequested(PlaybackState.Paused);
                        return;
                    }
                    playbackCallback.setVolume(0.1f);
                }
            } else if (i == -2) {
                this.lostFocus = true;
                if (control.isPlaying()) {
                    this.resumeOnFocus = true;
                }
                playbackCallback.onPlaybackStateRequested(PlaybackState.Paused);
            } else if (i == -1) {
                this.lostFocus = true;
                if (control.isPlaying()) {
                    this.resumeOnFocus = true;
                }
                playbackCallback.onPlaybackStateRequested(PlaybackState.Stopped);
            } else if (i == 1) {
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
