/*
 * Holds the list of locations and the selected index, and decides which fragment shows them. It
 * returns a map when the map type is Google, otherwise a nearby list, or the detail fragment while
 * showLocationDetail is set. Callers switch to detail by setting that flag around a call to
 * navigate and restoring it afterwards, so it holds only for that call. The selected index, flag
 * and locations also travel through Parcels, after the base handler's fields.
 */
package com.lanmetra.thechurchapp.handlers.location;

import android.content.Context;
import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.api.Parser;
import com.lanmetra.thechurchapp.handlers.common.FragmentCompatNavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.util.LocationUtils;

import java.util.ArrayList;
import java.util.Collections;

public class LocationsHandler extends FragmentCompatNavigationHandler {
	public static final String TAG = "LocationsHandler";

    public boolean showLocationDetail = false;
	@Expose
	public int selectedIndex = -1;

	private HandlerFragment fragment;
	private LocationDetailFragment detailFragment;
	@Expose
	private ArrayList<Location> locations;

	public LocationsHandler() {
		type = HandlerType.Locations;
		locations = new ArrayList<Location>();
	}
	
	public void addLocation(Location location) {
		locations.add(location);
	}

	@Override
	/**
	 * Make sure locations are cleared
	 */
	public void clearData() {
		super.clearData();
		locations = new ArrayList<Location>();
		selectedIndex = -1;
	}

	@Override
	public HandlerFragment getFragment() {
        // Each fragment is created once and cached until resetFragment clears it.
        if(showLocationDetail) {
            if(detailFragment == null) {
                detailFragment = new LocationDetailFragment(this);
            }
            return detailFragment;
        }
        else {
            if (fragment == null) {
                if (LocationUtils.getMapType() == LocationUtils.MapType.GOOGLE) {
                    fragment = new LocationsMapFragment(this);
                } else {
                    fragment = new LocationsNearbyFragment(this);
                }
            }
            return fragment;
        }
	}
	
	public ArrayList<Location> getLocations() {
		return locations;
	}
	
	@Override
	public Parser getParser() {
		return new LocationsHandlerParser();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

    public Location getSelectedItem() {
        int index = selectedIndex;
        // The index must stay below the list size; a negative index means nothing is selected.
        if(index < 0) return null;
        else return locations.get(index);
    }

	@Override
	/**
	 * If there are locations and no map is available, show the detail
	 * of the selected location
	 */
	public void navigate(Context context, int errorMessageId, int flags) {
        // The flag is saved and restored so a forced detail view applies to this navigation only.
        final boolean showDetail = showLocationDetail;
        // With no map available, a selected location is shown directly as detail rather than as a
        // list.
        if(hasData() && LocationUtils.getMapType() == LocationUtils.MapType.NONE && selectedIndex >= 0) {
            showLocationDetail = true;
        }
		super.navigate(context, errorMessageId, flags);
        showLocationDetail = showDetail;
	}

    public void navigateToLocationDetail(int index, Context context) {
        if(index >= 0 && index < locations.size()) {
            showLocationDetail = true;
            selectedIndex = index;
            navigate(context);
            showLocationDetail = false;
        }
    }

	@Override
	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		selectedIndex = source.readInt();
        showLocationDetail = source.readByte() > 0;
		// Read order must match writeToParcel; readTypedList fills the existing locations list
		// that the constructor creates.
		source.readTypedList(locations, Location.CREATOR);
	}

	@Override
	public void resetFragment() {
		fragment = null;
		detailFragment = null;
	}

	public void sortLocations() {
		// Uses Location.compareTo: nearest first, unknown distances last, then by title.
		Collections.sort(locations);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(selectedIndex);
        dest.writeByte((byte)(showLocationDetail ? 1 : 0));
		dest.writeTypedList(locations);
	}
}
