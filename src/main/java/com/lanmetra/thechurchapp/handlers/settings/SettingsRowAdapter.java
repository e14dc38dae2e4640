/*
 * Reads JSON into SettingsRow objects. A JSON null gives a null row; otherwise the object is
 * buffered, deserialized with a row's base Gson builder, which registers SettingAdapter.FACTORY,
 * and then normalized with commonSetup. The factory gives this adapter only for types assignable
 * to SettingsRow.
 */
package com.lanmetra.thechurchapp.handlers.settings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class SettingsRowAdapter extends TypeAdapter
{
	public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory()
	{
		@Override
		public TypeAdapter create(Gson gson, TypeToken typeToken)
		{
			// Returning null lets Gson use its other factories for every type that is not a
			// SettingsRow.
			return SettingsRow.class.isAssignableFrom(typeToken.getRawType()) ? new SettingsRowAdapter(gson, typeToken) : null;
		}
	};
	
	private final Gson gson;
	private final TypeToken typeToken;

	public SettingsRowAdapter(Gson gson, TypeToken typeToken)
	{
		this.gson = gson;
		this.typeToken = typeToken;
	}
	
	@Override
	public SettingsRow read(JsonReader in) throws IOException
	{
		// handle nulls as array elements
		if (in.peek() == JsonToken.NULL)
		{
			in.nextNull();
			return null;
		}

		JsonObject jsonObjectRepresentation = gson.getAdapter(JsonObject.class).read(in);

		// deserialize as a required type
		SettingsRow tableRow = new SettingsRow();
		
		// The temporary row only supplies the builder; Gson builds the row that is returned.
		GsonBuilder gsonBuilder = tableRow.createBaseGsonBuilder();
		tableRow = gsonBuilder.create().fromJson(jsonObjectRepresentation, SettingsRow.class);
		// Gson fills fields without running commonSetup, so style and the setting/settings pair
		// are settled here.
		tableRow.commonSetup();

		return tableRow;
	}
	
	public void writeRow(JsonWriter out, SettingsRow value)
	{
	}
	@Override
	public void write(JsonWriter out, Object value)
	{
		writeRow(out, (SettingsRow)value);
	}
}
