/*
 * Converts android.net.Uri values to and from JSON strings. read passes the text to
 * StringUtils.parseUri, and writeUri emits the Uri's toString form.
 */
package com.lanmetra.thechurchapp.handlers.common;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanmetra.util.StringUtils;

import java.io.IOException;

public final class UriTypeAdapter extends TypeAdapter {
	public UriTypeAdapter(Gson gson, TypeToken typeToken) {
		this.gson = gson;
		this.typeToken = typeToken;
	}
	
	private final Gson gson;
	private final TypeToken typeToken;
	
	/**
	 * Claims only Uri types and returns null otherwise, so Gson moves on to its other factories.
	 */
	public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    	@Override
    	public TypeAdapter create(Gson gson, TypeToken type) {
    		
    		 Class<?> rawType = type.getRawType();
             if (!Uri.class.isAssignableFrom(rawType)) {
                 return null;
             }
             
             return new UriTypeAdapter(gson, type);
        }
    };
	
	@SuppressWarnings("unchecked")
	@Override
	public void write(JsonWriter out, Object value) throws IOException {
		// Forwards to writeUri, where a null Uri becomes JSON null.
		this.writeUri(out, (Uri) value);
	}

	@Override
	public Uri read(JsonReader in) throws IOException {
		// A JSON null is consumed and mapped to a null Uri, mirroring writeUri.
		if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
		}
		
		String value = in.nextString();
		// nextString throws on tokens that are not strings, except numbers, which Gson's
		// JsonReader returns as their text.
		return StringUtils.parseUri("UrlTypeAdapter", value);
	}
	
	public void writeUri(JsonWriter out, Uri value) throws IOException {
		if (value != null) {
			out.value(value.toString());
		}
		else {
			out.nullValue();
		}
	}
}
