/*
 * Drives the transport row from the MediaPlayback singleton: each button click calls straight into
 * it, and a self-reposting ticker on the view's own queue reads position and duration once a
 * second while the view is attached. The isTracking flag is shared between the ticker and the
 * SeekBar callbacks: during a drag the ticker shows the thumb's value instead of the player's, and
 * only releasing the thumb seeks. refresh re-reads canSeek to enable or disable the seek bar and
 * both skip buttons.
 */
package com.lanmetra.thechurchapp.media;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.util.TimeFormatUtil;

/**
 * The now-playing screen's transport: the seek bar with elapsed and remaining time (a live
 * stream shows its badge instead, from the layout), rewind 15 s, play/pause, fast-forward 15 s,
 * and the speed button that opens the speed sheet. While attached the seek bar follows the
 * player once a second, except while the user drags it.
 */
public class MediaBottomControls extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Built on the first speed click and kept, so later clicks reopen the same sheet with its
     * dismiss listener already set; null until then.
     */
    private SpeedControlBottomSheet speedSheet;
    /**
     * True from onStartTrackingTouch to onStopTrackingTouch; while set, updateProgress leaves the
     * thumb where the user holds it.
     */
    private boolean isTracking = false;
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Reposts itself, so the tick keeps running until onDetachedFromWindow removes it.
            postDelayed(this, 1000);
        }
    };

    public MediaBottomControls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Listeners are wired here because the child views exist only once inflation has finished.
        findViewById(R.id.rewind_button).setOnClickListener(this);
        findViewById(R.id.play_pause_button).setOnClickListener(this);
        findViewById(R.id.fast_forward_button).setOnClickListener(this);
        findViewById(R.id.speed_button).setOnClickListener(this);
        ((SeekBar) findViewById(R.id.seek_bar)).setOnSeekBarChangeListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // In the layout editor's preview the ticker is not started, so MediaPlayback is never
        // touched there.
        if (!isInEditMode()) {
            post(ticker);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the once-a-second loop before detaching; a later attach posts it again.
        removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View view) {
        final MediaPlayback playback = MediaPlayback.getInstance();
        final int id = view.getId();
        if (id == R.id.rewind_button) {
            playback.rewind();
        } else if (id == R.id.play_pause_button) {
            playback.togglePlayPause();
        } else if (id == R.id.fast_forward_button) {
            playback.fastForward();
        } else if (id == R.id.speed_button) {
            if (speedSheet == null) {
                speedSheet = new SpeedControlBottomSheet(getContext());
                // Set once, together with the sheet, so every close of the sheet clears the
                // visible flag that the click raised.
                speedSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        MediaPlayback.getInstance().setSpeedControlVisible(false);
                    }
                });
            }
            speedSheet.show();
            // Raised after show; only the dismiss listener above lowers it again.
            playback.setSpeedControlVisible(true);
        }
    }

    public void refresh() {
        final MediaPlayback playback = MediaPlayback.getInstance();
        // The seek bar and both skip buttons all follow canSeek, so a source that cannot seek
        // disables all three together.
        findViewById(R.id.seek_bar).setEnabled(playback.canSeek());
        findViewById(R.id.rewind_button).setEnabled(playback.canSeek());
        findViewById(R.id.fast_forward_button).setEnabled(playback.canSeek());
        updateProgress();
    }

    /** The speed sheet does not fit a picture-in-picture window. */
    public void updatePictureInPicture() {
        if (speedSheet != null) {
            speedSheet.dismiss();
        }
    }

    private void updateProgress() {
        final MediaPlayback playback = MediaPlayback.getInstance();
        final SeekBar seekBar = findViewById(R.id.seek_bar);
        final int duration = playback.getDurationMs();
        // During a drag the thumb's value is the position shown, so the times follow the finger
        // rather than the player.
        final int position = isTracking ? seekBar.getProgress() : playback.getPosition();
        // A negative duration (unknown, reported as -1) is clamped to a max of 0.
        seekBar.setMax(Math.max(0, duration));
        if (!isTracking) {
            seekBar.setProgress(position);
        }
        showTimes(position, duration);
    }

    /**
     * Remaining time is duration minus position, clamped at 0: position 30000 and duration 90000
     * show 60000, and a position past the end shows 0.
     */
    private void showTimes(int position, int duration) {
        ((TextView) findViewById(R.id.position_text)).setText(TimeFormatUtil.formatTime(position, true));
        // An unknown duration (-1) shows "--:--".
        ((TextView) findViewById(R.id.duration_text)).setText(
                TimeFormatUtil.formatTime(duration < 0 ? -1 : Math.max(0, duration - position), false));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The ticker's own setProgress arrives here with fromUser false and is skipped, since
        // updateProgress has already shown the times.
        if (fromUser) {
            showTimes(progress, MediaPlayback.getInstance().getDurationMs());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Cleared before seeking so the next tick reads the player's position again rather than
        // the thumb's.
        isTracking = false;
        MediaPlayback.getInstance().seekTo(seekBar.getProgress());
    }
}
