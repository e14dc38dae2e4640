/*
 * The full-screen media player view inflates media_layout through data binding, binds the
 * MediaPlayback singleton and the system-window insets to it, and can place a caller-supplied
 * overlay view into a holder. Control visibility runs in a loop: setControlsShown sets
 * controlsVisible and the views, then refreshControlsVisibility cancels any pending hide and posts
 * a delayed message to OverlayHandler when auto-hide applies. That message calls hideControls,
 * which starts the fade AnimatorSet, and the set's end callback calls setControlsShown again
 * before cancelAnimations resets the faded alphas. MediaPlayback changes arrive through
 * propertyCallback, which unbind removes; a configuration change outside picture-in-picture runs
 * unbind and then commonInit to rebuild the tree.
 */
package com.lanmetra.thechurchapp.media;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;
import androidx.databinding.ViewDataBinding;

import com.lanmetra.thechurchapp.FullscreenFragmentActivity;
import com.lanmetra.thechurchapp.BR;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.ReactPlatformBridge;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.PlaybackState;
import com.lanmetra.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * This class represents the full-size media player.
 */
public final class MediaLayout extends ConstraintLayout implements Animator.AnimatorListener, View.OnClickListener {

    /**
     * Stays null in edit mode and after unbind, so every use of it must check for null first.
     */
    private ViewDataBinding binding;
    /**
     * Holds the state seen by the previous updateViews call; comparing it with the new state
     * decides when the video/background split is re-evaluated.
     */
    private PlaybackState playbackState = PlaybackState.Idle;
    /**
     * Carries message 1, the delayed auto-hide; scheduleMessage keeps at most one such message
     * pending.
     */
    private Handler handler = new OverlayHandler(this);
    /**
     * Built in setupAnimations; child 0 fades the top controls, and its isStarted() is used
     * throughout as the "fade in progress" test.
     */
    private AnimatorSet hideAnimator = null;
    /**
     * Also gates inset updates on Pie and newer, where onApplyWindowInsets reads insets only while
     * this is true.
     */
    private boolean controlsVisible = true;
    @SuppressWarnings("deprecation")
    public Rect systemInsets = new Rect();
    private View overlayView = null;
    /**
     * An inPictureInPicture change takes the player-state path. Any other property change
     * refreshes all of the subviews.
     */
    private final Observable.OnPropertyChangedCallback propertyCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            if (propertyId == BR.inPictureInPicture) {
                onPlayerStateChanged();
            } else {
                updateViews();
            }
        }
    };

    /**
     * The overlay may be null, in which case commonInit adds nothing to the overlay holder.
     */
    public MediaLayout(Context context, View overlay) {
        super(context);
        this.overlayView = overlay;
        commonInit();
    }

    /**
     * Pushes the current systemInsets into the binding's systemInsets variable and applies it at
     * once instead of waiting for the next frame. Does nothing in edit mode or after unbind().
     */
    @SuppressWarnings("deprecation")
    private void bindInsetsRect() {
        if (this.binding != null) {
            this.binding.setVariable(BR.systemInsets, systemInsets);
            this.binding.notifyPropertyChanged(BR.systemInsets);
            this.binding.executePendingBindings();
        }
    }

    /**
     * waits until this view is laid out, then reads the insets
     * from the root window of the activity
     */
    private void waitForLayoutThenReadInsets() {
        final View decorRoot;
        // A window decor view is only available when the host is a FullscreenFragmentActivity;
        // with any other context no insets are read.
        if (getContext() instanceof FullscreenFragmentActivity) {
            decorRoot = ((FullscreenFragmentActivity) getContext()).getWindow().getDecorView();
        } else {
            decorRoot = null;
        }
        if (decorRoot == null) {
            return;
        }
        ViewTreeObserver obs = getViewTreeObserver();
        obs.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onPreDraw() {
                // A width of 0 means layout has not happened yet; the listener stays registered
                // and tries again on the next pre-draw.
                if (getWidth() > 0) {
                    if (getViewTreeObserver().isAlive()) {
                        // Removed after the first successful read, so each call reads the insets
                        // once.
                        getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    if (decorRoot != null) {
                        systemInsets = DeviceUtil.getSystemWindowInsets(decorRoot);
                        bindInsetsRect();
                    }
                }
                // Returning true lets the current frame draw.
                return true;
            }
        });
    }

    /**
     * In edit mode the layout is inflated without data binding and every later step is skipped, so
     * binding stays null and no animations or callbacks are set up.
     */
    private void commonInit() {
        if (isInEditMode()) {
            ViewUtils.inflate(R.layout.media_layout, this, getContext());
            return;
        }

        int layout = R.layout.media_layout;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view and attaches the result, so the ids looked up below are children
        // of this layout.
        this.binding = DataBindingUtil.inflate(inflater, layout, this, true);
        this.binding.setVariable(BR.engine, MediaPlayback.getInstance());
        this.binding.setVariable(BR.systemInsets, systemInsets);
        ViewUtils.applyMargin(binding, R.dimen.sdw_margin_percent_default);

        // add the overlay view if necessary:
        if (overlayView != null) {
            // Pinning all four sides to the parent with WRAP_CONTENT centres the overlay; index 0
            // places it before any other children of the holder in drawing order.
            ConstraintLayout overlayHolderView = findViewById(R.id.omni_overlay_holder_view);
            ConstraintLayout.LayoutParams constraintLayoutParams = new ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            constraintLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            constraintLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            constraintLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            constraintLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            overlayHolderView.addView(overlayView, 0, constraintLayoutParams);
        }

        // Turning off clipping lets children draw outside this view's bounds and padding.
        setClipChildren(false);
        setClipToPadding(false);

        // Must come after inflation, because setupAnimations looks up the control views by id.
        setupAnimations();

        // Runs with playbackState still Idle, so the video/background split is always set up on a
        // fresh inflate.
        updateViews();

        // Registration is undone in unbind; a later commonInit registers the callback again.
        MediaPlayback.getInstance().addOnPropertyChangedCallback(propertyCallback);
    }

    /**
     * Static and holding only a weak reference, so a pending delayed message does not keep the
     * layout alive; if the layout is gone the message is dropped.
     */
    private static class OverlayHandler extends Handler {
        private final WeakReference viewRef;

        OverlayHandler(MediaLayout view) {
            viewRef = new WeakReference(view);
        }

        @Override
        public void handleMessage(Message msg) {

            MediaLayout view = (MediaLayout) viewRef.get();

            if (view == null) {
                return;
            }

            switch (msg.what) {
                // fade out the controls
                case 1:
                    // Conditions are checked again when the message fires, because playback or
                    // focus can change during the 3000 ms wait; an already running fade is left
                    // alone.
                    if (view.shouldAutoHide() && !view.hideAnimator.getChildAnimations().get(0).isStarted()) {
                        // Resets the duration to 750 ms because a tap may have set it to 250 ms;
                        // AnimatorSet.setDuration also applies to its children, whose durations
                        // cancelAnimations sets to 0.
                        view.hideAnimator.setDuration(750);
                        view.hideControls();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Fades the view's alpha from 1 to 0.
     */
    private Animator createFadeAnimator(View view) {
        return ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
    }

    /**
     * On S and newer, flags is the 1/0 that onApplyWindowInsets derives; controls are shown only
     * when the bars change from hidden to visible.
     */
    private void onSystemUiFlagsChanged(int flags) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // flags is 1 when the system bars are visible, else 0
            if (flags == 1 && systemUiFlags != flags) {
                // see if we should make the controls visible:
                setControlsShown(true);
            }

            systemUiFlags = flags;
        } else {
            // XOR keeps only the bits that changed; for example, previous flags 2
            // (HIDE_NAVIGATION) and new flags 0 give change 2 with the flag now clear, so the
            // controls are shown.
            int change = systemUiFlags ^ flags;
            systemUiFlags = flags;

            if ((change & SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0 &&
                    (flags & SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                // see if we should make the controls visible:
                setControlsShown(true);
            }
        }
    }

    /**
     * Static, so the last flags are shared by every MediaLayout instance and survive the rebuild
     * after a configuration change.
     */
    private static int systemUiFlags = 0;

    /**
     * Makes the whole layout tappable, builds the combined fade for both control bars and both
     * gradients, and sets the starting control state.
     */
    private void setupAnimations() {

        // add the listener:
        setOnClickListener(MediaLayout.this);

        final Animator fadeOutTopControls = createFadeAnimator(findViewById(R.id.top_controls));
        final Animator fadeOutBottomControls = createFadeAnimator(findViewById(R.id.bottom_controls));
        final Animator fadeOutTopGradient = createFadeAnimator(findViewById(R.id.media_top_gradient));
        final Animator fadeOutBottomGradient = createFadeAnimator(findViewById(R.id.media_bottom_gradient));

        hideAnimator = new AnimatorSet();
        hideAnimator.playTogether(fadeOutTopControls, fadeOutBottomControls, fadeOutTopGradient, fadeOutBottomGradient);
        hideAnimator.setDuration(750);
        hideAnimator.setInterpolator(new AccelerateInterpolator());
        hideAnimator.addListener(this);

        // The listener holds only a weak reference, so it does not keep the layout alive.
        final WeakReference weakSelf = new WeakReference<>(this);
        // listen for nav bar visibility changes:
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    MediaLayout mediaLayout = (MediaLayout) weakSelf.get();
                    if (mediaLayout == null) {
                        return;
                    }
                    mediaLayout.onSystemUiFlagsChanged(visibility);
                }
            });
        }

        // Before Pie the controls always start shown.
        if (!isPieOrNewer()) {
            setControlsShown(true);
        } else {
            setControlsShown(shouldHideControls());
        }
    }

    /**
     * Removes this as listener, then reverses each child at zero duration so every faded view goes
     * back to alpha 1 without a visible fade; hideControls adds the listener back before the next
     * start.
     */
    private void cancelAnimations() {
        if (hideAnimator != null) {
            hideAnimator.removeListener(this);
            hideAnimator.setDuration(0);
            final List<Animator> animators = hideAnimator.getChildAnimations();
            for (Animator a : animators) {
                a.setDuration(0);
                ((ObjectAnimator) a).reverse();
            }
        }
    }

    /**
     * Any pending message with the same id is always removed first; it is posted again only when
     * activity is true and video is playing, so a call with activity false only cancels.
     */
    private void scheduleMessage(int message, int delay, boolean activity) {

        handler.removeMessages(message);

        if (activity && MediaPlayback.getInstance().getState() == PlaybackState.Started && MediaPlayback.getInstance().hasVideo()) {
            Message msg = handler.obtainMessage(message);
            handler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * True when the controls may fade on their own: video is playing, nothing requires the
     * controls to stay up, and they are visible now.
     */
    private boolean shouldAutoHide() {
        return canAutoHide() && !shouldHideControls() && controlsVisible;
    }

    /**
     * True when the controls must stay on screen: no window focus, a pending stop, audio mode, the
     * speed or scan panel open, or any state other than Started; refreshControlsVisibility and
     * onAnimationEnd both force the controls visible in this case.
     */
    private boolean shouldHideControls() {
        return !hasWindowFocus() || MediaPlayback.getInstance().isPendingStop ||
                !MediaPlayback.getInstance().isVideoMode ||
                MediaPlayback.getInstance().isSpeedControlVisible() ||
                MediaPlayback.getInstance().isScanControlsVisible() ||
                MediaPlayback.getInstance().getState() != PlaybackState.Started;
    }

    /**
     * Needs a current item, video mode, actual video and the Started state; this also gates taps
     * in onClick.
     */
    private boolean canAutoHide() {
        final PlaybackState state = MediaPlayback.getInstance().getState();
        return MediaPlayback.getInstance().getCurrentItem() != null && MediaPlayback.getInstance().isVideoMode &&
                MediaPlayback.getInstance().hasVideo() &&
                (state == PlaybackState.Started);
    }

    /**
     * In picture-in-picture all four views are hidden; the top gradient also needs video mode.
     * INVISIBLE keeps their layout space.
     */
    private void setControlsVisibility(boolean visible) {
        ViewUtils.setVisibility(findViewById(R.id.top_controls), visible && !MediaPlayback.getInstance().isInPictureInPicture(), View.INVISIBLE, false);
        ViewUtils.setVisibility(findViewById(R.id.bottom_controls), visible && !MediaPlayback.getInstance().isInPictureInPicture(), View.INVISIBLE, false);
        ViewUtils.setVisibility(findViewById(R.id.media_top_gradient), visible && MediaPlayback.getInstance().isVideoMode && !MediaPlayback.getInstance().isInPictureInPicture(), View.INVISIBLE, false);
        ViewUtils.setVisibility(findViewById(R.id.media_bottom_gradient), visible && !MediaPlayback.getInstance().isInPictureInPicture(), View.INVISIBLE, false);
    }

    /**
     * The flag is passed on as system-bar visibility, so true shows the bars; this only happens
     * when the host is a FullscreenFragmentActivity.
     */
    private void setFullscreenMode(boolean fullscreen) {
        if (getContext() instanceof FullscreenFragmentActivity) {
            ((FullscreenFragmentActivity) (getContext())).setSystemBarsVisible(fullscreen);
        }
    }

    /**
     * Sends the "playControlsWillAppear" event to the React side before anything changes. The
     * final setFullscreenMode(show) runs after refreshControlsVisibility, so the system bars
     * follow show even when the refresh forced them visible.
     */
    private void setControlsShown(final boolean show) {
        ReactPlatformBridge.Companion.sendEvent(getContext(), "playControlsWillAppear", new HashMap() {{
            put("show", show);
        }});
        controlsVisible = show;

        setControlsVisibility(show);

        refreshControlsVisibility();

        setFullscreenMode(show);
    }

    /**
     * Cancels any pending hide, forces the controls and bars visible if they must stay up, posts a
     * new 3000 ms hide if auto-hide applies, and then updates the overlay.
     */
    private void refreshControlsVisibility() {
        // show/hide the controls
        scheduleControlsHide(false);

        if (shouldHideControls()) {
            setControlsVisibility(true);
            setFullscreenMode(true);
        }

        if (shouldAutoHide()) {
            scheduleControlsHide(true);
        }

        updateOverlayVisibility();
    }

    private boolean isPieOrNewer() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * update the views when the playback state changes
     */
    public void updateViews() {
        // Each child lookup is null-checked, because findViewById returns null when an id is
        // absent from the inflated tree.
        final MediaVideoFrame videoFrame = findViewById(R.id.video_frame);
        if (videoFrame != null) {
            videoFrame.updatePlayback();
        }
        final MediaBackgroundView colorView = findViewById(R.id.media_background_view);
        if (colorView != null) {
            colorView.updateBackground();
        }

        final MediaInfoView infoView = findViewById(R.id.media_info_view);
        if (infoView != null) {
            infoView.refresh();
        }

        final MediaTopControls top = findViewById(R.id.top_controls);
        if (top != null) {
            top.refresh();
        }

        final MediaBottomControls bottom = findViewById(R.id.bottom_controls);
        if (bottom != null) {
            bottom.refresh();
        }

        final PlaybackState oldState = playbackState;
        playbackState = MediaPlayback.getInstance().getState();

        // The video/background split is re-evaluated only when leaving Idle or entering Preparing.
        // For example, in audio mode showBackground is true, so the video frame is hidden and the
        // background and info views are shown.
        if (oldState == PlaybackState.Idle || playbackState == PlaybackState.Preparing) {
            final boolean showBackground = !MediaPlayback.getInstance().isPendingStop && (!MediaPlayback.getInstance().isVideoMode || !MediaPlayback.getInstance().hasVideo());

            ViewUtils.setVisible(findViewById(R.id.video_frame), !showBackground);
            ViewUtils.setVisible(findViewById(R.id.media_background_view), showBackground);
            ViewUtils.setVisible(findViewById(R.id.media_info_view), showBackground);

            final ImageView gradientView = findViewById(R.id.media_bottom_gradient);

            if (gradientView != null) {
                // The dark gradient is used in video mode and the light one otherwise.
                gradientView.setImageResource(MediaPlayback.getInstance().isVideoMode ? R.drawable.nowplaying_bottom_controls_gradient_dark : R.drawable.nowplaying_bottom_controls_gradient_light);
            }
        }

        // The shutter covers the video whenever video is not requested.
        ViewUtils.setVisible(findViewById(R.id.video_shutter_view), !MediaPlayback.getInstance().isVideoRequested());

        refreshControlsVisibility();
    }

    /**
     * The order matters: the callback is removed, the children are released, binding is nulled,
     * and the fades are reset. Clearing the overlay holder detaches overlayView so that commonInit
     * can add it again, and resetting playbackState to Idle makes the next updateViews redo the
     * video/background split.
     */
    public void unbind() {
        // clean up anything that needs to be cleaned up:
        MediaPlayback.getInstance().removeOnPropertyChangedCallback(propertyCallback);

        // unbind the top controls:
        MediaTopControls top = findViewById(R.id.top_controls);
        if (top != null) {
            top.unbind();
        }

        MediaVideoFrame videoFrame = findViewById(R.id.video_frame);
        if (videoFrame != null) {
            videoFrame.release();
        }

        binding = null;

        cancelAnimations();

        ConstraintLayout overlayHolderView = findViewById(R.id.omni_overlay_holder_view);
        overlayHolderView.removeAllViews();
        removeAllViews();
        playbackState = PlaybackState.Idle;
    }

    public void scheduleControlsHide(boolean activity) {
        // Message 1 fires after 3000 ms, and only when activity is true.
        scheduleMessage(1, 3000, activity);
    }

    public void hideControls() {
        controlsVisible = false;
        // Cancels any pending auto-hide so it cannot start the fade a second time.
        scheduleControlsHide(false);

        final Animator fadeOutTopControls = hideAnimator.getChildAnimations().get(0);

        if (fadeOutTopControls.isStarted()) {
            // we are animating prior to hiding. Do nothing.
        } else {
            // The listener is added back here because cancelAnimations removes it; removing all
            // listeners first means it is never registered twice.
            hideAnimator.removeAllListeners();
            hideAnimator.addListener(this);
            hideAnimator.start();

            // Hides the system bars together with the fade.
            setFullscreenMode(false);
        }
    }

    public void onAnimationStart(Animator animator) {

    }

    /**
     * Runs when the fade finishes. If the controls must stay up, controlsVisible is flipped back
     * to true before it is applied. cancelAnimations then sets alpha back to 1, which is not seen
     * on views that are already INVISIBLE.
     */
    public void onAnimationEnd(Animator animator) {
        // set the visibility:
        if (shouldHideControls()) {
            controlsVisible = true;
        }
        setControlsShown(controlsVisible);

        cancelAnimations();
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // On Pie and newer, insets are captured only while the controls are visible; while they
        // are hidden the previously bound systemInsets stay in place.
        WindowInsets defaultInsets = super.onApplyWindowInsets(insets);
        if (isPieOrNewer() && controlsVisible) {
            systemInsets = new Rect();
            systemInsets.top = defaultInsets.getSystemWindowInsetTop();
            systemInsets.bottom = defaultInsets.getSystemWindowInsetBottom();
            systemInsets.left = defaultInsets.getSystemWindowInsetLeft();
            systemInsets.right = defaultInsets.getSystemWindowInsetRight();
            // update the data binding:
            bindInsetsRect();
        }
        // From S, the visibility of the system bars becomes the 1/0 flag that
        // onSystemUiFlagsChanged expects.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            onSystemUiFlagsChanged(defaultInsets.isVisible(WindowInsets.Type.systemBars()) ? 1 : 0);
        }
        return defaultInsets;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (isInEditMode()) {
            // don't bother for edit mode
            return;
        }

        // Before Pie, insets come from the decor view after layout rather than from
        // onApplyWindowInsets.
        if (!isPieOrNewer()) {
            waitForLayoutThenReadInsets();
        }
    }

    @Override
    public void onClick(View view) {
        // Taps do nothing unless auto-hide is possible. A visible set of controls fades in 250 ms;
        // a hidden set has its alphas reset at once and is shown.
        if (canAutoHide() && MediaPlayback.getInstance().getState() == PlaybackState.Started) {
            if (controlsVisible) {
                hideAnimator.setDuration(250);
                hideControls();
            } else {
                // cancel animations:
                cancelAnimations();
                setControlsShown(true);
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Outside picture-in-picture the whole tree is rebuilt so that the new configuration's
        // resources apply; in picture-in-picture the view is left as it is.
        if (!MediaPlayback.getInstance().isInPictureInPicture()) {
            // re-inflate the view:
            unbind();
            commonInit();

            if (!isPieOrNewer()) {
                waitForLayoutThenReadInsets();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Losing focus makes shouldHideControls true, so this refresh keeps the controls visible
        // and cancels the auto-hide.
        refreshControlsVisibility();
    }

    /**
     * propertyCallback routes inPictureInPicture changes here. Applying the current flag again
     * hides every control while in picture-in-picture, because setControlsVisibility checks that
     * mode.
     */
    public void onPlayerStateChanged() {

        setControlsShown(controlsVisible);

        updateOverlayVisibility();

        final MediaVideoFrame videoFrame = findViewById(R.id.video_frame);
        if (videoFrame != null) {
            videoFrame.updatePlayback();
        }

        // update the bottom controls:
        if (MediaPlayback.getInstance().isInPictureInPicture()) {
            final MediaBottomControls bottom = findViewById(R.id.bottom_controls);
            if (bottom != null) {
                bottom.updatePictureInPicture();
            }

            final MediaTopControls top = findViewById(R.id.top_controls);
            if (top != null) {
                top.updatePictureInPicture();
            }
        }
    }

    public void updateOverlayVisibility() {
        // The overlay holder is hidden in picture-in-picture and shown otherwise.
        ViewUtils.setVisible(findViewById(R.id.omni_overlay_holder_view), !MediaPlayback.getInstance().isInPictureInPicture());
    }

}
