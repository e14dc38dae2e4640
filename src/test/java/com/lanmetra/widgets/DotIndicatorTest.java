/*
 * Builds a DotIndicator whose selected and unselected drawables are the two widget colors, binds
 * it to ViewPagers and reads each dot's background color. dots renders the dots as a string, X for
 * the selected color and - for any other. Pages is a minimal adapter of plain views with a fixed
 * page count.
 */
package com.lanmetra.widgets;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.widgets.adapter.DotPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DotIndicatorTest {

    @Test
    public void oneDotPerPageAndOnlyTheCurrentOneSelected() {
        Context context = RuntimeEnvironment.getApplication();
        // Both attributes point at color resources, so each dot's background is a ColorDrawable
        // that dots can read.
        DotIndicator indicator = new DotIndicator(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ci_drawable, "@color/widget_checked")
                .addAttribute(R.attr.ci_drawable_unselected, "@color/widget_unchecked")
                .build());
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new Pages(4));
        // The current item is set before binding, so the indicator must pick up the pager's
        // position when it is bound.
        pager.setCurrentItem(1);

        indicator.setViewPager(pager);
        // One child view per page.
        assertEquals(4, indicator.getChildCount());
        assertEquals("-X--", dots(indicator));

        // Changing the page after binding moves the selection: "-X--" becomes "---X".
        pager.setCurrentItem(3);
        assertEquals("---X", dots(indicator));

        // given again, or again after another pager, it follows the pager with one observer each
        indicator.setViewPager(pager);
        ViewPager other = new ViewPager(context);
        other.setAdapter(new Pages(2));
        indicator.setViewPager(other);
        // The other pager has 2 pages and is still on item 0.
        assertEquals("X-", dots(indicator));
        indicator.setViewPager(pager);
        // Going back rebuilds 4 dots and shows the pager's current page, 3.
        assertEquals("---X", dots(indicator));
    }

    private static String dots(DotIndicator indicator) {
        // Only the checked color counts as selected; any other color reads as -.
        int checked = indicator.getContext().getColor(R.color.widget_checked);
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < indicator.getChildCount(); i++) {
            // The cast depends on the color attributes given to the indicator.
            ColorDrawable background = (ColorDrawable) indicator.getChildAt(i).getBackground();
            dots.append(background.getColor() == checked ? 'X' : '-');
        }
        return dots.toString();
    }

    /**
     * A fixed number of empty pages, enough for the indicator to count and follow.
     */
    private static class Pages extends DotPagerAdapter {
        private final int count;

        Pages(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is its own key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // An empty view is added to the container and returned as the page's key.
            View page = new View(container.getContext());
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
