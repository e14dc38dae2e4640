/*
 * Shows a table handler's rows in a list and opens a row's handler when it is tapped.
 * initializeContent builds the adapter, or refills the existing one with the handler's header and
 * rows, then restores the scroll position. The adapter lives until onDestroy.
 */
package com.lanmetra.thechurchapp.handlers.table;

import android.annotation.SuppressLint;
import android.view.View;

import com.lanmetra.thechurchapp.handlers.common.HandlerListFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;
import com.lanmetra.util.images.FragmentImageLoader;

/**
 * The list screen of a table handler: its rows in the plain list layout; a row tap opens the
 * row's handler.
 */
public class TableFragment extends HandlerListFragment {

    /**
     * Kept across initializeContent calls so repeated content loads reuse it; cleared in
     * onDestroy.
     */
    private BaseTableAdapter adapter;

    public TableFragment() {
        super();
    }

    @SuppressLint("ValidFragment")
    public TableFragment(NavigationHandler handler) {
        super(handler);
    }

    @Override
    public void initializeContent() {
        super.initializeContent();
        setupTableRowAdapter();
    }

    /** Shows the handler's rows, reusing the adapter when there is one. */
    protected void setupTableRowAdapter() {
        // Does nothing for a non-table handler or when its rows are not there yet.
        if (!(handler instanceof TableHandler)) {
            return;
        }
        TableHandler tableHandler = (TableHandler) handler;
        if (tableHandler.tableRows == null) {
            return;
        }
        // An existing adapter only gets the new header and rows, so its state survives a reload.
        if (adapter != null) {
            adapter.setHeader(tableHandler.header);
            adapter.setItems(tableHandler.tableRows);
        } else {
            adapter = new BaseTableAdapter(getActivity(), this, FragmentImageLoader.with(this),
                    getRowLayoutResourceId(), tableHandler.tableRows, tableHandler.header);
        }
        // The adapter is set in both branches before the saved scroll position is restored, so the
        // rows exist to scroll to.
        setRecyclerViewAdapter(adapter);
        loadScrollPosition();
    }

    @Override
    public void onClick(View rowItemView) {
        // Only tapped views whose tag is a NavigationItem open anything, and only when
        // canClickItem allows it.
        if (canClickItem(rowItemView) && rowItemView.getTag() instanceof NavigationItem) {
            NavigationItem item = (NavigationItem) rowItemView.getTag();
            NavigationHandler.navigateOrShowError(item.getNavigationHandler(), getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
    }
}
