/*
 * Collects static helpers that format durations, playback times, zoom factors and dates, and adds
 * null-aware string comparison, case-insensitive map lookup, SHA-1 hex digests and parsing of
 * key="value" attribute lists. Apart from the hour constant they keep no state. Several of them
 * return null, a placeholder or an empty map for null or negative input rather than throwing.
 */
package com.lanmetra.util;

import android.icu.text.MeasureFormat;
import android.icu.util.Measure;
import android.icu.util.MeasureUnit;
import android.text.format.DateUtils;

import com.lanmetra.thechurchapp.TheChurchApp;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TimeFormatUtil {
    /**
     * One hour in milliseconds, used to choose the time pattern.
     */
    private static int hourMillis = 3600000;
    public static boolean equalsNullable(String str, String other) {
        // Two nulls are equal; a null and a non-null value are not.
        return str == other || (str != null && str.equals(other));
    }

    public static String formatDuration(long durationMs, int style) {
        int minutes;
        int hours;
        MeasureFormat.FormatWidth formatWidth;
        // Style codes map to widths: 10 is wide, 20, 30 and 40 are short, 50 is narrow, and any
        // other value falls back to wide.
        if (style == 10) {
            formatWidth = MeasureFormat.FormatWidth.WIDE;
        } else if (style == 20 || style == 30 || style == 40) {
            formatWidth = MeasureFormat.FormatWidth.SHORT;
        } else if (style == 50) {
            formatWidth = MeasureFormat.FormatWidth.NARROW;
        } else {
            formatWidth = MeasureFormat.FormatWidth.WIDE;
        }
        MeasureFormat instance = MeasureFormat.getInstance(Locale.getDefault(), formatWidth);
        // From one hour up, minutes are truncated: 5,430,000 ms leaves 1,830,000 after one hour,
        // which is 30 whole minutes, giving 1 hour 30 minutes.
        if (durationMs >= 3600000L) {
            hours = (int) (durationMs / 3600000L);
            minutes = (int) (((int) (durationMs % 3600000L)) / 60000L);
        } else if (durationMs >= 60000L) {
            // Minutes are rounded half up, so 90,000 ms becomes (90,000 + 30,000) / 60,000 = 2
            // minutes.
            return instance.format(new Measure(Integer.valueOf((int) ((durationMs + 30000L) / 60000L)), MeasureUnit.MINUTE));
        } else {
            // Seconds are rounded half up, so 1,499 ms becomes 1 second.
            return instance.format(new Measure(Integer.valueOf((int) ((durationMs + 500L) / 1000L)), MeasureUnit.SECOND));
        }
        return instance.formatMeasures(new Measure(Integer.valueOf(hours), MeasureUnit.HOUR), new Measure(Integer.valueOf(minutes), MeasureUnit.MINUTE));
    }

    public static String formatZoom(float f) {
        // A fractional part switches to one decimal: 1.5 gives "1.5x" and 2.0 gives "2x".
        return String.format(f % 1.0f > 0.0f ? "%1.1fx" : "%1.0fx", Float.valueOf(f));
    }

    public static String formatTime(int millis, boolean positive) {
        // Negative input shows the placeholder and ignores the sign flag.
        if (millis < 0) {
            return "--:--";
        }
        StringBuilder sb = new StringBuilder();
        if (!positive) {
            sb.append("-");
        }
        Date date = new Date(millis);
        // The millisecond count is formatted as a UTC instant, so it reads as elapsed time:
        // 3,725,000 gives "1:02:05" and 65,000 gives "01:05".
        String pattern = millis / hourMillis > 0 ? "H:mm:ss" : "mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        sb.append(simpleDateFormat.format(date));
        return sb.toString();
    }

    public static String formatDateTime(Date date, boolean abbreviate) {
        if (date != null) {
            // Dates that fall today show only the time; other dates show only the date.
            int flags = DateUtils.isToday(date.getTime()) ? DateUtils.FORMAT_ABBREV_TIME | DateUtils.FORMAT_SHOW_TIME : DateUtils.FORMAT_SHOW_DATE;
            if (abbreviate) {
                flags |= DateUtils.FORMAT_ABBREV_ALL;
            }
            return DateUtils.formatDateTime(TheChurchApp.getAppContext(), date.getTime(), flags);
        }
        return null;
    }


    public static String upgradeToHttps(String str) {
        // Replaces every occurrence of the scheme in the string, not only the one at the start.
        return (str == null || !str.contains("http://")) ? str : str.replaceAll("http://", "https://");
    }

    public static String sha1(String str) {
        if (str == null) {
            return null;
        }
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA-1");
            // Digests the UTF-8 bytes, and each of the 20 digest bytes becomes two lower-case hex
            // digits, giving 40 characters.
            instance.update(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte digestByte : instance.digest()) {
                sb.append(String.format("%02x", Byte.valueOf(digestByte)));
            }
            return sb.toString();
        } catch (Exception unused) {
            return null;
        }
    }

    public static String getIgnoreCase(String str, Map map) {
        if (map == null || str == null) {
            return null;
        }
        // A linear scan over the entries. If several keys differ only by case, the first one in
        // the map's iteration order wins.
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            if (str.equalsIgnoreCase((String) entry.getKey())) {
                return (String) entry.getValue();
            }
        }
        return null;
    }

    public static Map parseAttributes(String str) {
        HashMap hashMap = new HashMap();
        // Null or empty input gives an empty map.
        if (!StringUtils.isNotEmpty(str)) {
            return hashMap;
        }
        // This matches key="value" pairs; a key is one token, so a leading scheme such as "Bearer "
        // is not part of it, and empty values count.
        Matcher matcher = Pattern.compile("([A-Za-z0-9_\\-]+)\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(str);
        // For input realm="x", nonce="" this yields realm to x and nonce to an empty string. A
        // repeated key keeps its last value, because put overwrites.
        while (matcher.find() && matcher.groupCount() > 1) {
            hashMap.put(matcher.group(1), matcher.group(2));
        }
        return hashMap;
    }

}
