/*
 * Feeds the map view with the LocationsHandler's locations. On each refresh it sorts them, pins
 * them all, and points the camera at zoom 11 on the first location, in sorted order, that has a
 * position. A pin tap is mapped back to that location's index in the handler's list and opens its
 * detail.
 */
package com.lanmetra.thechurchapp.handlers.location;

import android.content.Context;
import android.view.View;

import com.lanmetra.util.images.ImageLoader;
import com.lanmetra.widgets.tcaMapView.MapCameraPosition;
import com.lanmetra.widgets.tcaMapView.MapController;
import com.lanmetra.widgets.tcaMapView.TCAMapView;

/**
 * `MapController` for the map of all locations: a pin per location, the camera on the nearest
 * one; a pin tap opens that location's detail.
 */
public class LocationsMapController extends MapController implements TCAMapView.OnPinClickListener {
    private static final float ZOOM = 11;
    private final LocationsHandler handler;

    public LocationsMapController(ImageLoader imageLoader, LocationsHandler handler, Context context) {
        super(context);
        this.handler = handler;
        setImageLoader(imageLoader);
    }

    @Override
    public View createView() {
        mapView.setOnPinClickListener(this);
        return mapView;
    }

    @Override
    public void refresh() {
        // Sorting happens first, so the camera follows the sorted order. If no location has a
        // position, the camera is left where it was.
        handler.sortLocations();
        mapView.setLocationPins(handler.getLocations());
        for (Location location : handler.getLocations()) {
            if (location.hasPosition()) {
                MapCameraPosition position = new MapCameraPosition();
                position.latitude = location.getLatitude();
                position.longitude = location.getLongitude();
                position.zoom = ZOOM;
                setCameraPosition(position);
                break;
            }
        }
    }

    @Override
    public void onPinClick(Location location) {
        // indexOf compares with equals. A location that is no longer in the list gives -1.
        handler.navigateToLocationDetail(handler.getLocations().indexOf(location), context);
    }
}
