/*
 * Stand-in for React Native (not the real library): its native runtime cannot run here and the
 * app's JavaScript bundle is not part of this code. Only the members the app calls.
 */
package com.facebook.react.bridge;

import android.os.Bundle;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Arguments {

    private Arguments() {
    }

    private static WritableMap createMap() {
        return new MapImpl();
    }

    /** Strings, booleans and numbers of the bundle; other values are kept as their text. */
    public static WritableMap fromBundle(Bundle bundle) {
        WritableMap map = createMap();
        if (bundle == null) {
            return map;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value == null) {
                map.putNull(key);
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Number) {
                // Integers too are stored as doubles here; React Native's fromBundle keeps Integer
                // values with putInt.
                map.putDouble(key, ((Number) value).doubleValue());
            } else {
                // Arrays, nested bundles, lists and all other values become their text here; React
                // Native converts the first three to arrays and maps and throws
                // IllegalArgumentException for other types.
                map.putString(key, value.toString());
            }
        }
        return map;
    }

    private static final class MapImpl implements WritableMap {
        private final Map<String, Object> values = new LinkedHashMap<>();

        @Override
        public ReadableMapKeySetIterator keySetIterator() {
            Iterator<String> keys = values.keySet().iterator();
            return new ReadableMapKeySetIterator() {
                @Override
                public boolean hasNextKey() {
                    return keys.hasNext();
                }

                @Override
                public String nextKey() {
                    return keys.next();
                }
            };
        }

        @Override
        public ReadableType getType(String name) {
            Object value = values.get(name);
            if (value instanceof String) {
                return ReadableType.String;
            } else if (value instanceof Boolean) {
                return ReadableType.Boolean;
            } else if (value instanceof Double) {
                return ReadableType.Number;
            }
            return ReadableType.Null;
        }

        @Override
        public String getString(String name) {
            return (String) values.get(name);
        }

        @Override
        public boolean getBoolean(String name) {
            return (Boolean) values.get(name);
        }

        @Override
        public double getDouble(String name) {
            return (Double) values.get(name);
        }

        @Override
        public int getInt(String name) {
            return ((Number) values.get(name)).intValue();
        }

        @Override
        public void putString(String key, String value) {
            values.put(key, value);
        }

        @Override
        public void putBoolean(String key, boolean value) {
            values.put(key, value);
        }

        @Override
        public void putDouble(String key, double value) {
            values.put(key, value);
        }

        @Override
        public void putNull(String key) {
            values.put(key, null);
        }
    }
}
