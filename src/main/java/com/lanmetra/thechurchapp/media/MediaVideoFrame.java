/*
 * Hosts the video surface, aspect-ratio frame and subtitle view that an ExoPlayer renders into,
 * and attaches or detaches the shared MediaPlayback player as playback changes. updatePlayback
 * decides from the loading flag, video mode, current item and readiness whether the frame should
 * be ATTACHED, then calls setPlayer. setPlayer moves the surface and listeners from the old player
 * to the new one. A static FrameListener holds the frame through a weak reference and forwards
 * cues and video sizes to the subtitle view and aspect-ratio frame. release detaches the player
 * and drops the view references.
 */
package com.lanmetra.thechurchapp.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.video.VideoListener;
import com.lanmetra.thechurchapp.BR;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.util.PlaybackState;
import com.lanmetra.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class MediaVideoFrame extends FrameLayout {

    /**
     * NONE is the starting state, and also the state set after an attach while the player is
     * neither paused nor started, so the next update counts as a transition again.
     */
    public enum AttachState {
        NONE,
        ATTACHED,
        DETACHED
    }

    private FrameListener listener;
    private AspectRatioFrameLayout aspectRatioFrame;
    private SurfaceView surfaceView;
    private SubtitleView subtitleView;
    private SimpleExoPlayer player;
    private AttachState attachState = AttachState.NONE;

    public MediaVideoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {

        if (isInEditMode()) {
            ViewUtils.inflate(R.layout.media_video_frame, this, getContext());
            return;
        }

        ViewDataBinding binding = DataBindingUtil.inflate((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), R.layout.media_video_frame, this, true);
        binding.setVariable(BR.engine, MediaPlayback.getInstance());

        ViewUtils.applyMargin(binding, R.dimen.sdw_margin_percent_default);

        // make sure listener is held strongly to subviews
        this.listener = new FrameListener(this);

        aspectRatioFrame = findViewById(R.id.exo_content_frame);
        surfaceView = findViewById(R.id.surface_view);
        subtitleView = findViewById(R.id.exo_subtitles);
        if (subtitleView != null) {
            subtitleView.setUserDefaultStyle();
            subtitleView.setUserDefaultTextSize();
        }
    }

    private SimpleExoPlayer getPlayer() {
        return this.player;
    }

    public void release() {
        // The player is detached first, while the listener and surface are still set, because
        // setPlayer needs both to unregister from the old player.
        setPlayer(null);
        this.listener = null;
        aspectRatioFrame = null;
        // Subtitle cues are cleared before the view reference is dropped.
        if (subtitleView != null) {
            subtitleView.setCues(null);
        }
        surfaceView = null;
        subtitleView = null;
        this.player = null;
    }

    public void updatePlayback() {

        ViewUtils.setVisible(subtitleView, MediaPlayback.getInstance().isPlayerVisible());

        // The frame is hidden only while loading outside picture-in-picture; loading inside
        // picture-in-picture keeps it visible.
        boolean isVisible = !(MediaPlayback.getInstance().isLoading && !MediaPlayback.getInstance().isInPictureInPicture());
        // ATTACHED needs visibility, video mode, a current item and a ready player all at once; if
        // any one fails, the state is DETACHED.
        AttachState newAttachState = isVisible && MediaPlayback.getInstance().isVideoMode && MediaPlayback.getInstance().getCurrentItem() != null && MediaPlayback.getInstance().isReady() ? AttachState.ATTACHED : AttachState.DETACHED;
        AttachState oldAttachState = attachState;
        attachState = newAttachState;

        // The player is reassigned only when it differs from the playback's current player, for
        // example after that player has been replaced.
        if (attachState == AttachState.ATTACHED && attachState != null && getPlayer() != MediaPlayback.getInstance().getPlayer()) {
            setPlayer(MediaPlayback.getInstance().getPlayer());
        }
        else if (attachState == AttachState.DETACHED && getPlayer() != null) {
            setPlayer(null);
        }

        // Runs only on a visible change of state; attaching while Preparing, for example, leaves
        // the state at NONE, so a later call sees NONE to ATTACHED as a new transition.
        if (isVisible && oldAttachState != attachState) {

            PlaybackState playerState = MediaPlayback.getInstance().getState();
            if (attachState == AttachState.ATTACHED && playerState != PlaybackState.Paused && playerState != PlaybackState.Started) {
                // reset the state while the player is neither playing nor paused
                attachState = AttachState.NONE;
            }
        }
    }

    public void setPlayer(SimpleExoPlayer player) {

        // Passing the same player does nothing, which avoids registering the listener twice.
        if (this.player == player) {
            return;
        }

        // The old player's listeners and surface are removed before the field is replaced, so it
        // no longer drives this frame.
        if (this.player != null) {
            this.player.removeVideoListener(listener);
            this.player.removeTextOutput(listener);
            this.player.clearVideoSurfaceView(surfaceView);
        }

        this.player = player;

        if (this.player != null) {
            this.player.setVideoSurfaceView(surfaceView);
            this.player.addVideoListener(listener);
            this.player.addTextOutput(listener);
        }
    }

    private static final class FrameListener implements TextOutput, VideoListener {

        /**
         * Weak, so the player's listener lists do not keep a discarded frame alive.
         */
        private WeakReference frameRef;

        public FrameListener(MediaVideoFrame frame)
        {
            frameRef = new WeakReference(frame);
        }

        /**
         * Forwards the current cues to the frame's subtitle view.
         */
        @Override
        public void onCues(List list) {

            MediaVideoFrame frame = (MediaVideoFrame)frameRef.get();

            if (frame == null) {
                return;
            }

            if (getSubtitleView(frame) != null) {
                getSubtitleView(frame).setCues(list);
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int rotation, float pixelRatio) {

            MediaVideoFrame frame = (MediaVideoFrame)frameRef.get();

            if (frame == null) {
                return;
            }

            if (getAspectRatioFrame(frame) != null) {
                // Display width over height, e.g. 1920 by 1080 at pixel ratio 1 gives about 1.78;
                // a zero height gives 1 instead of dividing by zero.
                float aspectRatio = height == 0 ? 1 : (width * pixelRatio) / height;
                getAspectRatioFrame(frame).setAspectRatio(aspectRatio);
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            // The first rendered frame marks video as requested on the playback singleton.
            MediaPlayback.getInstance().setVideoRequested(true);
        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {

        }
    }

    /**
     * Static accessors let the nested listener reach the frame's views through its weak reference.
     */
    static AspectRatioFrameLayout getAspectRatioFrame(MediaVideoFrame frame) {
        return frame.aspectRatioFrame;
    }

    static SubtitleView getSubtitleView(MediaVideoFrame frame) {
        return frame.subtitleView;
    }
}
