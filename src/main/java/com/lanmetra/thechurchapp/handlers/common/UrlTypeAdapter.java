/*
 * Converts java.net.URL values to and from JSON strings. read passes the text to
 * StringUtils.parseUrl, and write emits the URL's toString form; null maps to null in either
 * direction.
 */
package com.lanmetra.thechurchapp.handlers.common;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanmetra.util.StringUtils;

import java.io.IOException;
import java.net.URL;

public final class UrlTypeAdapter extends TypeAdapter {
	public UrlTypeAdapter(Gson gson, TypeToken typeToken) {
		this.gson = gson;
		this.typeToken = typeToken;
	}
	
	private final Gson gson;
	private final TypeToken typeToken;
	
	/**
	 * Returns null for non-URL types so Gson consults its other factories; no delegate is needed
	 * since the value is a single string.
	 */
	public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    	@Override
    	public TypeAdapter create(Gson gson, TypeToken type) {
    		
    		 Class<?> rawType = type.getRawType();
             if (!URL.class.isAssignableFrom(rawType)) {
                 return null;
             }
             
             return new UrlTypeAdapter(gson, type);
        }
    };
	
	@SuppressWarnings("unchecked")
	@Override
	public void write(JsonWriter out, Object value) throws IOException {
		// The cast picks the URL overload below; without it, the call would resolve to this method
		// and recurse.
		this.write(out, (URL) value);
	}

	@Override
	public URL read(JsonReader in) throws IOException {
		if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
		}
		
		String value = in.nextString();
		return StringUtils.parseUrl("UrlTypeAdapter", value);
	}
	
	public void write(JsonWriter out, URL value) throws IOException {
		if (value != null) {
			out.value(value.toString());
		}
		else {
			out.nullValue();
		}
	}
}
