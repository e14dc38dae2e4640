/*
 * Lists the handler's locations sorted by distance. It re-sorts them whenever LocationUtils
 * reports a new position, through a callback registered under the key "handler_locations" and
 * removed by the same key in onDestroy. Tapping a row records that location as the handler's
 * selection and navigates through the handler.
 */
package com.lanmetra.thechurchapp.handlers.location;

import android.annotation.SuppressLint;
import android.view.View;

import com.lanmetra.thechurchapp.handlers.common.HandlerListFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.LocationUtils;

import com.lanmetra.thechurchapp.R;

public class LocationsNearbyFragment extends HandlerListFragment {
	
	private static final String TAG = "LocationsNearbyFragment";
	
	private LocationsAdapter adapter;

	@Override
	public int getLayoutResourceId() {
		return R.layout.locations_nearby;
	}

	@Override
	public int getRowLayoutResourceId() {
		return R.layout.location_item;
	}
	
	@Override
	public void initializeContent() {
		final LocationsHandler locationsHandler = (LocationsHandler)handler;
		
		locationsHandler.sortLocations();
		
		// Legacy devices always get a new adapter rather than reusing the old one.
		if(DeviceUtil.isLegacyDevice(getActivity())) adapter = null;

		if(adapter != null) {
			adapter.setItems(locationsHandler.getLocations());
		}
		else {
			adapter = new LocationsAdapter(getActivity(), this, getRowLayoutResourceId(), locationsHandler.getLocations());
		}

		setRecyclerViewAdapter(adapter);

		// Re-sort the rows whenever the current location changes
		LocationUtils.getInstance().requestLocation(new LocationUtils.LocationCallback() {
			@Override
			public void onLocationChanged(android.location.Location location) {
				locationsHandler.sortLocations();
				// The shared list is sorted in place, so the adapter only needs to redraw.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onStatus(String status) {}

			@Override
			public String getKey() {
				return "handler_locations";
			}
		});
		
		showContent();
	}
	
	/**
	 * User has tapped a row. Navigate to the corresponding content.
	 */	
	@Override
	public void onClick(View view) {
		if (!canClickItem(view)) return;
		
		// Get the tag that was set from the adapter
		Location location = (Location)view.getTag();
		
		LocationsHandler locHandler = (LocationsHandler)handler;
		// indexOf compares with equals, which Location does not override, so the tag must be the
		// same instance held in the list; otherwise the index is -1.
		locHandler.selectedIndex = locHandler.getLocations().indexOf(location);
		locHandler.navigate(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocationUtils.getInstance().removeCallback("handler_locations");
		adapter = null;
	}

	@SuppressLint("ValidFragment")
	public LocationsNearbyFragment(NavigationHandler handler) {
		super(handler);
	}

	public LocationsNearbyFragment() {}
}
