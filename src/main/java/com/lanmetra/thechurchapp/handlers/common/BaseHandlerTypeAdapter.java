/*
 * Deserializes any ActionHandler, including the abstract base type, from a JSON object, choosing
 * the concrete handler class from the JSON itself. The factory gives Gson this adapter for every
 * type assignable to ActionHandler. For a concrete requested type, read first tries Gson's own
 * delegate adapter. For ActionHandler itself, it asks ActionHandler.CreateHandler for an instance
 * and then re-parses the same tree with an adapter built for that instance's class. Those
 * per-class adapters live in the static handlerCache, which all instances share.
 */
package com.lanmetra.thechurchapp.handlers.common;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.TimeFormatUtil;

import java.io.IOException;
import java.util.HashMap;

public final class BaseHandlerTypeAdapter extends TypeAdapter {
	/**
	 * Keyed by concrete handler class and filled lazily by read, so each class builds its adapter
	 * from its own GsonBuilder only once.
	 */
	public static HashMap handlerCache = new HashMap();

	public BaseHandlerTypeAdapter(Gson gson, TypeToken typeToken, TypeAdapter delegateAdapter) {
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
             if (!ActionHandler.class.isAssignableFrom(rawType)) {
                 return null;
             }
             
             // Skipping this factory stops the delegate from resolving back to this adapter and
             // recursing.
             final TypeAdapter delegateAdapter = gson.getDelegateAdapter(this, type);
             return new BaseHandlerTypeAdapter(gson, type, delegateAdapter);
        }
    };
	
	@SuppressWarnings("unchecked")
	@Override
	public void write(JsonWriter out, Object value) {
		writeAction(out, (ActionHandler) value);
	}
	
	public void writeAction(JsonWriter out, ActionHandler value) {
		
	}

	@Override
	public ActionHandler read(JsonReader in) throws IOException {
		TypeAdapter<ActionHandler> handlerTypeAdapter = null;
		ActionHandler handler = null;
		JsonElement jsonElement = null;
		if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
		}
		else {
    		jsonElement = this.gson.getAdapter(JsonObject.class).read(in);
		}
		
		JsonObject jsonObject = null;
		if (jsonElement.isJsonObject()) {
			jsonObject = jsonElement.getAsJsonObject();
			// A concrete requested type can be parsed directly, but the base type needs
			// CreateHandler to choose a class.
			if (this.typeToken.getRawType() != ActionHandler.class) {
				handler = (ActionHandler)this.delegateAdapter.fromJsonTree(jsonObject);
			}
		}
		
		if (handler == null) {
			if (jsonObject != null) {
				handler = ActionHandler.CreateHandler(jsonObject);
				
				//re-read the JSON with an adapter for the concrete handler class, cached per class.
				if (handler != null) {
					// Saved from the first instance because the re-read replaces it. The name is
					// put back whenever it differs, e.g. "x" first and null after re-parsing ends
					// as "x". The feed URI is put back only when the re-parsed one is empty.
					String handlerName = handler.getHandlerName();
					Uri feedUri = handler.getFeedUri();
					handlerTypeAdapter = (TypeAdapter<ActionHandler>)BaseHandlerTypeAdapter.handlerCache.get(handler.getClass());
					if (handlerTypeAdapter == null) {
						handlerTypeAdapter = handler.createBaseGsonBuilder().create().getDelegateAdapter(null, (TypeToken<ActionHandler>)TypeToken.getParameterized(handler.getClass(), handler.getClass()));
						BaseHandlerTypeAdapter.handlerCache.put(handler.getClass(), handlerTypeAdapter);
					}
					
					handler = handlerTypeAdapter.fromJsonTree(jsonElement);
					
					if (!TimeFormatUtil.equalsNullable(handlerName, handler.getHandlerName())) {
						handler.setHandlerName(handlerName);
					}
					
					if (!StringUtils.isNotEmpty(handler.feedUri) && StringUtils.isNotEmpty(feedUri)) {
						handler.setFeedUri(feedUri);
					}
				}
			}
		}
		
		return handler;
	}
}
