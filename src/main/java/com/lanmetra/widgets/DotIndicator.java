/*
 * Shows one dot per page of a ViewPager whose adapter is a DotPagerAdapter, and animates the
 * selection as it moves from dot to dot. The constructor reads the XML attributes, fills in
 * defaults and inflates four animators. setViewPager then attaches a page-change listener and a
 * data-set observer and builds the dots. The adapter's getDotPosition maps pager positions to dot
 * positions. selectedPosition is shared by the listener, the observer and rebuildDots, and -1
 * there means no dot is selected.
 */
package com.lanmetra.widgets;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.widgets.adapter.DotPagerAdapter;

/**
 * Row of dots that follows the selected page of a ViewPager backed by a DotPagerAdapter.
 */
public class DotIndicator extends LinearLayout {

    private DotPagerAdapter adapter;
    private ViewPager viewPager;

    /**
     * A negative value means unset, and applyDefaults replaces it with 5 dp in pixels. margin only
     * stays negative when there are no XML attributes, because readAttributes defaults it to 4 dp.
     */
    private int margin = -1;
    private int width = -1;
    private int height = -1;
    private int animatorResId = R.animator.scale_with_alpha;
    /**
     * 0 means the unselect animation is the forward animator played backward through
     * ReverseInterpolator.
     */
    private int animatorReverseResId = 0;
    private int selectedDrawableResId = R.drawable.white_radius;
    private int unselectedDrawableResId = R.drawable.white_radius;

    /**
     * There is one animator per role, retargeted to whichever dot needs it. The two initial
     * animators have zero duration, so freshly built dots jump straight to their end state.
     */
    private Animator selectedInAnimator;
    private Animator initialSelectedAnimator;
    private Animator unselectedOutAnimator;
    private Animator initialUnselectedAnimator;

    private int selectedPosition = -1;

    public DotIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * With no pager or no adapter, no dots are built and no listeners are registered. The pager
     * and adapter given before lose their listeners, so none is ever registered twice.
     */
    public void setViewPager(ViewPager viewPager) {
        // adapter is only non-null after a pager with an adapter was set, so this.viewPager here
        // is still the previous pager.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        // The cast throws ClassCastException unless the pager's adapter is a DotPagerAdapter.
        adapter = viewPager == null ? null : (DotPagerAdapter)viewPager.getAdapter();
        if (this.viewPager != null && adapter != null) {
            rebuildDots();
            // Removing before adding keeps at most one copy of the listener on this pager.
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
            this.viewPager.addOnPageChangeListener(pageChangeListener);
            adapter.registerDataSetObserver(dataSetObserver);
        }
    }

    /**
     * A running animator is ended first so its previous dot keeps its final values before the
     * animator moves to the new dot.
     */
    private void addDot(int drawableResId, Animator animator) {
        if (animator.isRunning()) {
            animator.end();
            animator.cancel();
        }
        View dot = new View(getContext());
        dot.setBackgroundResource(drawableResId);
        addView(dot, width, height);
        LayoutParams params = (LayoutParams)dot.getLayoutParams();
        // Each dot gets the margin on both sides, so neighbouring dots are 2 × margin apart. For
        // example, 5 dp margins give 10 dp.
        params.rightMargin = params.leftMargin = margin;
        dot.setLayoutParams(params);
        animator.setTarget(dot);
        animator.start();
    }

    private void applyDefaults(Context context) {
        // 5 dp, converted to pixels by ViewUtils.dpToPx, is the fallback for width, height and
        // margin.
        int defaultSize = ViewUtils.dpToPx(5.0);
        width = width < 0 ? defaultSize : width;
        height = height < 0 ? defaultSize : height;
        margin = margin < 0 ? defaultSize : margin;
        animatorResId = animatorResId == 0 ? R.animator.scale_with_alpha : animatorResId;
        selectedInAnimator = createAnimator(context);
        initialSelectedAnimator = createAnimator(context);
        initialSelectedAnimator.setDuration(0);
        unselectedOutAnimator = createReversibleAnimator(context);
        initialUnselectedAnimator = createReversibleAnimator(context);
        initialUnselectedAnimator.setDuration(0);
        selectedDrawableResId = (selectedDrawableResId == 0) ? R.drawable.white_radius : selectedDrawableResId;
        // An unset unselected drawable reuses the selected one, so the two states can then differ
        // only through their animations.
        unselectedDrawableResId = (unselectedDrawableResId == 0) ? selectedDrawableResId : unselectedDrawableResId;
    }

