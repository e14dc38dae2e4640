/*
 * Keeps the pins, camera position, click listener and enabled state in fields, so values set
 * before the Google map is ready are applied in onMapReady, which the onCreate lifecycle call
 * requests. Pins become markers, each tagged with its Location, and a tap on a marker hands that
 * Location to the listener. onMeasure turns the two ratios into exact measure specs.
 */
package com.lanmetra.widgets.tcaMapView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanmetra.thechurchapp.handlers.location.Location;
import com.lanmetra.util.LocationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A Google map with a pin per location, sized by a height-to-width or width-to-parent ratio. The
 * map is only built where LocationUtils.getMapType() is GOOGLE; elsewhere the view keeps the
 * pins and its size but draws nothing.
 */
public class TCAMapView extends FrameLayout implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    /** Hears taps on the pins. */
    public interface OnPinClickListener {
        void onPinClick(Location location);
    }

    /**
     * Null where the map type is not GOOGLE, and every lifecycle call checks for that.
     */
    private MapView googleMapView;
    /**
     * Null until onMapReady and again after onDestroy; while it is null, the setters only store
     * their values.
     */
    private GoogleMap map;
    /**
     * A separate list of the locations, so later changes to the caller's list do not reach the
     * map.
     */
    private final List<Location> pins = new ArrayList<Location>();
    private MapCameraPosition cameraPosition;
    private OnPinClickListener pinClickListener;
    private float heightRatio = 0;
    private float widthRatio = 0;

    public TCAMapView(Context context) {
        super(context);
        if (LocationUtils.getMapType() == LocationUtils.MapType.GOOGLE) {
            googleMapView = new MapView(context);
            addView(googleMapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setLocationPins(List<Location> locations) {
        pins.clear();
        pins.addAll(locations);
        showPins();
    }

    public void setCameraPosition(MapCameraPosition position) {
        cameraPosition = position;
        if (map != null && position != null) {
            // Before the map is ready the position is only stored, and onMapReady applies it.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(position.latitude, position.longitude), position.zoom));
        }
    }

    public void setOnPinClickListener(OnPinClickListener listener) {
        pinClickListener = listener;
    }

    /** A disabled map takes no gestures. */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (map != null) map.getUiSettings().setAllGesturesEnabled(enabled);
    }

    /** The height becomes this share of the width (0: as laid out). */
    public void setHeightRatio(float ratio) {
        heightRatio = ratio;
        requestLayout();
    }

    /** The width becomes this share of the width offered (0: as laid out). */
    public void setWidthRatio(float ratio) {
        widthRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (widthRatio > 0) {
            // A width of 400 with ratio 0.5 becomes exactly 200.
            int width = (int) (MeasureSpec.getSize(widthMeasureSpec) * widthRatio);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        if (heightRatio > 0) {
            // Uses the width after the ratio above: 200 with height ratio 0.75 gives 150; without
            // a width ratio, the offered width is used.
            int height = (int) (MeasureSpec.getSize(widthMeasureSpec) * heightRatio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnMarkerClickListener(this);
        // Applies what was set before the map existed: gestures follow the current enabled state,
        // then the camera and the pins are applied.
        setEnabled(isEnabled());
        setCameraPosition(cameraPosition);
        showPins();
    }

    private void showPins() {
        if (map == null) return;
        // Clears all markers first, so repeated calls do not stack markers.
        map.clear();
        for (Location location : pins) {
            if (!location.hasPosition()) continue;
            MarkerOptions options = new MarkerOptions()
                    .position(new LatLng(location.getLatitude(), location.getLongitude()))
                    .title(location.title);
            Drawable pin = location.getMapPin();
            // Without a custom pin, the map's default marker is used.
            if (pin != null) options.icon(BitmapDescriptorFactory.fromBitmap(toBitmap(pin)));
            Marker marker = map.addMarker(options);
            // The tag lets onMarkerClick find the Location again.
            if (marker != null) marker.setTag(location);
        }
    }

    private static Bitmap toBitmap(Drawable drawable) {
        // Drawables without an intrinsic size report -1, so each side is kept at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (pinClickListener != null && marker.getTag() instanceof Location) {
            pinClickListener.onPinClick((Location) marker.getTag());
            // Returning true consumes the tap, so the map skips its own handling such as showing
            // the title; false leaves the tap to the map.
            return true;
        }
        return false;
    }

    // the map's lifecycle, forwarded by TCAMapFragment

    public void onCreate(Bundle savedInstanceState) {
        if (googleMapView != null) {
            googleMapView.onCreate(savedInstanceState);
            // Requests the map; onMapReady runs once it is ready.
            googleMapView.getMapAsync(this);
        }
    }

    public void onStart() {
        if (googleMapView != null) googleMapView.onStart();
    }

    public void onResume() {
        if (googleMapView != null) googleMapView.onResume();
    }

    public void onPause() {
        if (googleMapView != null) googleMapView.onPause();
    }

    public void onStop() {
        if (googleMapView != null) googleMapView.onStop();
    }

    public void onDestroy() {
        if (googleMapView != null) googleMapView.onDestroy();
        // Dropping the map makes later setters only store their values instead of reaching a
        // destroyed map.
        map = null;
    }
}
