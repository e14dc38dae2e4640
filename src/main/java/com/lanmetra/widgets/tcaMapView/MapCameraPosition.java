package com.lanmetra.widgets.tcaMapView;

/**
 * Where a map looks: the centre and the zoom level (Google's scale, 1 world to 21 buildings).
 */
public class MapCameraPosition {
    /**
     * Degrees.
     */
    public double latitude;
    public double longitude;
    /**
     * Example: 1 shows the whole world, 21 single buildings.
     */
    public float zoom;
}
