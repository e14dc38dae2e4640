/*
 * Holds a detail-screen row that opens a handler built lazily from a handler name, a base URI and
 * ordered parameters, and can pass between Android components as a Parcelable.
 * getNavigationHandler merges the parameters into the URI query and caches the result in
 * defaultHandler. writeToParcel and CREATOR must write and read the fields in the same order.
 */
package com.lanmetra.thechurchapp.dataObjects;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A row of a detail screen (title and subtitle) that may open a handler, given by name, URI and
 * parameters. The parameters reach the handler as query parameters of its feed URI.
 */
public class FieldItem extends NavigationItem implements Parcelable {

    /**
     * Keeps insertion order, so query parameters appear in the order they were put; putting an
     * existing name again replaces its value but keeps its first position.
     */
    private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

    public FieldItem() {
    }

    public void putParam(String name, String value) {
        params.put(name, value);
    }

    /** The handler for the row, or null when it has none (no or an unknown handler name). */
    @Override
    public NavigationHandler getNavigationHandler() {
        // The handler is built once and then cached, so params put after the first successful call
        // are not added; a null from CreateHandler leaves the cache empty and is retried next
        // time.
        if (defaultHandler == null && handlerName != null) {
            Uri.Builder builder = uri != null ? uri.buildUpon() : new Uri.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
            // With neither a URI nor params the handler gets a null URI rather than an empty one;
            // with no URI and params {id=7} it gets ?id=7.
            defaultHandler = NavigationHandler.CreateHandler(handlerName, uri == null && params.isEmpty() ? null : builder.build());
        }
        return defaultHandler;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match createFromParcel: title, subtitle, handler name, URI string
        // (null stays null), then the param count and each name/value pair.
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(handlerName);
        dest.writeString(uri == null ? null : uri.toString());
        dest.writeInt(params.size());
        for (Map.Entry<String, String> param : params.entrySet()) {
            dest.writeString(param.getKey());
            dest.writeString(param.getValue());
        }
    }

    public static final Parcelable.Creator<FieldItem> CREATOR = new Parcelable.Creator<FieldItem>() {
        @Override
        public FieldItem createFromParcel(Parcel in) {
            FieldItem item = new FieldItem();
            item.title = in.readString();
            item.subtitle = in.readString();
            item.handlerName = in.readString();
            String uri = in.readString();
            item.uri = uri == null ? null : Uri.parse(uri);
            // Reads exactly count name/value pairs in the written order, rebuilding params in that
            // order; the cached handler is not parcelled and is rebuilt on first use.
            for (int count = in.readInt(); count > 0; count--) {
                item.putParam(in.readString(), in.readString());
            }
            return item;
        }

        @Override
        public FieldItem[] newArray(int size) {
            return new FieldItem[size];
        }
    };
}
