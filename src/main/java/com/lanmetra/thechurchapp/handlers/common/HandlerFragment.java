/*
 * Base fragment for a screen driven by a NavigationHandler. onCreateView wraps the subclass's
 * content layout in a ViewAnimator with three children (loading, content and error), whose indexes
 * match the VIEW_STATE constants, and adds that animator plus an optional connection bar to a root
 * view port. showLoading, showContent and showError record the wanted state in currentViewState
 * and then switch the animator. Leaving the loading child first plays a fade-out, and its end
 * listener shows whatever state is current at that moment. onResume syncs the activity's toolbar,
 * bars, theme and auth handler with this fragment, and reloads after an error if the handler is
 * authorized. The instance is retained across activity recreation, and onDestroy releases the
 * views, the animation listener and the handler.
 */
package com.lanmetra.thechurchapp.handlers.common;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.ViewAnimator;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanmetra.thechurchapp.BR;
import com.lanmetra.thechurchapp.BaseActivity;
import com.lanmetra.thechurchapp.ErrorFragment;
import com.lanmetra.thechurchapp.MainActivity;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ColorUtil;
import com.lanmetra.util.ServiceLocator;
import com.lanmetra.util.ThemeBuilder;
import com.lanmetra.util.TimeFormatUtil;
import com.lanmetra.util.TitleHost;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.widgets.FadingTextView;

import com.lanmetra.thechurchapp.R;

public class HandlerFragment extends Fragment {

    private static final String TAG = "HandlerFragment";
    /**
     * Milliseconds the loading child takes to fade out before the animator moves away from it.
     */
    private static final int SPINNER_FADE_DURATION = 300;
    private static final int LOADING_LAYOUT = R.layout.loading;
    /**
     * Source of data state, theme name and top bar styles. It is null after the empty constructor
     * and after onDestroy, so the code checks it for null before dereferencing it.
     */
    protected NavigationHandler handler = null;
    /**
     * Indexes of the three ViewAnimator children, added in onCreateView in the order loading,
     * content, error. setDisplayedChild takes these values directly, so they must match that add
     * order.
     */
    public static final int VIEW_STATE_LOADING = 0;
    public static final int VIEW_STATE_CONTENT = 1;
    public static final int VIEW_STATE_ERROR = 2;
    protected ViewAnimator viewStates = null;
    protected ViewGroup viewPort = null;
    protected View contentRootView = null;
    protected ViewGroup errorView = null;
    protected ViewGroup loadingView = null;
    /**
     * Wanted state. It defaults to content, and it outlives view recreation because the instance
     * is retained; onCreateView applies it to each new animator.
     */
    protected int currentViewState = VIEW_STATE_CONTENT;

    /**
     * Kept so the inflated bar can be removed from the view port later.
     */
    private ViewDataBinding connectionBarBinding = null;

    /**
     * Built anew in each onCreateView. setViewState plays it on the loading child, and its end
     * listener applies currentViewState.
     */
    private AlphaAnimation spinnerFadeOutAnimation = null;

    public HandlerFragment() {
        // Fragments need an empty constructor, but they should be created
        // via the NavigationHandler constructor instead.
        setRetainInstance(true);
        Log.d(TAG, "WARNING: Using empty fragment constructor.");
    }

    /**
     * Retaining the instance keeps this handler reference across activity recreation.
     */
    public HandlerFragment(NavigationHandler handler) {
        setRetainInstance(true);
        this.handler = handler;
    }

    /**
     * Default is sensor portrait; subclasses can return another ActivityInfo orientation constant.
     */
    public int getSupportedOrientations() {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }

    public void setupCustomAnimations(androidx.fragment.app.FragmentTransaction transaction) {
        // Subclasses can implement this method to override the default fragment transition.
    }

