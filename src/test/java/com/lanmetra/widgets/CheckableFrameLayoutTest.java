/*
 * Checks that the layout's checked state reaches its drawable state, so a selector background
 * shows the checked color, and that toggle switches it back to the unchecked color.
 */
package com.lanmetra.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.lanmetra.thechurchapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckableFrameLayoutTest {

    @Test
    public void checkedStateReachesTheSelectorBackground() {
        Context context = RuntimeEnvironment.getApplication();
        CheckableFrameLayout button = new CheckableFrameLayout(context);
        // The selector holds a separate gradient for each state, which is what colorOf reads.
        button.setBackgroundResource(R.drawable.button_bold_selector);

        button.setChecked(true);
        // state_checked is present in the drawable state only while the layout is checked.
        assertTrue(contains(button.getDrawableState(), android.R.attr.state_checked));
        assertEquals(context.getColor(R.color.widget_checked), colorOf(button));

        // Starting from checked, toggle clears the check and refreshes the background.
        button.toggle();
        assertFalse(button.isChecked());
        assertFalse(contains(button.getDrawableState(), android.R.attr.state_checked));
        assertEquals(context.getColor(R.color.widget_unchecked), colorOf(button));
    }

    private static int colorOf(CheckableFrameLayout button) {
        // getCurrent returns the selector child for the current state; its solid color's default
        // value is compared, so that child must be a GradientDrawable.
        return ((GradientDrawable) button.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    /**
     * A linear search, which is enough for a drawable state array of a few entries.
     */
    private static boolean contains(int[] states, int state) {
        for (int s : states) {
            if (s == state) {
                return true;
            }
        }
        return false;
    }
}
