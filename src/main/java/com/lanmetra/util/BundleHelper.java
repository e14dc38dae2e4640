/*
 * Turns a Gson JsonObject into an Android Bundle by walking its entries and recursing into nested
 * objects, and pauses a React Native host through its delegate when one is given.
 */
package com.lanmetra.util;

import android.os.Bundle;

import com.facebook.react.ReactDelegate;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/**
 * Bundles for the React Native side.
 */
public final class BundleHelper {

    private BundleHelper() {
    }

    /** Strings, booleans and numbers as themselves, nested objects as bundles, arrays as their JSON text. */
    public static Bundle toBundle(JsonObject json) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            // Nested objects recurse, so {"a":{"b":1}} gives a bundle under "a" that holds the
            // double 1.0 under "b".
            if (value.isJsonObject()) {
                bundle.putBundle(entry.getKey(), toBundle(value.getAsJsonObject()));
            } else if (value.isJsonPrimitive()) {
                JsonPrimitive primitive = value.getAsJsonPrimitive();
                if (primitive.isBoolean()) {
                    bundle.putBoolean(entry.getKey(), primitive.getAsBoolean());
                } else if (primitive.isNumber()) {
                    // Every JSON number becomes a double, so an integer 3 is read back as 3.0 with
                    // getDouble.
                    bundle.putDouble(entry.getKey(), primitive.getAsDouble());
                } else {
                    bundle.putString(entry.getKey(), primitive.getAsString());
                }
            } else if (value.isJsonArray()) {
                // Arrays keep their JSON text, so [1,2] is stored as the string "[1,2]".
                bundle.putString(entry.getKey(), value.toString());
            } else {
                // The only case left is JSON null, which is stored as a null string so the key
                // still appears in the bundle.
                bundle.putString(entry.getKey(), null);
            }
        }
        return bundle;
    }

    public static void pause(ReactDelegate delegate) {
        // A null delegate is skipped, so callers need not check first.
        if (delegate != null) {
            delegate.onHostPause();
        }
    }
}
