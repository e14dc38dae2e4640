/*
 * Holds one place as a title, coordinates, up to three address lines used for display, and extra
 * field-item rows. Every address string is built by getFormattedAddress from getAddressLine, and
 * getGoogleMapsUri picks a directions or search link from whichever of device position,
 * coordinates and address exist. compareTo orders locations nearest first through LocationUtils.
 * writeToParcel and the private Parcel constructor must handle the fields in the same order.
 */
package com.lanmetra.thechurchapp.handlers.location;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.dataObjects.FieldItem;
import com.lanmetra.util.LocationUtils;
import com.lanmetra.util.StringUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Location implements Comparable<Location>, Parcelable {
    private static final String TAG = "Location";
    @Expose
    private ArrayList<String> address;
    @Expose
    private double latitude;
    @Expose
    private double longitude;

    private Drawable mapPin = null;
    @Expose
    public String title;

    @Expose
    private ArrayList<FieldItem> items;

    /**
     * Format the address
     */
    private String getFormattedAddress(String format) {
        // Only the first three lines are used, and trim drops separators left by blank trailing
        // lines: ["12 Main St","Springfield"] with "%s %s %s" gives "12 Main St Springfield".
        String line1 = getAddressLine(1);
        String line2 = getAddressLine(2);
        String line3 = getAddressLine(3);
        return String.format(format, line1, line2, line3).trim();
    }

    public void addAddressLine(String addressLine) {
        address.add(addressLine);
    }

    public void addFieldItems(List<FieldItem> items) {
        this.items.addAll(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddressLine(int line) {
        // Callers pass a 1-based line number; a number past the end, or a stored null, gives an
        // empty string rather than null.
        --line;
        String retVal = null;
        if (line < address.size()) retVal = address.get(line);
        if (retVal == null) retVal = "";
        return retVal;
    }

    public String getCompleteAddress() {
        return getFormattedAddress("%s %s %s");
    }

    public String getDisplayAddress() {
        String retVal = getFormattedAddress("%s%n%s%n%s");
        // Null instead of an empty string when all three lines are blank, so callers can test for
        // a missing address.
        if (!StringUtils.isNotEmpty(retVal)) retVal = null;
        return retVal;
    }

    public String getFormattedDescription() {
        String retVal;
        String address = getDisplayAddress();
        boolean hasTitle = StringUtils.isNotEmpty(title);
        boolean hasAddress = StringUtils.isNotEmpty(address);
        if(hasTitle && hasAddress) {
            retVal = String.format("%s%n%s", title, address);
        }
        else if(hasTitle) {
            retVal = title;
        }
        else if(hasAddress) {
            retVal = address;
        }
        else {
            retVal = null;
        }
        return retVal;
    }

    public Uri getGoogleMapsUri() {
        String googleMapsUrl = "https://maps.google.com/maps";
        // The device position decides the link: with it the link routes from there, without it the
        // link only searches.
        android.location.Location currentLocation = LocationUtils.getInstance().requestLocation(null);
        String uri = null;
        if(currentLocation != null) {
            if (hasPosition()) {
                // Locale.US keeps the decimal point a dot, since a comma would break the
                // coordinate pairs.
                // without an address the destination is the coordinates
                String destination = hasAddress() ? URLEncoder.encode(getCompleteAddress()) : String.format(Locale.US, "%f,%f", latitude, longitude);
                uri = String.format(Locale.US, "%s?saddr=%f,%f&daddr=%s&sll=%f,%f", googleMapsUrl, currentLocation.getLatitude(), currentLocation.getLongitude(),
                        destination, latitude, longitude);
            } else {
                uri = String.format(Locale.US, "%s?saddr=%f,%f&daddr=%s", googleMapsUrl, currentLocation.getLatitude(), currentLocation.getLongitude(),
                        URLEncoder.encode(getCompleteAddress()));
            }
        }
        else if(hasPosition()) {
            uri = String.format(Locale.US, "%s?q=%s&ll=%f,%f&z=16", googleMapsUrl, URLEncoder.encode(getCompleteAddress()), latitude, longitude);
        }
        // Reached only when neither the device position nor the coordinates are known, so the link
        // is a plain search for the address text.
        if(uri == null) {
            uri = String.format("%s?q=%s&z=16", googleMapsUrl, URLEncoder.encode(getCompleteAddress()));
        }
        Log.d(TAG, "Google Maps Uri: "+uri);

        return uri != null ? Uri.parse(uri) : null;
    }

    public List<FieldItem> getItems() {
        return items;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Drawable getMapPin() {
        return mapPin;
    }

    public boolean hasAddress() {
        return !address.isEmpty();
    }

    public boolean hasPosition() {
        // A coordinate of exactly 0 on either axis counts as no position, so a Location never
        // given coordinates stays unplaced.
        return latitude != 0 && longitude != 0;
    }

    public boolean isValid() {
        return hasPosition() || hasAddress();
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMapPin(Drawable mapPin) {
        this.mapPin = mapPin;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: title, latitude, longitude, address, items.
        dest.writeString(title);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeStringList(address);
        dest.writeTypedList(items);
    }

    public Location() {
        address = new ArrayList<String>();
        items = new ArrayList<FieldItem>();
    }

    @Override
    public int compareTo(Location another) {
        float myDistance = LocationUtils.getDistance(this);
        float otherDistance = LocationUtils.getDistance(another);
        // LocationUtils.getDistance reports an unknown distance as a negative number. With
        // distances 2.5 and -1 this returns -1, placing this location first. Two known distances
        // compare by value.
        if(myDistance >= 0 || otherDistance >= 0) {
            // a known distance comes before an unknown one
            return myDistance < 0 ? 1 : otherDistance < 0 ? -1 : Float.compare(myDistance, otherDistance);
        }
        else {
            // With both distances unknown, titles decide alphabetically: a null title sorts after
            // a named one, and two null titles are equal.
            return title != null ? (another.title != null ? title.compareTo(another.title) : -1) : (another.title != null ? 1 : 0);
        }
    }

    private Location(Parcel in) {
        title = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        address = in.createStringArrayList();
        items = new ArrayList<FieldItem>();
        in.readTypedList(items, FieldItem.CREATOR);
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