    /**
     * Picks the top bar colours in priority order. A TRANSPARENT style fades from transparent to
     * white. Otherwise a handler theme of "dark" or "light" sets that fixed palette and clears the
     * theme key. Otherwise the key is "topBar" when the main toolbar exists and is visible, else
     * "theme". For example, handler.theme "dark" with a DEFAULT style gives the dark palette.
     */
    public ThemeBuilder.Builder getThemeBuilderForTopBar() {
        View mainToolbar = getActivity() == null ? null : getActivity().findViewById(R.id.main_toolbar);

        String palette = handler == null ? null : handler.theme;
        ThemeBuilder.Builder builder = new ThemeBuilder.Builder(getActivity())
                .anchor(mainToolbar)
                .height(48);

        HeaderStyle customStyle = handler == null ? HeaderStyle.NONE : handler.customTopBarStyle;
        // A custom style other than NONE overrides the handler's regular topBarStyle; with no
        // handler the result is NONE.
        HeaderStyle topBarStyle = customStyle == HeaderStyle.NONE ? (handler == null ? HeaderStyle.NONE : handler.topBarStyle) : customStyle;

        if (topBarStyle == HeaderStyle.TRANSPARENT)
            return builder.startColor(Color.TRANSPARENT).endColor(Color.WHITE); // always white on transparent
        else if (TimeFormatUtil.equalsNullable(palette, "dark"))
            return builder.palette(DisplayOptions.getDarkThemePalette()).themeKey(null);
        else if (TimeFormatUtil.equalsNullable(palette, "light"))
            return builder.palette(DisplayOptions.getLightThemePalette()).themeKey(null);
        else
            return builder.themeKey(mainToolbar == null || mainToolbar.getVisibility() != View.VISIBLE ?
                    "theme" : "topBar");
    }

    /**
     * Same palette choice as the top bar but with no transparent case. Without a dark or light
     * theme it keeps the "bottomBar" key; with one, the key is cleared and the fixed palette is
     * set.
     */
    public ThemeBuilder.Builder getThemeBuilderForBottomBar() {
        String palette = handler == null ? null : handler.theme;
        ThemeBuilder.Builder builder = new ThemeBuilder.Builder(getActivity())
                .themeKey("bottomBar")
                .height(80);

        if (TimeFormatUtil.equalsNullable(palette, "dark"))
            return builder.palette(DisplayOptions.getDarkThemePalette()).themeKey(null);
        else if (TimeFormatUtil.equalsNullable(palette, "light"))
            return builder.palette(DisplayOptions.getLightThemePalette()).themeKey(null);
        else
            return builder;
    }

