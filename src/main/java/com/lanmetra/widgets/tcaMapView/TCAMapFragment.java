/*
 * Fragment base that has a subclass build its MapController, then passes the fragment's lifecycle
 * events to the controller's map view. Start and resume reach the map after the fragment's own
 * handling, while stop and pause reach it before, mirroring each other. The map is destroyed
 * together with the fragment's view.
 */
package com.lanmetra.widgets.tcaMapView;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

/**
 * A handler screen built by a MapController; forwards the fragment's lifecycle to its map view,
 * as the Google map needs.
 */
public abstract class TCAMapFragment extends HandlerFragment {
    protected MapController mapController;

    protected abstract void initializeMapController();

    protected View createMapControllerView(Bundle savedInstanceState) {
        // The subclass must assign mapController here, because the next line uses it.
        initializeMapController();
        View view = mapController.createView();
        // The map view is created after the controller has built the screen, and this call also
        // starts the map's asynchronous loading.
        mapController.mapView.onCreate(savedInstanceState);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapController != null) mapController.mapView.onStart();
    }

    @Override
    public void onStop() {
        if (mapController != null) mapController.mapView.onStop();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapController != null) mapController.mapView.onResume();
    }

    @Override
    public void onPause() {
        if (mapController != null) mapController.mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mapController != null) mapController.mapView.onDestroy();
        super.onDestroyView();
    }

    @SuppressLint("ValidFragment")
    public TCAMapFragment(NavigationHandler handler) {
        super(handler);
    }

    public TCAMapFragment() {}
}
