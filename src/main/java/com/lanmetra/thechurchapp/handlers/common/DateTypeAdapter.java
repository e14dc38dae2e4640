/*
 * Converts java.util.Date values, and subclasses, to and from JSON strings. read hands the text to
 * StringUtils.parseDate, and write emits a UTC timestamp with milliseconds.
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateTypeAdapter extends TypeAdapter {
	public DateTypeAdapter(Gson gson, TypeToken typeToken) {
		this.gson = gson;
		this.typeToken = typeToken;
	}
	
	private final Gson gson;
	private final TypeToken typeToken;
	
	public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    	@Override
    	public TypeAdapter create(Gson gson, TypeToken type) {
    		
    		 Class<?> rawType = type.getRawType();
             if (!Date.class.isAssignableFrom(rawType)) {
                 return null;
             }
             
             return new DateTypeAdapter(gson, type);
        }
    };
	
	@SuppressWarnings("unchecked")
	@Override
	public void write(JsonWriter out, Object value) throws IOException {
		// The cast selects the Date overload below; without it, this call would resolve to itself
		// and recurse.
		this.write(out, (Date) value);
	}

	@Override
	public Date read(JsonReader in) throws IOException {
		if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
		}
		
		String value = in.nextString();
		return StringUtils.parseDate("DateTypeAdapter", value);
	}
	
	public void write(JsonWriter out, Date value) throws IOException {
		if (value != null) {
			// A new formatter is made on each call because SimpleDateFormat keeps mutable state
			// and is not thread-safe; Locale.US keeps the output independent of the device locale.
			// The Z is a literal and is correct only because the zone is set to UTC next, e.g.
			// epoch 0 writes "1970-01-01T00:00:00.000Z".
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		    out.value(formatter.format(value));
		}
		else {
			out.nullValue();
		}
	}
}
