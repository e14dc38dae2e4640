package com.lanmetra.thechurchapp.handlers.common;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The adapters every handler's Gson needs beyond the plain types: values declared as handlers
 * (e.g. a navigation item's actions, a media item's give action) are read as the handler class
 * their "handler" names. BaseHandlerTypeAdapter re-reads a handler with the handler's base Gson,
 * so this is what lets handlers nested in a handler's JSON be read.
 */
public final class CommonTypeAdapter {

    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // Returning null passes the type on to Gson's other factories, so only ActionHandler
            // and its subclasses come through here.
            if (!ActionHandler.class.isAssignableFrom(type.getRawType())) {
                return null;
            }
            // The delegate skips past this factory, not BaseHandlerTypeAdapter's, which this Gson may lack.
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            final BaseHandlerTypeAdapter reader = new BaseHandlerTypeAdapter(gson, type, delegate);
            // BaseHandlerTypeAdapter writes nothing; a handler's own toJson() writes its fields.
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    // Writing goes straight to the delegate, the adapter Gson would have used
                    // without this factory.
                    delegate.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    // Reading is left to BaseHandlerTypeAdapter, which picks the class from the
                    // JSON's "handler".
                    return (T) reader.read(in);
                }
            };
        }
    };

    private CommonTypeAdapter() {
    }
}
