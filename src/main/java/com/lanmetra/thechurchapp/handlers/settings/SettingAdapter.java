/*
 * Reads JSON objects into Setting subclasses chosen by their "type" field, and writes settings
 * back out. The factory gives this adapter only for types assignable to Setting. read buffers the
 * whole object, picks the subclass, deserializes it with that setting's own base Gson builder,
 * then applies its saved value. Writing uses the setting's createGsonBuilder instead of the base
 * builder.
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
import com.lanmetra.util.StringUtils;

import java.io.IOException;

public class SettingAdapter extends TypeAdapter
{
	public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory()
	{
		@Override
		public TypeAdapter create(Gson gson, TypeToken typeToken)
		{
			// Returning null lets Gson fall through to its other factories for every non-Setting
			// type.
			return Setting.class.isAssignableFrom(typeToken.getRawType()) ? new SettingAdapter(gson, typeToken) : null;
		}
	};
	
	private final Gson gson;
	private final TypeToken typeToken;

	public SettingAdapter(Gson gson, TypeToken typeToken)
	{
		this.gson = gson;
		this.typeToken = typeToken;
	}
	
	private Setting createSetting(String type)
	{
		// A missing "type" also yields a BooleanSetting; for example "string" gives a
		// StringSetting and any other value gives a plain Setting.
		if (type == null || type.equals("bool"))
		{
			return new BooleanSetting();
		}
		else if (type.equals("string"))
		{
			return new StringSetting();
		}
		
		return new Setting();
	}
	
	@Override
	public Setting read(JsonReader in) throws IOException
	{
		// handle nulls as array elements
		if (in.peek() == JsonToken.NULL)
		{
			in.nextNull();
			return null;
		}

		// Buffering the object lets "type" be read before the class is chosen, wherever that field
		// sits in the JSON.
		JsonObject jsonObjectRepresentation = gson.getAdapter(JsonObject.class).read(in);

		// deserialize as a required type
		Setting setting = createSetting(StringUtils.getString(jsonObjectRepresentation, "type"));
		if (setting != null)
		{
			GsonBuilder gsonBuilder = setting.createBaseGsonBuilder();
			// The new instance only supplies the builder and class; it is replaced by the object
			// Gson builds.
			setting = gsonBuilder.create().fromJson(jsonObjectRepresentation, setting.getClass());
			
			// apply the last stored value
			setting.applySavedValue();
		}

		return setting;
	}
	
	public void writeSetting(JsonWriter out, Setting value) throws IOException
	{
		if (value == null)
		{
			out.nullValue();
			return;
		}
		
		Gson gson = value.createGsonBuilder().create();
		gson.toJson(value, value.getClass(), out);
	}
	@Override
	public void write(JsonWriter out, Object value) throws IOException
	{
		writeSetting(out, (Setting)value);
	}
}