    /**
     * True only when the fragment is attached to a BaseActivity that reports itself alive; any
     * other host gives false.
     */
    public boolean isActivityContextAlive() {
        return getActivity() != null && getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).isAlive();
    }

    /**
     * Does nothing before onCreateView builds the view port and after onDestroy clears it.
     */
    public void setBackgroundColor(int color) {
        if(this.viewPort == null){
            return;
        }
        this.viewPort.setBackgroundColor(color);
    }

    public void setBackgroundResource(int resId) {
        if(this.viewPort == null){
            return;
        }
        this.viewPort.setBackgroundResource(resId);
    }

    /**
     * Pushes a non-null title only to a TitleHost activity that is not MainActivity; in any other
     * case the call does nothing.
     */
    protected void setTitle(String title) {
        if (title != null && getActivity() instanceof TitleHost && !(getActivity() instanceof MainActivity)) {
            ((TitleHost) getActivity()).setTitleText(title);
        }
    }

    /**
     * Writes to an actionbar_title view inside this fragment's own root layout, if that layout has
     * one.
     */
    protected void setTitleInViewPort(String title) {
        if (this.viewPort == null) {
            return;
        }
        FadingTextView titleView = (FadingTextView) this.viewPort.findViewById(R.id.actionbar_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * False when there is no handler.
     */
    public boolean isDataRefreshing() {
        return this.handler != null && this.handler.dataState == ActionHandler.DataState.REFRESHING;
    }

    /**
     * Subclasses return false to keep the connection bar out of the view port.
     */
    protected boolean supportsConnectionBar() {
        return true;
    }

    /**
     * Called at the end of onCreateView. When the bar is unsupported, it removes a previously
     * bound bar. When the bar is supported, it inflates and binds one, skipping this if a bar is
     * already in the view port or the context is not a live BaseActivity.
     */
    private void setupConnectionBar() {
        if(this.viewPort == null){
            return;
        }

        if (!supportsConnectionBar()) {
            if (connectionBarBinding != null) {
                // remove connection bar
                viewPort.removeView(connectionBarBinding.getRoot());
            }
        } else {
            // Stops a second bar from being added to the same view port.
            if (viewPort.findViewById(R.id.connection_bar) != null) return;

            if (getContext() != null && getContext() instanceof BaseActivity && ((BaseActivity) getContext()).isAlive()) {

                // load and inflate connection bar
                ViewDataBinding connectionBarBinding = DataBindingUtil.inflate((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), R.layout.connection_bar, this.viewPort, true);
                // Binds the current instance's connection bar data and the theming instance's
                // "theme" palette, then runs the bindings at once so the bar has its values on
                // first layout.
                connectionBarBinding.setVariable(BR.connectionBarData, ApplicationInstance.getCurrentInstance().connectionBarData);
                connectionBarBinding.setVariable(BR.headerPalette, ApplicationInstance.getInstanceForTheming().displayOptions.getPalette("theme"));
                connectionBarBinding.executePendingBindings();
                // The local variable shadows the field, so the field is set only after binding has
                // run.
                this.connectionBarBinding = connectionBarBinding;
            }
        }
    }

    /**
     * Used for each animator child and for the animator itself in the view port; the default fills
     * the parent.
     */
    protected ViewGroup.LayoutParams generateViewStatesLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Inflated as the content child, the second child of the animator.
     */
    public int getLayoutResourceId() {
        // Subclasses should implement (R.layout.activity_layout is just a place holder)
        return R.layout.activity_layout;
    }

    /**
     * Inflated as the view port and cast to ViewGroup, since the animator and the connection bar
     * are appended to it.
     */
    public int getRootLayoutResourceId() {
        // Subclasses should implement (R.layout.activity_layout is just a place holder)
        return R.layout.activity_layout;
    }

    /**
     * Read by subclasses such as HandlerListFragment, where -1 means getBackgroundColorHex is used
     * instead.
     */
    public int getBackgroundResourceId() {
        return R.color.plain_background;
    }

    public String getBackgroundColorHex() {
        return null;
    }

    public int getViewState() {
        return currentViewState;
    }

    public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Stores the state first so a running fade can pick it up. If the loading child is showing,
     * the switch is deferred: the fade plays and its end listener displays currentViewState, so
     * several calls during one fade settle on the last. Asking for loading while loading still
     * fades and then shows loading again. From content or error, the switch happens at once with
     * no animation. Before the view exists, only the field changes.
     */
    protected void setViewState(int state) {
        this.currentViewState = state;
        if (this.viewStates != null) {
            if (this.viewStates.getDisplayedChild() == VIEW_STATE_LOADING) {
                // This will be handled in the spinnerFadeOutAnimation.setAnimationListener which will set the correct current state.
                this.viewStates.getCurrentView().startAnimation(spinnerFadeOutAnimation);
            } else {
                this.viewStates.setDisplayedChild(state);
            }
        }
    }

    /**
     * Subclasses can override this to intercept the back key.
     */
    public boolean onBackKeyPressed() {
        return false;
    }

    /**
     * Order matters here. The fade animation and all three children must exist before
     * setDisplayedChild, and the animator is added to the view port before setupConnectionBar, so
     * the bar is appended after it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(this.handler != null) {
            // Pairs with unregisterAuthReceiver in onDestroyView, once per created view.
            this.handler.registerAuthReceiver();
        }

        this.viewPort = (ViewGroup)inflater.inflate(getRootLayoutResourceId(), container, false);
        // A new animator for each view creation; the retained fields are re-added to it below.
        viewStates = new ViewAnimator(getActivity());

        // inflates the xml specified by a subclass
        this.contentRootView = inflater.inflate(getLayoutResourceId(), null);
        // Inflated with no parent, so the layout's own root params are not applied and the
        // animator's params are used instead.
        this.loadingView = (ViewGroup)inflater.inflate(LOADING_LAYOUT, null);
        // Null settings leave the spinner untinted, because updateLoadingView acts only on
        // non-null settings.
        updateLoadingView(null);
        // A retained instance can keep an errorView from updateErrorView or a previous view, so it
        // is built on the app context and holds no activity; it is detached from its old parent
        // before re-adding, since a view with a parent can't be added again.
        if (this.errorView == null) {
            this.errorView = new RelativeLayout(TheChurchApp.getAppContext());
            this.errorView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            ViewGroup vg = (ViewGroup)this.errorView.getParent();
            if (vg != null) {
                vg.removeView(this.errorView);
            }
        }

        // Goes from fully opaque to transparent over SPINNER_FADE_DURATION, speeding up toward the
        // end.
        spinnerFadeOutAnimation = new AlphaAnimation(1, 0);
        spinnerFadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        spinnerFadeOutAnimation.setDuration(SPINNER_FADE_DURATION);
        spinnerFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                if (HandlerFragment.this.viewStates != null) {
                    // Reads the field when the fade ends rather than a captured state, so the
                    // latest requested state wins.
                    HandlerFragment.this.viewStates.setDisplayedChild(currentViewState);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });

        ViewGroup.LayoutParams layoutParams = generateViewStatesLayoutParams();
        viewStates.addView(loadingView, layoutParams);
        viewStates.addView(contentRootView, layoutParams);
        viewStates.addView(errorView, layoutParams);
        // Restores the retained state (for example, error after recreation) without animation.
        viewStates.setDisplayedChild(currentViewState);

        this.viewPort.addView(viewStates, layoutParams);

        setupConnectionBar();

        return viewPort;
    }

    /**
     * Searches only the content child, not the loading or error children or the view port root;
     * returns null before onCreateView and after onDestroy.
     */
    public View findViewById(int id) {
        return this.contentRootView != null ? this.contentRootView.findViewById(id) : null;
    }

    public void initializeContent() {
        // subclasses can override. Called on start when the handler already has data.
    }


    /**
     * Lets a subclass fill recreated views from data the handler already holds.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(this.handler != null && this.handler.hasData()){
            initializeContent();
        }
    }

    public void refreshOptionsMenu() {
        // this essentially causes onCreateOptionsMenu to be called again
        if (getActivity() != null) getActivity().invalidateOptionsMenu();
    }

    /**
     * Does nothing when a BaseActivity hides its action bar. It themes the main toolbar only while
     * this fragment's handler is the activity's current one, reusing the top bar builder with
     * height 0.
     */
    protected void themeMenu() {
        if (getActivity() instanceof BaseActivity && !((BaseActivity)getActivity()).shouldShowActionBar()) return;

        // theme the main toolbar
        if (getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity)getActivity();
            Toolbar mainToolbar = (Toolbar)(baseActivity.findViewById(R.id.main_toolbar));
            if (mainToolbar != null)
                if (baseActivity.getCurrentNavigationHandler() == handler)
                    getThemeBuilderForTopBar().height(0).anchor(mainToolbar).apply();
        }
    }


    public boolean suppressesMainToolbarElevation() {
        // subclasses should override when this is needed
        return false;
    }

    public boolean suppressMainToolbar() {
        // subclasses should override when this is needed
        return false;
    }

    /**
     * Only activation restyles; a false argument does nothing.
     */
    public void onTabActive(boolean isTabActive) {
        if (isTabActive) {
            updateActivityElevation();
            updateTopAndBottomBars();
        }
    }

    /**
     * Elevation is turned off when this fragment, or a parent HandlerFragment, suppresses it. For
     * example, a child tab whose parent returns true from suppressesMainToolbarElevation gets no
     * elevation.
     */
    private void updateActivityElevation() {
        if (getActivity() instanceof BaseActivity) {
            boolean shouldElevate = !suppressesMainToolbarElevation() && !(getParentFragment() instanceof HandlerFragment && ((HandlerFragment)getParentFragment()).suppressesMainToolbarElevation());

            ((BaseActivity) getActivity()).setToolbarElevated(shouldElevate);
        }
    }

    /**
     * Requires an attached activity, because getActivity() is dereferenced directly. Steps run in
     * this order: toolbar visibility, options menu, bar styles, toolbar theme. Then this handler,
     * possibly null, becomes the auth manager's handler.
     */
    public void onResume() {
        super.onResume();

        // show or hide main toolbar
        ViewUtils.setVisible(getActivity().findViewById(R.id.main_toolbar), !suppressMainToolbar());

        refreshOptionsMenu();

        updateTopAndBottomBars();

        themeMenu();

        ServiceLocator.instance.getAppComponent().getServices().getAuthManager().setAuthHandler(this.handler);

        // With the default shouldLoadDataOnResume, the reload only happens from the error state
        // with a non-null, authorized handler.
        if (shouldLoadDataOnResume()) {
            handler.loadData();
        }
    }

    /**
     * Acts only while this handler is the activity's current one. The style resolves as in the top
     * bar builder, custom over regular, but falls back to DEFAULT rather than NONE when there is
     * no handler; the bottom bar is then shown.
     */
    private void updateTopAndBottomBars() {
        if (getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity)getActivity();
            if (baseActivity.getCurrentNavigationHandler() == this.handler) {
                baseActivity.onStyleChanged();

                // default style
                HeaderStyle style = HeaderStyle.DEFAULT;
                if (this.handler != null) {
                    style = this.handler.customTopBarStyle != HeaderStyle.NONE ? this.handler.customTopBarStyle : this.handler.topBarStyle;
                }

                baseActivity.applyTopBarStyle(style, false, false);
                baseActivity.showBottomBar();
            }
        }
    }

    /**
     * For example, a screen left in error by a failed load retries on return once the handler
     * reports it is authorized.
     */
    protected boolean shouldLoadDataOnResume() {
        return getViewState() == VIEW_STATE_ERROR && handler != null && handler.isAuthorized();
    }

    public void onDestroyView() {
        super.onDestroyView();

        if(this.handler != null) {
            this.handler.unregisterAuthReceiver();
        }
    }

    /**
     * Clears the retained state when the instance is destroyed. It detaches the connection bar,
     * drops the fade listener so a pending end callback no longer runs, empties the animator and
     * nulls every view field and the handler. After this, view setters return early.
     */
    public void onDestroy() {
        super.onDestroy();

        if (this.viewPort != null && connectionBarBinding != null) {
            this.viewPort.removeView(connectionBarBinding.getRoot());
        }

        connectionBarBinding = null;

        if(spinnerFadeOutAnimation != null){
            spinnerFadeOutAnimation.setAnimationListener(null);
        }
        spinnerFadeOutAnimation = null;

        if(viewStates != null){
            viewStates.removeAllViews();
        }
        viewStates = null;

        contentRootView = null;
        errorView = null;
        loadingView = null;

        viewPort = null;

        // From here on, handler-dependent methods take their null branches.
        this.handler = null;
    }

    /**
     * Stops a pull-to-refresh spinner in the content layout, if there is one, before switching.
     */
    public void showContent() {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) (contentRootView == null ? null : contentRootView.findViewById(R.id.swipe_refresh));
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        setViewState(VIEW_STATE_CONTENT);
    }

    /**
     * Re-runs the tint step with null settings, then switches to the loading child through
     * setViewState.
     */
    public void showLoading() {
        updateLoadingView(null);
        setViewState(VIEW_STATE_LOADING);
    }

    /**
     * Tints the spinner only when the settings, the loading view, a "theme" palette and a
     * "brandableElements" palette all exist. The tint is the brandable palette's primaryAccent,
     * except when it is the brand palette and its primary contrasts with the theme primary; then
     * its primary is used.
     */
    protected void updateLoadingView(DisplayOptions settings) {
        if (settings != null && loadingView != null && settings.getPalette("theme") != null) {
            int primary = ColorUtil.parseColorOrDefault(settings.getPalette("theme").primary);
            ColorPalette palette = settings.getPalette("brandableElements");
            if (palette == null) {
                return;
            }
            String tint = palette.primaryAccent;

            if (settings.isBrandPalette(palette)) {
                if (ColorUtil.isContrasting(ColorUtil.parseColorOrDefault(palette.primary), primary)) {
                    tint = palette.primary;
                }
            }

            ViewUtils.applyTint(loadingView.findViewById(R.id.loading_spinner), tint);
        }
    }

    /**
     * No specific error, so the default title, text and image are used.
     */
    public void showError() {
        showError(ActionHandler.FeedError.NONE);
    }

    /**
     * Subclasses may return their own layout; only R.layout.error gets the default texts, image
     * and retry listener.
     */
    protected int getErrorLayoutResourceId(ActionHandler.FeedError error) {
        return R.layout.error;
    }

    /**
     * Rebuilds the error child in place: the same RelativeLayout stays in the animator and only
     * its children are replaced. It is created on the app context when missing. Always returns
     * true.
     */
    protected boolean updateErrorView(ActionHandler.FeedError error) {
        if (errorView == null) {
            errorView = new RelativeLayout(TheChurchApp.getAppContext());
            errorView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        errorView.removeAllViews();

        int layoutId = getErrorLayoutResourceId(error);
        ViewUtils.inflate(layoutId, errorView, TheChurchApp.getAppContext());

        if (layoutId == R.layout.error) {
            int title = R.string.error_default_title;
            int message = R.string.error_default_text;
            int image = R.drawable.graphic_lightning;
            switch (error) {
                // Auth failures get their own texts, and populateErrorView receives image 0 in
                // place of the lightning graphic.
                case AUTH_FAILED: title = R.string.error_auth_title; message = R.string.error_auth_text; image = 0; break;
                default: break;
            }

            ErrorFragment.populateErrorView(errorView, image, title, message, new View.OnClickListener() {
                public void onClick(View v) {
                    // onDestroy can clear the handler while this view is still shown.
                    if (handler == null) return;

                    // allow resetting transient auth state on retry
                    handler.resetAuthRetryState();

                    // allow retry
                    handler.dataState = ActionHandler.DataState.NOT_LOADED;
                    handler.loadData();
                }
            });
        }
        return true;
    }

    /**
     * Fills the error view first, so it already holds the new content when the animator switches
     * to it.
     */
    public void showError(ActionHandler.FeedError error) {
        updateErrorView(error);
        setViewState(VIEW_STATE_ERROR);
    }

}
