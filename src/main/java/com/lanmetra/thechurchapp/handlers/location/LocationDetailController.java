/*
 * Builds the static detail screen for one Location. The screen has a non-interactive map with its
 * pin and an info section with title, full address and a directions button. Below these come a row
 * for the display address and one row per field item. createView runs these steps in that order on
 * a freshly inflated layout. This object listens for clicks on the directions button and on every
 * row whose field item has a navigation handler: directions opens the link from
 * Location.getGoogleMapsUri, and a row hands the context to its tagged FieldItem's handler.
 */
package com.lanmetra.thechurchapp.handlers.location;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.lanmetra.thechurchapp.dataObjects.FieldItem;
import com.lanmetra.thechurchapp.handlers.browser.ExternalBrowserHandler;
import com.lanmetra.thechurchapp.handlers.browser.InternalBrowserHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.system.PhoneHandler;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.widgets.TypefaceTextView;
import com.lanmetra.widgets.tcaMapView.MapCameraPosition;
import com.lanmetra.widgets.tcaMapView.MapController;

import java.util.Arrays;
import java.util.List;

import com.lanmetra.thechurchapp.R;

/**
 * `MapController` to display details for a selected location
 */
public class LocationDetailController extends MapController implements View.OnClickListener {
    private Location location;
    private Context context;

    public LocationDetailController(Location location, Context context) {
        super(context);
        this.location = location;
        this.context = context;
    }

    /**
     * Add a view for the complete address
     * @param view
     */
    private void addAddressView(View view) {
        // Skipped when there is no location or when getDisplayAddress returns null because all
        // three address lines are blank.
        if(location == null) return;
        String address = location.getDisplayAddress();
        if(address == null) return;

        ViewGroup itemsContainer = (ViewGroup)view.findViewById(R.id.itemsContainer);
        ViewGroup item = (ViewGroup)ViewUtils.inflate(R.layout.detail_item, null, context);
        ViewUtils.setText(item, R.id.title, "Location", false);
        TypefaceTextView label = (TypefaceTextView)item.findViewById(R.id.subtitle);
        if(label != null) {
            label.setText(address);
            // Selectable so the address can be copied.
            label.setTextIsSelectable(true);
        }
        itemsContainer.addView(item);
    }

    /**
     * Add all of the items from the location as rows in the detail view
     * @param view
     */
    private void addFieldItemViews(View view) {
        // The address row is added first so it sits above every field-item row.
        addAddressView(view);

        ViewGroup itemsContainer = (ViewGroup)view.findViewById(R.id.itemsContainer);

        List<FieldItem> items = location.getItems();
        if(items != null) {
            for (FieldItem item : items) {
                View itemView = ViewUtils.inflate(R.layout.detail_item, null, context);
                ViewUtils.setText(itemView, R.id.title, item.getName(), false);
                ViewUtils.setText(itemView, R.id.subtitle, item.subtitle, false);
                if(StringUtils.isEmpty(item.subtitle)) {
                    ViewUtils.adjustTextView(itemView, R.id.title);
                }

                NavigationHandler handler = item.getNavigationHandler();
                if (handler != null) {
                    // The FieldItem is stored as the tag so onClick can recover it; only rows with
                    // a handler get the tag and the listener.
                    itemView.setTag(item);
                    itemView.setClickable(true);
                    itemView.setOnClickListener(this);
                    TypefaceTextView subtitle = (TypefaceTextView) itemView.findViewById(R.id.subtitle);
                    subtitle.setTextColor(0xff1d8dfe);
                    if (handler instanceof ExternalBrowserHandler || handler instanceof InternalBrowserHandler ||
                            handler instanceof PhoneHandler) {
                        // Web links and phone numbers stay on one line and fade at the edge
                        // instead of wrapping.
                        subtitle.setSingleLine(true);
                        subtitle.setFadingEdge(TypefaceTextView.FadingEdge.HORIZONTAL);
                    }
                }

                itemsContainer.addView(itemView);
            }
        }
    }

    /**
     * Populate the info section with title, address and get directions link
     * @param view
     */
    private void bindInfoSection(View view) {
        View infoSection = view.findViewById(R.id.infoContainer);

        ViewUtils.setText(infoSection, R.id.title, location.title, true);
        ViewUtils.setText(infoSection, R.id.address, location.getCompleteAddress(), true);
        infoSection.findViewById(R.id.directions).setOnClickListener(this);
    }

    /**
     * Initialize the map view and display the location
     * @param view
     */
    private void setupMap(View view) {
        MapCameraPosition mapOptions = new MapCameraPosition();

        // offset the camera center from the pin
        mapOptions.latitude = location.getLatitude() + 0.001;
        mapOptions.longitude = location.getLongitude() - 0.0075;
        mapOptions.zoom = 14;
        setCameraPosition(mapOptions);

        // disable interactions
        mapView.setEnabled(false);

        mapView.setLocationPins(Arrays.asList(location));
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mapView.setHeightRatio(0.5625f);
        }
        else {
            mapView.setWidthRatio(0.7f);
        }

        ViewGroup mapContainer = (ViewGroup)view.findViewById(R.id.mapContainer);
        // Index 0 places the map before the container's other children.
        mapContainer.addView(mapView, 0);
    }

    @Override
    public void refresh() {}

    @Override
    public View createView() {
        View retVal = ViewUtils.inflate(R.layout.location_detail, null, context);
        setupMap(retVal);
        bindInfoSection(retVal);
        addFieldItemViews(retVal);
        return retVal;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.directions) {
            Uri uri = location.getGoogleMapsUri();
            // ACTION_VIEW hands the maps link to whatever app handles it.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
        else if(id == R.id.detailItem) {
            // Only rows tagged in addFieldItemViews carry a FieldItem; the null checks cover a row
            // without one.
            FieldItem item = (FieldItem)view.getTag();
            NavigationHandler handler = (item != null) ? item.getNavigationHandler() : null;
            if(handler != null) {
                handler.navigate(context);
            }
        }
    }
}
