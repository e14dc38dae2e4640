/*
 * Checks strings, collections, URIs and maps for content, and turns loose text and JSON values
 * into URIs, URLs, dates, numbers and trimmed lines. Every method stands alone and keeps no state;
 * parseUri, parseUrl, parseDate and parseDouble write their warnings under the tag the caller
 * passes.
 */
package com.lanmetra.util;

import android.net.Uri;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Null-safe string, JSON and parsing helpers. Parsers log and return null (or 0) on bad input.
 */
public final class StringUtils {

    /**
     * Tried in this order and the first that parses wins, so the fuller patterns come before the
     * bare date; SimpleDateFormat accepts a match of the text's start, so the last pattern also
     * reads the date part of a timestamp that no pattern above fits.
     */
    private static final String[] DATE_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mm:ss", "EEE, dd MMM yyyy HH:mm:ss zzz", "yyyy-MM-dd"};

    private StringUtils() {
    }

    public static boolean isNotEmpty(CharSequence s) {
        return s != null && s.length() > 0;
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return c != null && !c.isEmpty();
    }

    public static boolean isNotEmpty(Uri uri) {
        // Uri.EMPTY and a URI whose text is empty both count as empty.
        return uri != null && !Uri.EMPTY.equals(uri) && isNotEmpty(uri.toString());
    }

    public static boolean isEmpty(String s) {
        // Goes through the CharSequence check, so a string of spaces is not empty.
        return !isNotEmpty(s);
    }

    public static boolean hasContent(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    public static int safeHashCode(String s) {
        return s == null ? 0 : s.hashCode();
    }

    public static Uri parseUri(String tag, String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        try {
            // The trimmed text is parsed; the log line shows it as given.
            return Uri.parse(s.trim());
        } catch (RuntimeException e) {
            Log.w(tag, "bad uri: " + s, e);
            return null;
        }
    }

    public static URL parseUrl(String tag, String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        try {
            // Needs a known scheme: text without one throws MalformedURLException and gives null.
            return new URL(s.trim());
        } catch (MalformedURLException e) {
            Log.w(tag, "bad url: " + s);
            return null;
        }
    }

    /** Like parseUrl, with spaces encoded so that built URLs stay valid. */
    public static URL prepareUrl(String tag, String s) {
        // Trims first, so only inner spaces change: " a b " becomes "a%20b"; tabs and other
        // characters stay as they are.
        return parseUrl(tag, s == null ? null : s.trim().replace(" ", "%20"));
    }

    public static Date parseDate(String tag, String s) {
        if (isEmpty(s)) {
            return null;
        }
        for (String format : DATE_FORMATS) {
            // A fresh formatter per try shares no formatter state between calls or threads; UTC
            // applies to patterns whose text carries no zone, while the pattern ending in zzz
            // takes the zone written in the text.
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return dateFormat.parse(s.trim());
            } catch (ParseException ignored) {
                // next format
            }
        }
        Log.w(tag, "bad date: " + s);
        return null;
    }

    /** Trimmed text, or null when empty. */
    public static String parseText(String tag, String s) {
        if (s == null) {
            return null;
        }
        String text = s.trim();
        return text.isEmpty() ? null : text;
    }

    /** One line: the text with its line breaks and runs of white space collapsed. */
    public static String parseLine(String tag, String s) {
        String text = parseText(tag, s);
        return text == null ? null : text.replaceAll("\\s+", " ");
    }

    public static double parseDouble(String tag, String s) {
        try {
            // Null makes trim throw, caught here like a NumberFormatException, so null, blank and
            // non-numeric text all give 0, the same as "0".
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            Log.w(tag, "bad number: " + s);
            return 0;
        }
    }

    public static boolean isXml(String s) {
        // Only the first non-blank character is checked: " <rss>" counts, plain text or JSON does
        // not.
        return s != null && s.trim().startsWith("<");
    }

    public static String getString(JsonObject obj, String key) {
        if (obj == null || key == null) {
            return null;
        }
        JsonElement element = obj.get(key);
        // Strings, numbers and booleans come back as text; JSON null, arrays, objects and a
        // missing key give null.
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    public static JsonObject getJsonObject(JsonObject obj, String key) {
        if (obj == null || key == null) {
            return null;
        }
        JsonElement element = obj.get(key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    public static String optString(JSONObject obj, String key) {
        // isNull is true both for a missing key and for JSON null, so each gives null rather than
        // the text "null"; a number comes back as its text.
        if (obj == null || key == null || obj.isNull(key)) {
            return null;
        }
        return obj.optString(key, null);
    }
}
