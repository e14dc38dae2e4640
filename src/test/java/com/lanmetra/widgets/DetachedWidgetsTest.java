/*
 * Checks two widgets after they leave the view tree. A LiveBadge that is removed and added again
 * still turns white when made active and keeps the click listener on its button. A
 * SlideShowImageView advances on the main-looper clock while attached and stops once removed. Each
 * test gets a new activity and root, because JUnit builds a new test instance for each test.
 */
package com.lanmetra.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.TextView;

import com.lanmetra.thechurchapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Widgets taken off the screen and, for a list row or a tab, put back again. */
@RunWith(RobolectricTestRunner.class)
public class DetachedWidgetsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout root = new FrameLayout(activity);

    @Test
    public void aLiveBadgeShownAgainStillLightsUpAndJumpsToLive() {
        activity.setContentView(root);
        LiveBadge badge = new LiveBadge(activity);
        root.addView(badge);
        // Removing and adding again is how a recycled list row or a re-shown tab reaches the
        // badge; setActive is called only after it is attached again.
        root.removeView(badge);
        root.addView(badge);
        badge.setActive(true);
        // White text shows the badge lit up as active after reattaching.
        assertEquals(Color.WHITE, ((TextView) badge.findViewById(R.id.textView)).getCurrentTextColor());
        // The button still has its listener after reattaching, so tapping the badge can still jump
        // to live.
        assertTrue(badge.findViewById(R.id.button).hasOnClickListeners());
    }

    @Test
    public void aSlideShowStopsAdvancingOnceItsScreenCloses() {
        activity.setContentView(root);
        SlideShowImageView slides = new SlideShowImageView(activity, null);
        root.addView(slides);
        // Two bitmaps give the switcher a second image to move to.
        slides.getBitmapCollection().add(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        slides.getBitmapCollection().add(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        ImageSwitcher switcher = (ImageSwitcher) slides.getChildAt(0);
        // After 10 seconds on the looper clock, the switcher has moved from the first child to the
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, switcher.getDisplayedChild());

        root.removeView(slides);
        // Thirty more seconds after removal leave it on child 1, which shows the show stopped
        // advancing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, switcher.getDisplayedChild());
    }
}
