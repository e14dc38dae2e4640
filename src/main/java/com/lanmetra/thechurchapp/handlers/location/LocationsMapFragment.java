/*
 * Shows the handler's locations through a LocationsMapController inside the shared map fragment,
 * keeping one controller across view rebuilds.
 */
package com.lanmetra.thechurchapp.handlers.location;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.widgets.tcaMapView.TCAMapFragment;

import com.lanmetra.util.images.FragmentImageLoader;

public class LocationsMapFragment extends TCAMapFragment {
	
	private static final String TAG = "LocationsMapFragment";
	
	/**
	 * Set the title for the fragment and show the content
	 */
	@Override
	public void initializeContent() {
		// Relies on mapController being non-null by this point.
		setTitle(((LocationsHandler)handler).getTitle());
		mapController.refresh();
		showContent();
	}
	
	@Override
	protected void initializeMapController() {
		if(handler != null) {
			if (mapController == null) {
                mapController = new LocationsMapController(FragmentImageLoader.with(this), (LocationsHandler) handler, getActivity());
			} else {
				mapController.setContext(getActivity());
				mapController.setImageLoader(FragmentImageLoader.with(this));
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// setup the view
		return createMapControllerView(savedInstanceState);
	}

	@SuppressLint("ValidFragment")
	public LocationsMapFragment(NavigationHandler handler) {
		super(handler);
	}

	/**
	 * Android re-creates fragments through a public no-argument constructor.
	 */
	public LocationsMapFragment() {}
}
