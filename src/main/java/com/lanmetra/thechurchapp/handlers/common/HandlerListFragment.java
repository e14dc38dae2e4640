/*
 * Base for list screens, adding a RecyclerView from the content layout, pull-to-refresh, scroll
 * position memory and a click throttle to HandlerFragment. onCreateView lets the parent build the
 * view states, then applies the background and looks up recycler_view and swipe_refresh. The first
 * visible row is saved on pause; loadScrollPosition scrolls back to it, and a refresh resets it to
 * 0. onRefresh invalidates the handler's data and asks it to load again.
 */
package com.lanmetra.thechurchapp.handlers.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanmetra.util.ColorUtil;

import com.lanmetra.thechurchapp.R;

public abstract class HandlerListFragment extends HandlerFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "HandlerListFragment";
    protected RecyclerView recyclerView;
    /**
     * Index of the first visible row saved in onPause; only a LinearLayoutManager updates it.
     */
    protected int scrollPosition = 0;
    /**
     * Milliseconds that must pass after an accepted row click before another is accepted.
     */
    protected static final long MINIMUM_CLICK_INTERVAL = 1500;
    private ViewTreeObserver.OnPreDrawListener preDrawScrollListener = null;
    /**
     * Time of the last accepted click; 0 until a click is accepted.
     */
    protected long lastItemClickTimestamp = 0;

    public HandlerListFragment(NavigationHandler navigationHandler) {
        super(navigationHandler);

    }

    public HandlerListFragment() {
    }

    public int getLayoutResourceId() {
        return R.layout.table_plain;
    }

    public int getRowLayoutResourceId() {
        return R.layout.table_row_plain;
    }

    public int getBackgroundResourceId() {
        return R.color.plain_background;
    }

    /**
     * Keeps the previous value when the list does not use a LinearLayoutManager.
     */
    private void saveScrollPosition() {
        if (this.recyclerView != null
                && this.recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            this.scrollPosition = ((LinearLayoutManager) this.recyclerView.getLayoutManager())
                    .findFirstVisibleItemPosition();
        }

    }

    /**
     * Restores the saved row; does nothing without a recycler view or a layout manager.
     */
    protected void loadScrollPosition() {
        if (this.recyclerView != null && this.recyclerView.getLayoutManager() != null) {
            this.recyclerView.getLayoutManager().scrollToPosition(this.scrollPosition);
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void resetScrollPosition() {
        this.scrollPosition = 0;

        loadScrollPosition();
    }

    @Override
    public void onPause() {
        super.onPause();

        saveScrollPosition();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent builds the view port first. The recycler view and swipe layout are then found
        // inside it, and setting the background works because the view port now exists.
        View thisView = super.onCreateView(inflater, container, savedInstanceState);

        updateBackground();

        // Null if the content layout has no recycler_view; later methods check for that.
        this.recyclerView = (RecyclerView) thisView.findViewById(R.id.recycler_view);

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) thisView.findViewById(R.id.swipe_refresh);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);
        }

        return thisView;
    }

    public void updateBackground() {
        // -1 from getBackgroundResourceId selects the hex colour path, and a null hex then leaves
        // the background unchanged.
        if (getBackgroundResourceId() != -1) {
            setBackgroundResource(getBackgroundResourceId());
        } else if (getBackgroundColorHex() != null) {
            setBackgroundColor(ColorUtil.parseColorOrDefault(getBackgroundColorHex()));
        }
    }

    /**
     * The refresh listener is cleared before super.onDestroy, because the parent nulls
     * contentRootView and the swipe layout could no longer be found.
     */
    @Override
    public void onDestroy() {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) (contentRootView == null ? null : contentRootView.findViewById(R.id.swipe_refresh));
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(null);
        }

        super.onDestroy();

        if (this.recyclerView != null) {
            // Removing a listener from a dead ViewTreeObserver throws, hence the isAlive check.
            if (preDrawScrollListener != null && this.recyclerView.getViewTreeObserver().isAlive()) {
                this.recyclerView.getViewTreeObserver().removeOnPreDrawListener(preDrawScrollListener);
            }

            this.recyclerView.setLayoutManager(null);
            this.recyclerView.setAdapter(null);
        }

        preDrawScrollListener = null;
        this.recyclerView = null;
    }

    /**
     * Each call installs a new LinearLayoutManager along with the adapter; without a recycler
     * view, neither is set.
     */
    public void setRecyclerViewAdapter(RecyclerView.Adapter adapter) {
        if (this.recyclerView != null) {
            this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            this.recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Rejects rows with no tag, and clicks within MINIMUM_CLICK_INTERVAL of the last accepted one.
     * For example, after an accepted click at 10000 ms, a click at 11500 ms is rejected, while one
     * at 11501 ms is accepted and becomes the new mark. Rejected clicks do not move the mark.
     */
    public boolean canClickItem(View rowItemView) {
        if (rowItemView.getTag() == null || System.currentTimeMillis() <= this.lastItemClickTimestamp + MINIMUM_CLICK_INTERVAL) {
            return false;
        }
        this.lastItemClickTimestamp = System.currentTimeMillis();

        return true;
    }

    @Override
    public void onClick(View rowItemView) {

    }

    /**
     * Scrolls back to the top, marks the data INVALIDATED and asks the handler to load; without a
     * handler, a pull does nothing here.
     */
    @Override
    public void onRefresh() {
        // handle pull to refresh
        if (this.handler != null) {
            this.resetScrollPosition();
            // Always reset data state on pull to refresh
            this.handler.dataState = ActionHandler.DataState.INVALIDATED;

            this.handler.loadData();

        }
    }
}
