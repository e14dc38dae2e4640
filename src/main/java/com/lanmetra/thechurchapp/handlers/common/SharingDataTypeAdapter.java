/*
 * Adds a Gson adapter that applies only to the exact class SharingData, built on whatever adapter
 * this Gson has for a list of ActionHandler. Reading walks that list, applies each ShareHandler in
 * array order to one new SharingData, and skips all other handlers. Writing always produces a JSON
 * null.
 */
package com.lanmetra.thechurchapp.handlers.common;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.lanmetra.thechurchapp.handlers.sharing.ShareHandler;
import com.lanmetra.util.SharingData;

import java.io.IOException;
import java.util.List;

/**
 * Reads a handler's "actionSheet", an array of actions, as the SharingData of its share actions
 * (each applied through SharingData.applyShareHandler). Share data is never written.
 */
public final class SharingDataTypeAdapter {

    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // An exact class comparison, so a subclass of SharingData is left to the other
            // factories.
            if (type.getRawType() != SharingData.class) {
                return null;
            }
            // Looked up once for each created adapter. Elements are read by whatever ActionHandler
            // adapter this Gson resolves.
            final TypeAdapter<List<ActionHandler>> actions = gson.getAdapter(new TypeToken<List<ActionHandler>>() {
            });
            return (TypeAdapter<T>) new TypeAdapter<SharingData>() {
                @Override
                public void write(JsonWriter out, SharingData value) throws IOException {
                    out.nullValue();
                }

                @Override
                public SharingData read(JsonReader in) throws IOException {
                    SharingData sharingData = new SharingData();
                    // A JSON null array gives a null list, so the result is an empty SharingData
                    // rather than null.
                    List<ActionHandler> handlers = actions.read(in);
                    if (handlers != null) {
                        for (ActionHandler handler : handlers) {
                            if (handler instanceof ShareHandler) {
                                // Several share handlers are all applied to the same object, in
                                // the order they appear in the array.
                                sharingData.applyShareHandler((ShareHandler) handler);
                            }
                        }
                    }
                    return sharingData;
                }
            };
        }
    };

    private SharingDataTypeAdapter() {
    }
}
