/*
 * Verifies the data-binding contract of the media layouts and the picture-in-picture behaviour of
 * MediaLayout. The first test pins generated BR ids to the literal numbers used elsewhere and
 * checks that the layouts accept them. The second builds a MediaLayout around an overlay view and
 * toggles picture-in-picture on the shared MediaPlayback singleton. It then checks control and
 * overlay visibility and the serialized state.
 */
package com.lanmetra.thechurchapp.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lanmetra.thechurchapp.BR;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.util.ConnectionBarData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaLayoutTest {

    /** The code sets binding variables and reads property changes by literal BR ids (2, 9, 10, 11, 17). */
    @Test
    public void literalBindingIdsReachTheLayouts() {
        // Each BR id must equal its literal; a mismatch means a literal now reaches a different
        // variable.
        assertEquals(9, BR.engine);
        assertEquals(11, BR.inPictureInPicture);
        assertEquals(17, BR.systemInsets);
        assertEquals(2, BR.connectionBarData);
        assertEquals(10, BR.headerPalette);

        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        ViewDataBinding media = DataBindingUtil.inflate(inflater, R.layout.media_layout, null, false);
        // setVariable returns true only when the layout declares a variable with that id, so this
        // also proves media_layout binds engine and systemInsets.
        assertTrue(media.setVariable(9, MediaPlayback.getInstance()));
        // Rect(0, 40, 0, 24): the top inset 40 becomes the top controls' top padding, and the
        // bottom inset 24 the bottom controls' bottom padding.
        assertTrue(media.setVariable(17, new Rect(0, 40, 0, 24)));
        // Applies the bindings immediately; without it the padding and button text would not yet
        // be set when read.
        media.executePendingBindings();
        // The insets pad the controls; the speed button shows the player's speed.
        assertEquals(40, media.getRoot().findViewById(R.id.top_controls).getPaddingTop());
        assertEquals(24, media.getRoot().findViewById(R.id.bottom_controls).getPaddingBottom());
        assertEquals("1x", ((android.widget.Button) media.getRoot().findViewById(R.id.speed_button)).getText().toString());

        // connection_bar must accept both the connection data (id 2) and the header palette (id
        // 10).
        ViewDataBinding bar = DataBindingUtil.inflate(inflater, R.layout.connection_bar, null, false);
        assertTrue(bar.setVariable(2, new ConnectionBarData()));
        assertTrue(bar.setVariable(10, new ColorPalette()));
    }

    @Test
    public void pictureInPictureHidesControlsAndOverlay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View overlay = new View(activity);
        // MediaLayout places the given overlay inside its omni_overlay_holder_view, which the next
        // assertion checks.
        MediaLayout layout = new MediaLayout(activity, overlay);
        View holder = layout.findViewById(R.id.omni_overlay_holder_view);
        assertSame(holder, overlay.getParent());
        assertEquals(View.VISIBLE, layout.findViewById(R.id.top_controls).getVisibility());

        // The flag is set on the singleton, not on the layout, yet the layout's controls and
        // holder follow it.
        MediaPlayback.getInstance().setInPictureInPicture(true);
        assertEquals(View.INVISIBLE, layout.findViewById(R.id.top_controls).getVisibility());
        assertEquals(View.INVISIBLE, layout.findViewById(R.id.bottom_controls).getVisibility());
        assertEquals(View.GONE, holder.getVisibility());
        // The serialized playback state reports the same flag.
        assertEquals(true, MediaPlaybackStateSerializer.createStateMap().get("isInPictureInPicture"));

        MediaPlayback.getInstance().setInPictureInPicture(false);
        assertEquals(View.VISIBLE, layout.findViewById(R.id.top_controls).getVisibility());
        assertEquals(View.VISIBLE, holder.getVisibility());
        // After unbind the layout has no child views left.
        layout.unbind();
        assertEquals(0, layout.getChildCount());
    }
}
