/*
 * Hosts the grid form of a table screen, building a GridCellAdapter from the TableHandler's rows,
 * header and display options. Theme colors come from the handler when it is a TableHandler and
 * otherwise from the application instance. setupTableRowAdapter either reuses and refreshes the
 * adapter or creates a new one after a configuration change.
 */
package com.lanmetra.thechurchapp.handlers.grid;

import android.annotation.SuppressLint;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.table.TableFragment;
import com.lanmetra.thechurchapp.handlers.table.TableHandler;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.DeviceUtil;

import com.lanmetra.thechurchapp.R;

import com.lanmetra.util.images.FragmentImageLoader;

public class GridFragment extends TableFragment{
	
	public final static String TAG="GridFragment";

	/**
	 * Kept between refreshes so the rows can be updated in place; cleared in onDestroy.
	 */
	private GridCellAdapter adapter = null;

	@SuppressLint("ValidFragment")
	public GridFragment(NavigationHandler handler){
		super(handler);
	}

	public GridFragment(){
		super();
	}

	private ColorPalette getThemePalette(){
		return handler instanceof TableHandler ? ((TableHandler)handler).getThemePalette() : ApplicationInstance.getThemePalette();
	}

	@Override
	public String getBackgroundColorHex(){
		ColorPalette palette = getThemePalette();
		return palette != null ? palette.primary : null;
	}

	@Override
	public int getBackgroundResourceId() {
		return -1;
	}
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.table_grid;
	}

	@Override
	public int getRowLayoutResourceId() {
		return R.layout.grid_item_container;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter = null;
	}
	
	@Override
	public void setRecyclerViewAdapter(RecyclerView.Adapter adapter) {
		if (recyclerView != null) {
			recyclerView.setAdapter(adapter);
		}
	}

	@Override
	protected void setupTableRowAdapter() {
		// The handler must be a TableHandler; rows are displayed only once tableRows is set.
		TableHandler handler = (TableHandler) this.handler;
        // display the rows
		
		if (handler.tableRows == null) {
			return;
		}
		
		// Captured before the configuration reset, so an adapter recreated after a rotation still
		// counts as a refresh and skips the layout animation.
		boolean shouldAnimateFade = adapter != null || isDataRefreshing();
		
		if (DeviceUtil.hasConfigurationChanged(getActivity())) {
			adapter = null;
		}
		
		if (adapter != null) {
			adapter.setHeader(handler.header);
			adapter.setItems(handler.tableRows, false);
			adapter.updateLayout(handler.displayOptions, getRecyclerView());
		}
		else {
			adapter = new GridCellAdapter(
					getActivity(), 
					getRecyclerView(),
					this, 
					handler.displayOptions,
					FragmentImageLoader.with(this),
					handler.tableRows,
					handler.header);
		}

		// The entry animation runs only on the first display, not on refreshes.
		if (!shouldAnimateFade) {
			LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getContext(),
			        R.anim.recyclerview_list_layout);
			recyclerView.setLayoutAnimation(controller);
			recyclerView.scheduleLayoutAnimation();
		}

		setRecyclerViewAdapter(adapter);
    }

	@Override
	protected void updateLoadingView(DisplayOptions options){
		// Loading view options come from the table handler, or from the theming instance for other
		// handlers.
		super.updateLoadingView(handler instanceof TableHandler ? ((TableHandler)handler).displayOptions : ApplicationInstance.getInstanceForTheming().displayOptions);
	}
}
