/*
 * Cross-fades through a list of bitmaps. An ImageSwitcher holds two ImageViews that take turns,
 * and the hidden one is loaded with the next bitmap before each switch. This view observes the
 * bitmap list and reacts to its changes: the first bitmap goes straight onto the screen, and
 * reaching two bitmaps starts a Handler loop. The loop runs slideRunnable every 10 seconds while
 * the view is attached, and advance wraps currentIndex around the list.
 */
package com.lanmetra.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanmetra.util.ObservableList;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SlideShowImageView extends RelativeLayout implements Observer{

    private ImageSwitcher imageSwitcher;
    /**
     * The duration in milliseconds is used by both the fade-in and the fade-out.
     */
    private final int fadeDuration = 1100;
    private ImageView firstImageView;
    private ImageView secondImageView;
    private final int slideDelay = 10000;
    private final boolean autoAdvance = true;

    private int currentIndex = 0;
    /**
     * While true, the next tick skips advancing, so a loop started on attach first waits a full
     * slideDelay before the first change.
     */
    private boolean suppressAdvance = true;
    /**
     * The Handler is bound to the looper of the thread that constructs the view.
     */
    private Handler handler = new Handler();

    private final ObservableList<Bitmap> bitmaps;
    private Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
            if (!suppressAdvance && autoAdvance){
                advance(true);
            }
            suppressAdvance = false;
            // Each run reposts itself. Callers remove pending callbacks before calling run so that
            // only one loop is queued.
            handler.postDelayed(this, slideDelay);
        }};

    public SlideShowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        fadeIn.setDuration(fadeDuration);

        Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        fadeOut.setDuration(fadeDuration);

        imageSwitcher = new ImageSwitcher(context);
        imageSwitcher.setInAnimation(fadeIn);
        imageSwitcher.setOutAnimation(fadeOut);

        bitmaps = new ObservableList<>();
        bitmaps.addObserver(this);

        firstImageView = new ImageView(context);
        firstImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        secondImageView = new ImageView(context);
        secondImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams matchParentParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        imageSwitcher.addView(firstImageView, 0, matchParentParams);
        imageSwitcher.addView(secondImageView, 1, matchParentParams);
        // Child 0 is shown first, and the second ImageView waits off screen.
        imageSwitcher.setDisplayedChild(0);
        addView(imageSwitcher, matchParentParams);

    }

    private void onBitmapsChanged(){
        // With one bitmap it is shown at once. With two, the second is loaded off screen so the
        // first switch reveals it. Larger lists simply become reachable through currentIndex.
        if(bitmaps.size() == 1){
            getDisplayedView().setImageBitmap(bitmaps.get(0));
        }
        if(bitmaps.size() == 2){
            getOffScreenView().setImageBitmap(bitmaps.get(1));
            // The timer starts only when the count reaches exactly 2. Going from 1 to 2 again
            // restarts the one loop.
            handler.removeCallbacks(slideRunnable);
            slideRunnable.run();
        }
    }

    private ImageView getDisplayedView() {
        View v = imageSwitcher.getCurrentView();
        // Any current view other than firstImageView counts as the second view.
        return v != firstImageView ? secondImageView : firstImageView;
    }

    private ImageView getOffScreenView() {
        View v = imageSwitcher.getCurrentView();
        return v == firstImageView ? secondImageView : firstImageView;
    }

    public void advance(boolean up){
        // With fewer than two bitmaps there is nothing to switch to, so only the index is reset.
        if(bitmaps.size() < 2){
            currentIndex = 0;
            return;
        }

        // next = ascending order
        currentIndex = up ? currentIndex + 1 : currentIndex - 1;
        // Wrap example with 3 bitmaps: index 2 going up becomes 3 and then 0, and index 0 going
        // down becomes -1 and then 2.
        if(currentIndex < 0) {
            currentIndex = bitmaps.size() - 1;
        }else if(currentIndex >= bitmaps.size()) {
            currentIndex = 0;
        }

        View currentView = imageSwitcher.getCurrentView();

        // With two children, showNext and showPrevious each toggle to the other view. The
        // direction affects only which bitmap is chosen.
        if(currentView == firstImageView){
            secondImageView.setImageBitmap(bitmaps.get(currentIndex));
            imageSwitcher.showNext();
        }else{
            firstImageView.setImageBitmap(bitmaps.get(currentIndex));
            imageSwitcher.showPrevious();
        }
    }

    public List<Bitmap> getBitmapCollection() {
        // Returns the observed list itself, so changes made through it reach update and
        // onBitmapsChanged.
        return bitmaps;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (bitmaps.size() >= 2) {
            handler.removeCallbacks(slideRunnable);
            // Reattaching restarts one loop. Suppression keeps the current slide for a full delay
            // instead of switching immediately.
            suppressAdvance = true;
            slideRunnable.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // No ticks are queued while the view is detached.
        handler.removeCallbacks(slideRunnable);
    }

    @Override
    public void update(Observable observable, Object data) {
        onBitmapsChanged();
    }
}
