package com.lanmetra.thechurchapp.dataObjects;

import android.net.Uri;

/**
 * A place to get directions to: the value is its address.
 */
public class DirectionsField extends Field {

    /** A map query for the address, opened in a maps app. */
    public Uri getUri() {
        // A null value gives an empty query. Encoding keeps an address with spaces or commas as
        // one q parameter.
        return Uri.parse("geo:0,0?q=" + Uri.encode(value == null ? "" : value));
    }
}