    private Animator createReversibleAnimator(Context context) {
        Animator animator;
        // ReverseInterpolator maps fraction t to |1 − t|, so the forward animator runs from its
        // end values back to its start values.
        if (animatorReverseResId == 0) {
            animator = AnimatorInflater.loadAnimator(context, animatorResId);
            animator.setInterpolator(new ReverseInterpolator());
        } else {
            animator = AnimatorInflater.loadAnimator(context, animatorReverseResId);
        }
        return animator;
    }

    private Animator createAnimator(Context context) {
        return AnimatorInflater.loadAnimator(context, animatorResId);
    }

    /**
     * The dot of the pager's current item is built selected and becomes selectedPosition.
     */
    private void rebuildDots() {
        // The old dots are removed before the count check, so an empty adapter leaves the row
        // empty.
        removeAllViews();
        int count = adapter.getCount();
        if (count <= 0) {
            return;
        }
        // If getDotPosition returns a value outside 0..count−1, the loop marks no dot as selected.
        selectedPosition = adapter.getDotPosition(viewPager.getCurrentItem());
        for (int i = 0; i < count; i++) {
            if (selectedPosition == i) {
                addDot(selectedDrawableResId, initialSelectedAnimator);
            } else {
                addDot(unselectedDrawableResId, initialUnselectedAnimator);
            }
        }
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        readAttributes(context, attrs);

        applyDefaults(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DotIndicator);
        // -1 stands for an absent attribute here, and applyDefaults later turns it into 5 dp.
        width = typedArray.getDimensionPixelSize(R.styleable.DotIndicator_ci_width, -1);
        height = typedArray.getDimensionPixelSize(R.styleable.DotIndicator_ci_height, -1);
        margin = typedArray.getDimensionPixelSize(R.styleable.DotIndicator_ci_margin, ViewUtils.dpToPx(4.0));

        animatorResId = typedArray.getResourceId(R.styleable.DotIndicator_ci_animator, R.animator.scale_with_alpha);
        animatorReverseResId = typedArray.getResourceId(R.styleable.DotIndicator_ci_animator_reverse, 0);

        selectedDrawableResId = typedArray.getResourceId(R.styleable.DotIndicator_ci_drawable, R.drawable.white_radius);
        unselectedDrawableResId = typedArray.getResourceId(R.styleable.DotIndicator_ci_drawable_unselected, selectedDrawableResId);

        typedArray.recycle();
    }

    /**
     * Only onPageSelected acts. Scroll progress and scroll state leave the dots unchanged.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {

            // The pager position is mapped to a dot position first. Several pages mapping to the
            // current dot cause no animation.
            int newPosition = adapter.getDotPosition(position);
            if (newPosition == selectedPosition) {
                return;
            }
            if (viewPager.getAdapter() == null || adapter.getCount() <= 0) {
                return;
            }

            // Both animators are settled at their end values before being retargeted, so a fast
            // page flip never leaves a dot half-scaled.
            if (unselectedOutAnimator.isRunning()) {
                unselectedOutAnimator.end();
                unselectedOutAnimator.cancel();
            }
            if (selectedInAnimator.isRunning()) {
                selectedInAnimator.end();
                selectedInAnimator.cancel();
            }
            // -1 means no dot was selected before, so there is nothing to animate out.
            if (selectedPosition >= 0) {
                View currentDot = getChildAt(selectedPosition);
                currentDot.setBackgroundResource(unselectedDrawableResId);
                unselectedOutAnimator.setTarget(currentDot);
                unselectedOutAnimator.start();
            }

            // newPosition must lie between 0 and the child count minus one, since getChildAt
            // returns null outside that range.
            View newDot = getChildAt(newPosition);
            newDot.setBackgroundResource(selectedDrawableResId);
            selectedInAnimator.setTarget(newDot);
            selectedInAnimator.start();

            selectedPosition = newPosition;
        }
    };

    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            int newCount = adapter.getCount();
            int currentCount = getChildCount();
            // Equal counts return early, so adapter changes that keep the page count leave the
            // dots and the selection as they are.
            if (newCount == currentCount) {
                return;
            } else if (selectedPosition < newCount) {
                selectedPosition = viewPager.getCurrentItem();
            } else {
                selectedPosition = -1;
            }
            // When the new count is positive, rebuildDots recomputes selectedPosition from the
            // pager's current item.
            rebuildDots();
        }
    };

    private class ReverseInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float value) {
            // For example, 0.25 gives 0.75 and 1.0 gives 0. The absolute value keeps overshooting
            // fractions non-negative, so 1.2 gives 0.2.
            return Math.abs(1.0f - value);
        }
    }
}
