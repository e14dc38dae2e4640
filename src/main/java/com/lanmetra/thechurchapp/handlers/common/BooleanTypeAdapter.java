/*
 * Gson adapter for boxed Boolean values: it reads a JSON true or false, or null, and writes them
 * back the same way. FACTORY lets a builder register it for every Boolean-typed value.
 */
package com.lanmetra.thechurchapp.handlers.common;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanTypeAdapter extends TypeAdapter<Boolean> {

    public final static TypeAdapterFactory FACTORY = new TypeAdapterFactory() {

        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<? super T> rawType = type.getRawType();
            // Boolean.class is not assignable from the primitive boolean.class, so primitive
            // fields fall back to Gson's built-in handling.
            if (!Boolean.class.isAssignableFrom(rawType)) {
                return null;
            }
            return (TypeAdapter<T>) new BooleanTypeAdapter(gson, type);
        }
    };

    private final Gson gson;
    private final TypeToken<?> typeToken;

    public BooleanTypeAdapter(Gson gson, TypeToken<?> typeToken) {
        this.gson = gson;
        this.typeToken = typeToken;
    }

    public void write(JsonWriter out, Boolean item) throws IOException {
        if (item != null) {
            out.value(item.booleanValue());
        } else {
            out.nullValue();
        }
    }

    public Boolean read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // nextBoolean accepts only JSON literals; a string such as "true" or a number throws
        // instead of being converted.
        return new Boolean(in.nextBoolean());
    }
}
