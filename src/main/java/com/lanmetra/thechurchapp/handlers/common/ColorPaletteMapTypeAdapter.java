/*
 * Reads and writes a ColorPaletteMap as a JSON object of named palettes, where one entry may point
 * at another by name. read parses each object-valued entry into a ColorPalette. A second pass then
 * replaces any entry whose "colors" field names an existing palette with that same palette
 * instance. writeMap writes entries named in the map's template mapping as a "{{colors:name}}"
 * string and all others as palette objects. Both directions use a Gson limited to @Expose fields.
 */
package com.lanmetra.thechurchapp.handlers.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.thechurchapp.dataObjects.ColorPaletteMap;
import com.lanmetra.util.StringUtils;

import java.io.IOException;
import java.util.Map;

public class ColorPaletteMapTypeAdapter extends TypeAdapter {
	public ColorPaletteMapTypeAdapter(Gson gson, TypeToken typeToken, TypeAdapter delegateAdapter) {
		this.gson = gson;
		this.typeToken = typeToken;
		this.delegateAdapter = delegateAdapter;
	}
	
	private final Gson gson;
	private final TypeToken typeToken;
	private final TypeAdapter delegateAdapter;
	
	public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    	@Override
    	public TypeAdapter create(Gson gson, TypeToken type) {
    		 Class<?> rawType = type.getRawType();
             if (!ColorPaletteMap.class.isAssignableFrom(rawType)) {
                 return null;
             }
             
             final TypeAdapter delegateAdapter = gson.getDelegateAdapter(this, type);
             return new ColorPaletteMapTypeAdapter(gson, type, delegateAdapter);
        }
    };
	
    @Override
    public ColorPaletteMap read(JsonReader in) throws IOException {
    	JsonElement jsonElement = null;
    	if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
    	}
    	else {
    		jsonElement = this.gson.getAdapter(JsonObject.class).read(in);
    	}
    	
		JsonObject jsonObject = null;
		ColorPaletteMap colorPaletteMap = new ColorPaletteMap();
		if (jsonElement.isJsonObject()) {
			jsonObject = jsonElement.getAsJsonObject();
		}
		Gson cpGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		
		// Only the exact ColorPaletteMap type is filled; a request for a subclass gets an empty
		// map.
		if (jsonObject != null && this.typeToken.getRawType() == ColorPaletteMap.class) {	
			for (Map.Entry<?, ?> entry : jsonObject.entrySet()) {
				if (entry.getKey() instanceof String && entry.getValue() instanceof JsonObject) {
					ColorPalette colorPalette = cpGson.fromJson((JsonObject)entry.getValue(), ColorPalette.class);
					colorPaletteMap.put(entry.getKey().toString(), colorPalette);
				}
			}

			//see if we have any links.
			for (Map.Entry<?, ?> entry : jsonObject.entrySet()) {
				String colorPaletteEntry = null;
				if (entry.getKey() instanceof String) {
					colorPaletteEntry = entry.getKey().toString();
				}
				JsonObject childNode = StringUtils.getJsonObject(jsonObject, colorPaletteEntry);
				String colorPaletteLink = StringUtils.getString(childNode, "colors");
				
				// Linking shares the target instance, so a change to one palette shows through
				// every entry linked to it.
				if (StringUtils.isNotEmpty(colorPaletteLink) && colorPaletteMap.get(colorPaletteLink) != null) {
					colorPaletteMap.put(colorPaletteEntry, colorPaletteMap.get(colorPaletteLink));
				}
			}
		}
		
		return colorPaletteMap;
    }

    public void writeMap(JsonWriter out, ColorPaletteMap map) throws IOException {
    	if (map != null) {  	
    		Map<String, String> templateMap = map.getTemplateMapping();
    		
    		out.beginObject();
    		
    		Gson cpGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			
			for (Map.Entry<String, ColorPalette> entry : map.entrySet()) {
				//serialize each color palette entry.
				String key = entry.getKey();
				
				try {
					out.name(key);
					// A template key turns the entry into a placeholder string, e.g. key "header"
					// mapped to "main" writes "header": "{{colors:main}}".
					String templateKey = templateMap.get(key);
					if (StringUtils.isNotEmpty(templateKey)) {
						out.value(String.format("{{colors:%s}}", templateKey));
					}
					else {
						cpGson.toJson(entry.getValue(), ColorPalette.class, out);
					}
				}
				catch (Exception ex) {}
			}
    		
    		out.endObject();
    	}
    	else {
    		// A null map becomes JSON null, matching what read returns for JSON null.
    		out.nullValue();
    	}
    }

	@SuppressWarnings("unchecked")
	@Override
	public void write(JsonWriter out, Object value) throws IOException {
		this.writeMap(out, (ColorPaletteMap) value);
	}
}
