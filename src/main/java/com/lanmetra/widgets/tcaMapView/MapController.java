package com.lanmetra.widgets.tcaMapView;

import android.content.Context;
import android.view.View;

import com.lanmetra.util.images.ImageLoader;

/**
 * Builds a screen around a TCAMapView. The map view belongs to one context: a new context (a
 * re-created activity) gets a new map view, which the next createView shows.
 */
public abstract class MapController {
    protected Context context;
    protected ImageLoader imageLoader;
    protected TCAMapView mapView;

    public MapController(Context context) {
        // The constructor already makes a map view for this context.
        setContext(context);
    }

    public void setContext(Context context) {
        this.context = context;
        // Each call replaces the map view, and the new one starts with no camera position, pins or
        // lifecycle state. Only a later createView shows it.
        this.mapView = new TCAMapView(context);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setCameraPosition(MapCameraPosition position) {
        // Goes only to the current map view.
        mapView.setCameraPosition(position);
    }

    public abstract View createView();

    public abstract void refresh();
}
