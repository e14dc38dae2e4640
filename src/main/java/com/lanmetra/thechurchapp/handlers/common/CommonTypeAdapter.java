package com.lanmetra.thechurchapp.handlers.common;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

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
            if (!ActionHandler.class.isAssignableFrom(type.getRawType())) {
                return null;
            }
            // The delegate skips past this factory, not BaseHandlerTypeAdapter's, which this Gson may lack.
            return (TypeAdapter<T>) new BaseHandlerTypeAdapter(gson, type, gson.getDelegateAdapter(this, type));
        }
    };

    private CommonTypeAdapter() {
    }
}
