/*
 * Binds Location objects to list rows: checked state for the selected row, title, display address
 * and distance from the current position.
 */
package com.lanmetra.thechurchapp.handlers.location;

import android.content.Context;
import android.view.View;

import com.lanmetra.thechurchapp.dataObjects.BaseArrayAdapter;
import com.lanmetra.util.LocationUtils;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.widgets.CheckableFrameLayout;

import java.util.List;

import com.lanmetra.thechurchapp.R;

/**
 * `Location` specific implementation of base `ArrayAdapter`
 * Provides view binding for use in `RecyclerViews` and `BaseArrayAdapter`
 */
public class LocationsAdapter extends BaseArrayAdapter {
    /**
     * -1 means no row is checked; a row is checked when its position equals this value.
     */
    public int selectedPosition = -1;

    /**
     * Initialize the adapter
     */
    public LocationsAdapter(Context context, View.OnClickListener listener, int rowLayoutResourceId, List items) {
        super(context, listener, rowLayoutResourceId, items, null);
    }

    @Override
    protected void bindItemView(int position, View itemView, Object item) {
        // Every item given to this adapter must be a Location, or the cast fails.
        Location loc = (Location)item;
        bindLocationView(position, itemView, loc);
    }

    protected void bindLocationView(int position, View itemView, Location item) {
        super.bindItemView(position, itemView, item);

        if(itemView instanceof CheckableFrameLayout) {
            ((CheckableFrameLayout)itemView).setChecked(selectedPosition == position);
        }

        LocationUtils locationUtils = LocationUtils.getInstance();
        float distance = LocationUtils.getDistance(item);
        // A negative distance means unknown, so no distance text is passed.
        String distanceString = (distance >= 0) ? LocationUtils.formatDistance(distance) : null;

        // The title doubles as the row's accessibility description.
        itemView.setContentDescription(item.title);
        ViewUtils.setText(itemView, R.id.title, item.title, false);
        ViewUtils.setText(itemView, R.id.address, item.getDisplayAddress(), false);
        ViewUtils.setText(itemView, R.id.distance, distanceString, true);
    }
}
