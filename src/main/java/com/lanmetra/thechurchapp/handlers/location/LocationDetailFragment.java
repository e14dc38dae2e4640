package com.lanmetra.thechurchapp.handlers.location;

import android.annotation.SuppressLint;

import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

/**
 * `LocationDetailFragment` displays the details for a selected Location
 */
public class LocationDetailFragment extends LocationsMapFragment {

    @Override
    protected void initializeMapController() {
        // Builds the controller only once; a null selection is passed through to the controller.
        if(mapController == null && handler != null) {
            LocationsHandler locationsHandler = (LocationsHandler)handler;
            Location location = locationsHandler.getSelectedItem();
            mapController = new LocationDetailController(location, getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The controller holds the activity: a re-created one gets a new controller.
        mapController = null;
    }

    @SuppressLint("ValidFragment")
    public LocationDetailFragment(NavigationHandler handler) {
        super(handler);
    }

    public LocationDetailFragment() {}
}
